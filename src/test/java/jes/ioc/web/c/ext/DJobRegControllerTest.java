/*
 * Covers djob registrations, depend infos, instances, locks and run logs through the djob helper,
 * which derives the function code BSYS.0411.<url up to the dot> from each URL. makeRegs runs
 * cleanUp first, then registers three TDJ_ djobs on buttonService: two run getButtonByKey and
 * TDJ_FAIL names a method that does not exist. Tests seed instances on the fixed DAY with
 * instance() and read RUN_STATUS back through status(). The run test relies on this node's own
 * scheduler picking up instances planned on it, so it waits on the run log through awaitEnd rather
 * than on any response.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.List;

import jes.subsystem.s.ClusterService;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/** Djob registrations, depend infos, instances and locks (djobReg.do?f=BSYS.0411), on TDJ_* rows. */
public class DJobRegControllerTest extends AbstractControllerTest {

	/**
	 * One far-off data date shared by all seeded and issued instances, so full instance keys are
	 * built from it.
	 */
	private static final String DAY = "2099-01-01";

	@Before
	public void makeRegs() {
		// Clears rows left by an interrupted earlier run, which would otherwise clash with the
		// inserts below.
		cleanUp();
		reg("TDJ_OK", "getButtonByKey");
		reg("TDJ_PRE", "getButtonByKey");
		reg("TDJ_FAIL", "noSuchMethod");
	}

	@After
	public void cleanUp() {
		// Log lines are matched by TDJ thread ids and by the feedback flags of TDJ instances. This
		// delete must run before the instance rows go, because its subquery reads them.
		jdbcTemplate.update("delete from jes_online_log where THREAD_ID like 'TDJ%' or THREAD_ID in (select FEEBACK_FLAG"
				+ " from jes_djob_instance where DJOB_ID like 'TDJ%')");
		for (String table : new String[] { "jes_djob_reg", "jes_djob_instance", "jes_djob_lock" }) {
			jdbcTemplate.update("delete from " + table + " where DJOB_ID like 'TDJ%'");
		}
		jdbcTemplate.update("delete from vine_depend_info where BUS_ID like 'TDJ%'");
	}

	/** A djob whose runner is a harmless bean method (String, String), or one that does not exist. */
	private void reg(String djobId, String method) {
		// DJOB_NAME is set to the id itself.
		jdbcTemplate.update("insert into jes_djob_reg (DJOB_ID, SS_ID, DJOB_NAME, RUNNER_BEAN, RUNNER_METHOD)"
				+ " values (?, 'BSYS', ?, 'buttonService', ?)", djobId, djobId, method);
	}

	private void instance(String djobId, String params, String server, String status, String flag) {
		jdbcTemplate.update("insert into jes_djob_instance (DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_SERVER,"
				+ " PLAN_START, RUN_STATUS, FEEBACK_FLAG, ISSUE_USER) values (?, 'BSYS', ?, ?, ?, '2099-01-01 00:00:00',"
				+ " ?, ?, 'admin')", djobId, DAY, params, server, status, flag);
	}

	private ResultActions djob(String url, String... params) throws Exception {
		// For example, dJobRegList.ajax becomes BSYS.0411.dJobRegList. A URL without a dot would
		// make indexOf return -1 and substring throw.
		return call(url, "BSYS.0411." + url.substring(0, url.indexOf('.')), params);
	}

	private ResultActions issue(String djobId, String params, String server, String planStart) throws Exception {
		// The server field is posted as RunningServer, with the capital R as written.
		return djob("issuedDjobInstance.ajax", "djobId", djobId, "ssId", "BSYS", "dataDate", DAY, "runningParams",
				params, "RunningServer", server, "planStart", planStart);
	}

	private String status(String djobId, String params) {
		List<String> s = jdbcTemplate.queryForList("select RUN_STATUS from jes_djob_instance where DJOB_ID = ?"
				+ " and RUNNING_PARAMS = ?", String.class, djobId, params);
		// null when no instance matches the djob and params, otherwise the first status found.
		return s.isEmpty() ? null : s.get(0);
	}

	/** Waits for the node's round (every ten seconds) to run the instance: its last log line ends the run. */
	private void awaitEnd(String djobId, String params) throws InterruptedException {
		// Up to 300 rounds of 100 ms, about 30 seconds. The join reaches the log through
		// FEEBACK_FLAG and looks for the end-of-run text.
		for (int i = 0; i < 300; i++) {
			if (jdbcTemplate.queryForObject("select count(*) from jes_online_log l join jes_djob_instance d on"
					+ " l.THREAD_ID = d.FEEBACK_FLAG where d.DJOB_ID = ? and d.RUNNING_PARAMS = ? and l.LOG_MSG like"
					+ " '%运行结束%'", Integer.class, djobId, params) > 0) {
				return;
			}
			Thread.sleep(100);
		}
		fail(djobId + " did not end");
	}

	@Test
	public void pageGetsItsDataAndListsTheRegistrations() throws Exception {
		// The page renders through the nojsp view; its content embeds the delete button, DJOB
		// depend data and loop-type data.
		mvc.perform(get("/djobReg.do").param("f", "BSYS.0411")).andExpect(view().name("nojsp"))
				.andExpect(model().attribute("content", containsString("id:'djobReg_DelButton'")))
				.andExpect(model().attribute("content", containsString("\"dependType\":\"DJOB\"")))
				.andExpect(model().attribute("content", containsString("\"type\":\"loop\"")));
		// The list holds the test registrations beside the existing SocketServer_JOB.
		djob("dJobRegList.ajax").andExpect(jsonPath("$.dJobs[*].djobId", hasItem("TDJ_OK")))
				.andExpect(jsonPath("$.dJobs[*].djobId", hasItem("SocketServer_JOB")));
	}

	@Test
	public void editChecksTheSchedulerConfig() throws Exception {
		// A MONTH config with an offset passes the check and the rename is saved.
		djob("updateDJobReg.ajax", "djobId", "TDJ_OK", "djobName", "renamed", "schedulerConfig",
				"{\"type\":\"MONTH\",\"offset\":2}").andExpect(jsonPath("$.success", is(true)));
		assertEquals("renamed", jdbcTemplate.queryForObject("select DJOB_NAME from jes_djob_reg where DJOB_ID = 'TDJ_OK'",
				String.class));
		// Truncated JSON, an unknown HOURLY type and a literal null are each refused with the
		// format message.
		for (String bad : new String[] { "{\"type\":", "{\"type\":\"HOURLY\"}", "null" }) {
			djob("updateDJobReg.ajax", "djobId", "TDJ_OK", "schedulerConfig", bad)
					.andExpect(jsonPath("$.msg", is("调度配置格式输入错误!!!")));
		}
		// no config is not checked; an unknown djob is not updated
		djob("updateDJobReg.ajax", "djobId", "TDJ_NONE", "schedulerConfig", "")
				.andExpect(jsonPath("$.msg", is("修改失败")));
	}

	@Test
	public void listsServerNamesFlagIdsAndLocks() throws Exception {
		String me = wac.getBean(ClusterService.class).whoAmI().getServerName();
		djob("getServerName.ajax").andExpect(jsonPath("$.serverNames", hasItem(me)));
		// the flag id SQL is the depend type's own; the request names the type
		djob("flagIdList.ajax", "dependType", "DJOB").andExpect(jsonPath("$[*].FLAG_ID", hasItem("TDJ_PRE")));
		// Posting raw SQL instead of a depend type answers 400.
		assertEquals(400, djob("flagIdList.ajax", "sql", "select 1").andReturn().getResponse().getStatus());
		jdbcTemplate.update("insert into jes_djob_lock values ('TDJ_LOCK', 'BSYS', ?, '', 'nodeX', '2099-01-01 01:00:00')", DAY);
		djob("djobLockList.ajax").andExpect(jsonPath("$.djobLocks[*].djobId", hasItem("TDJ_LOCK")));
	}

	@Test
	public void dependInfosAreAddedOnceCheckedAndDeleted() throws Exception {
		// A flat name/value array: key[1] is the ssId value, as is check[5] in the array below,
		// and both are switched to DEMO later.
		String[] key = { "ssId", "BSYS", "busId", "TDJ_OK", "forWhat", "DJOB", "dependType", "DJOB", "flagId", "TDJ_PRE" };
		djob("insertDependInfo.ajax", key).andExpect(jsonPath("$.success", is(true)));
		// The same five-part key inserted twice is refused with the already-exists message.
		djob("insertDependInfo.ajax", key).andExpect(jsonPath("$.msg", is("依赖关系已经存在!!!")));
		djob("selectBy3Key.ajax", "ssId", "BSYS", "busId", "TDJ_OK", "forWhat", "DJOB")
				.andExpect(jsonPath("$.dependInfos[*].flagId", is(Arrays.asList("TDJ_PRE"))));
		String[] check = { "id", "TDJ_OK", "dataDate", DAY, "ssId", "BSYS", "forWhat", "DJOB" };
		// met is N while TDJ_PRE has no instance on DAY, and Y once a SUCCESS instance exists.
		djob("viewDependInfo.ajax", check).andExpect(jsonPath("$.dependResults[0].met", is("N")));
		instance("TDJ_PRE", "", "nodeX", "SUCCESS", null);
		djob("viewDependInfo.ajax", check).andExpect(jsonPath("$.dependResults[0].met", is("Y")));
		djob("deleteDependInfo.ajax", key).andExpect(jsonPath("$.success", is(true)));
		// A second delete of the same key finds nothing and answers false.
		djob("deleteDependInfo.ajax", key).andExpect(jsonPath("$.success", is(false)));
		// a djob of another sub-system is checked in its own
		key[1] = check[5] = "DEMO";
		djob("insertDependInfo.ajax", key);
		// The new DEMO depend is unmet, because the SUCCESS TDJ_PRE instance belongs to BSYS.
		djob("viewDependInfo.ajax", check).andExpect(jsonPath("$.dependResults[0].met", is("N")));
	}

	@Test
	public void instancesAreFilteredPagedEditedAndDeletedInOneBatch() throws Exception {
		instance("TDJ_OK", "a", "nodeX", "FAILED", null);
		instance("TDJ_OK", "b", "nodeX", "WAITING", null);
		instance("TDJ_OK", "c", "nodeX", "FAILED", null);
		// Two of the three rows are FAILED; offset 1 with limit 1 returns only the second one
		// while the count stays 2.
		djob("dJobInstanceList.ajax", "start", "1", "limit", "1", "f.DJOB_ID:eq", "TDJ_OK", "f.RUN_STATUS:eq", "FAILED")
				.andExpect(jsonPath("$.countDJobInstance", is(2))).andExpect(jsonPath("$.dJobInstances[0].runStatus", is("FAILED")))
				.andExpect(jsonPath("$.dJobInstances[1]").doesNotExist());
		// A value containing a quote runs as a plain filter and matches nothing, instead of
		// failing.
		djob("dJobInstanceList.ajax", "start", "0", "limit", "20", "f.DJOB_ID:like", "TDJ_O'K")
				.andExpect(jsonPath("$.countDJobInstance", is(0)));
		// The instance is found by its full key of djobId, ssId, dataDate and runningParams; the
		// unknown params z below answers false.
		djob("updateDJobIntance.ajax", "djobId", "TDJ_OK", "ssId", "BSYS", "dataDate", DAY, "runningParams", "b",
				"planServer", "nodeY").andExpect(jsonPath("$.success", is(true)));
		assertEquals("nodeY", jdbcTemplate.queryForObject("select PLAN_SERVER from jes_djob_instance where DJOB_ID = 'TDJ_OK'"
				+ " and RUNNING_PARAMS = 'b'", String.class));
		djob("updateDJobIntance.ajax", "djobId", "TDJ_OK", "ssId", "BSYS", "dataDate", DAY, "runningParams", "z",
				"planServer", "nodeY").andExpect(jsonPath("$.success", is(false)));
		// Both keys go in one JSON body; the answer is the 2 rows deleted, leaving only b.
		String body = "[{\"djobId\":\"TDJ_OK\",\"ssId\":\"BSYS\",\"dataDate\":\"" + DAY + "\",\"runningParams\":\"a\"},"
				+ "{\"djobId\":\"TDJ_OK\",\"ssId\":\"BSYS\",\"dataDate\":\"" + DAY + "\",\"runningParams\":\"c\"}]";
		mvc.perform(post("/delDJobInstance.ajax").param("f", "BSYS.0411.delDJobInstance")
				.contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(content().string("2"));
		assertEquals(Arrays.asList("b"), jdbcTemplate.queryForList(
				"select RUNNING_PARAMS from jes_djob_instance where DJOB_ID = 'TDJ_OK'", String.class));
	}

	/** This node runs what is planned on it once its plan start has come and its depends are met. */
	@Test
	public void issuedInstancesRunOnTheirNodeAndEndSuccessOrFailed() throws Exception {
		String me = wac.getBean(ClusterService.class).whoAmI().getServerName();
		String now = DateUtil.getNowTime();
		// Makes TDJ_OK wait on TDJ_PRE, which has no run yet.
		djob("insertDependInfo.ajax", "ssId", "BSYS", "busId", "TDJ_OK", "forWhat", "DJOB", "dependType", "DJOB", "flagId",
				"TDJ_PRE");
		issue("TDJ_OK", "p", me, now).andExpect(jsonPath("$.msg", is("发布成功")));
		// A plan start far ahead and a plan on another node both keep their instances waiting.
		issue("TDJ_PRE", "later", me, "2099-12-31 00:00:00").andExpect(jsonPath("$.success", is(true)));
		issue("TDJ_PRE", "elsewhere", "nodeX", now).andExpect(jsonPath("$.success", is(true)));
		// issued last, so the round that ends it has seen the others
		issue("TDJ_FAIL", "p", me, now).andExpect(jsonPath("$.success", is(true)));
		awaitEnd("TDJ_FAIL", "p");
		assertEquals("FAILED", status("TDJ_FAIL", "p"));
		String[] failKey = { "djobId", "TDJ_FAIL", "ssId", "BSYS", "dataDate", DAY, "runningParams", "p" };
		// Log lines come back in order: the missing-method exception, then the FAILED end.
		djob("viewRunLog.ajax", failKey).andExpect(jsonPath("$.onlineLogs[1].logMsg", containsString("NoSuchMethodException")))
				.andExpect(jsonPath("$.onlineLogs[2].logMsg", containsString("FAILED")));
		// a round has passed: the unmet depend, the later plan start and the other node keep theirs WAITING
		assertEquals("WAITING", status("TDJ_OK", "p"));
		assertEquals("WAITING", status("TDJ_PRE", "later"));
		assertEquals("WAITING", status("TDJ_PRE", "elsewhere"));
		// Running TDJ_PRE now meets the depend, so TDJ_OK runs in a later round; waiting for
		// TDJ_OK therefore also covers TDJ_PRE.
		issue("TDJ_PRE", "", me, now);
		awaitEnd("TDJ_OK", "p");
		assertEquals("SUCCESS", status("TDJ_PRE", ""));
		assertEquals("SUCCESS", status("TDJ_OK", "p"));
		// Restarts the failed run on this node. After it ends again no TDJ_FAIL lock remains, so
		// even a failing run gives back its lock.
		djob("restartServer.ajax", "djobId", "TDJ_FAIL", "dataDate", DAY, "runningParams", "p", "runningServer", me)
				.andExpect(jsonPath("$.success", is(true)));
		awaitEnd("TDJ_FAIL", "p");
		djob("djobLockList.ajax").andExpect(jsonPath("$.djobLocks[*].djobId", not(hasItem("TDJ_FAIL"))));
	}

	@Test
	public void issueRefusesAnExistingInstanceAndRestartTakesOnlyAFailedOne() throws Exception {
		// This text is stored as empty running params, as the WAITING status read with "" shows.
		issue("TDJ_OK", "请输入正整数", "nodeX", "2099-01-01 00:00:00").andExpect(jsonPath("$.success", is(true)));
		assertEquals("WAITING", status("TDJ_OK", ""));
		// The same key issued again is refused with the failure message.
		issue("TDJ_OK", "", "nodeX", "2099-01-01 00:00:00").andExpect(jsonPath("$.msg", is("任务发送失败,请联系系统管理员!")));
		String[] restart = { "djobId", "TDJ_OK", "dataDate", DAY, "runningParams", "", "runningServer", "nodeY" };
		// A WAITING instance cannot be restarted. Once it is FAILED, the restart succeeds, moves
		// the plan to nodeY and sets the instance back to WAITING.
		djob("restartServer.ajax", restart).andExpect(jsonPath("$.success", is(false)));
		jdbcTemplate.update("update jes_djob_instance set RUN_STATUS = 'FAILED' where DJOB_ID = 'TDJ_OK'");
		djob("restartServer.ajax", restart).andExpect(jsonPath("$.success", is(true)));
		assertEquals("nodeY", jdbcTemplate.queryForObject("select PLAN_SERVER from jes_djob_instance where DJOB_ID = 'TDJ_OK'"
				+ " and RUN_STATUS = 'WAITING'", String.class));
	}

	@Test
	public void runLogShowsTheLinesOfTheSignedInUserInOrder() throws Exception {
		// The flag TDJ-thread ties the log lines below to this instance.
		instance("TDJ_OK", "log", "nodeX", "SUCCESS", "TDJ-thread");
		for (String[] line : new String[][] { { "admin", "one" }, { "other", "theirs" }, { "admin", "two" } }) {
			jdbcTemplate.update("insert into jes_online_log (THREAD_ID, USER_ID, LOG_TIME, LOG_MSG) values ('TDJ-thread', ?,"
					+ " '2099-01-01 00:00:00', ?)", line[0], line[1]);
		}
		// Of the three lines, only admin's two come back, one then two; the other user's line is
		// left out.
		djob("viewRunLog.ajax", "djobId", "TDJ_OK", "ssId", "BSYS", "dataDate", DAY, "runningParams", "log")
				.andExpect(jsonPath("$.onlineLogs[*].logMsg", is(Arrays.asList("one", "two"))));
	}
}
