/*
 * Tests the online users, SMS template and new institution endpoints against rows whose ids start
 * with T7 or t7. makeRows first runs cleanUp, then adds user t7u in institution 0100 and
 * department D01, plus core institution T7I. cleanUp also runs after each test and sets
 * BSYS_LOGIN_INDB back to N, so logins are held in memory unless a test switches them to the
 * database. loginId signs a session in with one request and returns the login kept in that
 * session. online fills the list request's user-name, department and institution filters, in that
 * order.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Arrays;

import jes.ioc.s.ext.InstChangeInformService;
import jes.pub.runtime.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/** Online users (BSYS.0408), SMS templates (BSYS.0203) and new institutions (BSYS.0421), on T7* rows. */
public class UserSmsInstControllerTest extends AbstractControllerTest {

	/**
	 * JSON path of every listed login id.
	 */
	private static final String IDS = "$.loginRegs[*].LOGIN_ID";

	@Autowired
	private InstChangeInformService instChangeInformService;

	@Before
	public void makeRows() {
		// Cleaning first means the inserts start with no T7 rows present.
		cleanUp();
		jdbcTemplate.update("insert into jes_user (USER_ID, USER_CNAME, INST_ID, DEPART_ID) values ('t7u', 'T7用户', '0100', 'D01')");
		jdbcTemplate.update("insert into jes_core_inst values ('T7I', 'T7分行', '0100')");
	}

	@After
	public void cleanUp() {
		// Restores the in-memory login mode, which onlineUsersKeptInDb switches to the database.
		jdbcTemplate.update("update jes_sub_system_config set CONFIG_VALUE = 'N' where CONFIG_KEY = 'BSYS_LOGIN_INDB'");
		jdbcTemplate.update("delete from jes_user where USER_ID = 't7u'");
		jdbcTemplate.update("delete from jes_sms_template where SMS_TEMPLATE_ID like 'T7%'");
		jdbcTemplate.update("delete from jes_sms_correlation_user where SMS_TEMPLATE_ID like 'T7%'");
		jdbcTemplate.update("delete from jes_core_inst where INST_ID = 'T7I'");
		jdbcTemplate.update("delete from jes_inst where INST_ID = 'T7I'");
		jdbcTemplate.update("delete from jes_inst_summary_rela where SUBORDINATE_INST_ID = 'T7I'");
	}

	/** Signs the session in as t7u if it has no login; its login id. */
	private String loginId(MockHttpSession session) throws Exception {
		// After this request with userId t7u, the session holds a Login under jes.login.
		mvc.perform(post("/listDepart.ajax").param("f", "BSYS.0408.listDepart").param("userId", "t7u").session(session));
		Thread.sleep(2); // login ids carry the login time in milliseconds
		return ((Login) session.getAttribute("jes.login")).getLoginId();
	}

	private ResultActions online(String... filter) throws Exception {
		// Filter values sit at indexes 5, 7 and 9, and filter i goes to 5 + 2i. So online("T7")
		// sets only the name filter and leaves the others empty.
		String[] p = { "start", "0", "limit", "50", "f.u.USER_CNAME:like", "", "f.d.DEPART_ID:eq", "", "f.inst.INST_ID:eq", "" };
		for (int i = 0; i < filter.length; i++) {
			p[5 + i * 2] = filter[i];
		}
		return call("getOnlineUser.ajax", "BSYS.0408.getOnlineUser", p);
	}

	@Test
	public void onlineUsersInMemoryAreListedAndForcedOffline() throws Exception {
		// Two sessions give the same user two separate logins.
		MockHttpSession s1 = new MockHttpSession(), s2 = new MockHttpSession();
		String id1 = loginId(s1), id2 = loginId(s2);
		// two logins of one user are two rows, unfiltered and filtered
		online().andExpect(jsonPath(IDS, hasItem(id1))).andExpect(jsonPath(IDS, hasItem(id2)));
		// Filters on name T7, department D01 and institution 0100, and the first row's institution
		// name is the one for 0100.
		online("T7", "D01", "0100").andExpect(jsonPath(IDS, hasItem(id2)))
				.andExpect(jsonPath("$.loginRegs[0].INST_NAME", is("第一分行")));
		// offline answers true for a known login. offlineMult answers "success" as a JSON string
		// even with the unknown id nope in its list.
		call("offline.ajax", "BSYS.0408.offline", "loginId", id1).andExpect(content().string("true"));
		call("offlineMult.ajax", "BSYS.0408.offlineMult", "loginIds", id2 + ",nope").andExpect(content().string("\"success\""));
		online().andExpect(jsonPath(IDS, not(hasItem(id1)))).andExpect(jsonPath(IDS, not(hasItem(id2))));
		// After being forced offline, the old session gets a new login id on its next request.
		assertNotEquals(id1, loginId(s1)); // the next request is a new login
	}

	@Test
	public void onlineUsersKeptInDb() throws Exception {
		// In database mode, each login is a jes_login_reg row.
		jdbcTemplate.update("update jes_sub_system_config set CONFIG_VALUE = 'Y' where CONFIG_KEY = 'BSYS_LOGIN_INDB'");
		MockHttpSession s = new MockHttpSession();
		String id = loginId(s);
		// Name filter T7 matches only t7u's one login.
		online("T7").andExpect(jsonPath("$.loginRegCount", is(1))).andExpect(jsonPath("$.loginRegs[0].LOGIN_ID", is(id)));
		call("offline.ajax", "BSYS.0408.offline", "loginId", id).andExpect(content().string("true"));
		// A second offline finds nothing and answers false.
		call("offline.ajax", "BSYS.0408.offline", "loginId", id).andExpect(content().string("false"));
		String again = loginId(s);
		// The id list also holds it's, which contains a quote, and the answer is still success.
		// Afterwards no jes_login_reg row is left for t7u.
		call("offlineMult.ajax", "BSYS.0408.offlineMult", "loginIds", again + ",it's").andExpect(content().string("\"success\""));
		assertEquals(0, jdbcTemplate.queryForInt("select count(*) from jes_login_reg where USER_ID = 't7u'"));
	}

	@Test
	public void departmentsInstTreeAndUserSearch() throws Exception {
		call("listDepart.ajax", "BSYS.0408.listDepart").andExpect(jsonPath("$.listDepart[*].DEPART_ID", hasItem("D01")));
		// Without userId the tree starts at 0000, and for t7u it starts at its institution 0100.
		call("getInstsTree.ajax", "BSYS.0408.getInstsTree").andExpect(jsonPath("$[0].id", is("0000")));
		call("getInstsTree.ajax", "BSYS.0408.getInstsTree", "userId", "t7u").andExpect(jsonPath("$[0].id", is("0100")));
		call("searchUsers.ajax", "BSYS.0408.searchUsers", "query", "T7").andExpect(jsonPath("$[0].USER_ID_CNAME", is("t7u-T7用户")));
		// A blank query gives an empty body.
		call("searchUsers.ajax", "BSYS.0408.searchUsers", "query", " ").andExpect(content().string(""));
	}

	/**
	 * userStrType chooses save or update and also ends the template name, so an update shows as
	 * nupdate.
	 */
	private ResultActions saveSms(String type, String id, String users) throws Exception {
		return call("sendSmsTemplate.ajax", "BSYS.0203", "ssId", "BSYS", "userStr", users, "smsTemplateId", id,
				"smsTemplateName", "n" + type, "smsTemplateMsg", "m", "userStrType", type);
	}

	@Test
	public void smsTemplatesAreSavedUpdatedListedAndDeleted() throws Exception {
		saveSms("save", "T7A", "admin").andExpect(jsonPath("$.success", is(true)));
		// Saving an id that exists fails, and so does updating one that does not.
		saveSms("save", "T7A", "t7u").andExpect(jsonPath("$.success", is(false)));
		saveSms("update", "T7A", "t7u").andExpect(jsonPath("$.success", is(true)));
		saveSms("update", "T7NONE", "t7u").andExpect(jsonPath("$.success", is(false)));
		saveSms("save", "T7B", "admin");
		call("querySmsTemplate.ajax", "BSYS.0203", "start", "0", "limit", "20", "smsTemplate", "T7A")
				.andExpect(jsonPath("$.total", is(1))).andExpect(jsonPath("$.smsTemplateList[0].smsTemplateName", is("nupdate")));
		// After the update, t7u is the template's only user.
		call("querySmsTemplateId.ajax", "BSYS.0203", "smsTemplateId", "T7A")
				.andExpect(jsonPath("$.userList[*].USER_ID", is(Arrays.asList("t7u"))));
		// Takes several ids joined by commas. Deleting the templates also removes their user
		// links.
		call("deleteSmsTemplate.ajax", "BSYS.0203", "templateId", "T7A,T7B").andExpect(content().string("success"));
		assertEquals(0, jdbcTemplate.queryForInt("select count(*) from jes_sms_correlation_user where SMS_TEMPLATE_ID like 'T7%'"));
	}

	@Test
	public void newInstitutionsAreTakenInRelatedAndConfirmed() throws Exception {
		// Keeps the current confirm time for the finally. Nulling it puts BSYS in the
		// new-institution lists until vrifyInsets runs.
		String confirmed = jdbcTemplate.queryForObject("select INST_CONFIRM_TIME from jes_sub_system where SS_ID = 'BSYS'", String.class);
		try {
			jdbcTemplate.update("update jes_sub_system set INST_CONFIRM_TIME = null where SS_ID = 'BSYS'");
			String f = "BSYS.0421";
			call("newInstList.ajax", f).andExpect(jsonPath("$[*].INST_ID", hasItem("T7I")));
			// insertNewInst answers 1.
			call("insertNewInst.ajax", f).andExpect(content().string("1"));
			call("getInst.ajax", f).andExpect(jsonPath("$[*].INST_ID", hasItem("T7I")));
			call("newInstbyBusAdminSS.ajax", f).andExpect(jsonPath("$[*].SS_ID", hasItem("BSYS")));
			call("instListBySSid.ajax", f, "ssId", "BSYS").andExpect(jsonPath("$[*].INST_ID", hasItem("T7I")));
			// T7I has no relation yet, so the search lists it under the BSYS01 summary.
			call("relationSearch.ajax", f, "ssId", "BSYS").andExpect(jsonPath("$[*].TEXT", hasItem("BSYS01-机构汇总")))
					.andExpect(jsonPath("$[*].INST_ID", hasItem("T7I")));
			// a relation without a parent is skipped, one that exists is not added again: not a success
			call("addNewInst.ajax", f, "summaryTypeId", "BSYS01", "subInstId", "T7I", "parentId", "",
					"summaryTypeId", "BSYS01", "subInstId", "T7I", "parentId", "0100").andExpect(content().string("failure"));
			// The relation now exists, so adding it again also fails.
			call("addNewInst.ajax", f, "summaryTypeId", "BSYS01", "subInstId", "T7I", "parentId", "0100")
					.andExpect(content().string("failure"));
			// Once related, T7I no longer appears in the search.
			call("relationSearch.ajax", f, "ssId", "BSYS").andExpect(jsonPath("$[*].INST_ID", not(hasItem("T7I"))));
			// The summary tree places T7I under 0100.
			call("getTreeNodes.ajax", "BSYS.0205", "summaryTypeId", "BSYS01", "ssId", "BSYS")
					.andExpect(jsonPath("$[0].children[?(@.id=='0100')].children[0].id", hasItem("T7I")));
			int before = jdbcTemplate.queryForInt("select count(*) from jes_message where TO_USER = 'admin' and SS_ID = 'BSYS'");
			// Running the inform service directly with a null argument adds exactly one message to
			// admin for BSYS.
			instChangeInformService.run(null);
			assertEquals(before + 1, jdbcTemplate.queryForInt("select count(*) from jes_message where TO_USER = 'admin' and SS_ID = 'BSYS'"));
			// Confirming answers 1 and takes BSYS off the list of subsystems with new
			// institutions.
			call("vrifyInsets.ajax", f, "ssId", "BSYS").andExpect(content().string("1"));
			call("newInstbyBusAdminSS.ajax", f).andExpect(jsonPath("$[*].SS_ID", not(hasItem("BSYS"))));
		} finally {
			// Restores the saved confirm time even when an assertion fails.
			jdbcTemplate.update("update jes_sub_system set INST_CONFIRM_TIME = ? where SS_ID = 'BSYS'", confirmed);
		}
	}
}
