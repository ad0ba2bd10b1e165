/*
 * Drives the audit log, dictionary note, meta definition and cancelable SQL endpoints through the
 * shared call helper against the H2 schema. Each test seeds rows whose keys carry a t7 or T7
 * marker, posts with a SUBSYSTEM.NNNN function code, then checks JSON paths, plain bodies or an
 * exported sheet. cleanUp removes the marked rows after every test. The cancelable SQL test reads
 * states that are written in the background, so it polls through stateAfter instead of reading
 * once.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jes.ioc.dao.ext.ExtSqlProvider;
import jes.utils.DateUtil;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

/** Audit log (*.0406), dictionary notes (BSYS.0420), meta definitions (BSYS.0407), cancelable SQL (BSYS.0419). */
public class AuditMetaSqlControllerTest extends AbstractControllerTest {

	/**
	 * Runs after every test, even a failed one, so marker rows never leak into the next test; each
	 * delete matches only the marker its own test inserted.
	 */
	@After
	public void cleanUp() {
		jdbcTemplate.update("delete from jes_audit_log where OPER_OBJECT = 't7obj'");
		jdbcTemplate.update("delete from jes_v_desc where TABLE_ID = 'T7_TAB'");
		jdbcTemplate.update("delete from jes_meta_define where OBJ_ID like 'T7%'");
		jdbcTemplate.update("delete from jes_cancelable_sql where SQL_DESC like 't7%'");
	}

	@Test
	public void auditLogPageAnswersTheFunctionOfAnySubSystem() throws Exception {
		// The sub-system in the function code decides hiddenSs: BSYS renders false and DEMO
		// renders true.
		mvc.perform(get("/auditLog.do").param("f", "BSYS.0406").param("ssId", "BSYS"))
				.andExpect(model().attribute("content", containsString("var hiddenSs = false;")));
		mvc.perform(get("/auditLog.do").param("f", "DEMO.0406").param("ssId", "DEMO"))
				.andExpect(model().attribute("content", containsString("var hiddenSs = true;")));
		// A code with an extra digit is refused with 400 and a POST with 405, so the page answers
		// only GET with this exact function code.
		mvc.perform(get("/auditLog.do").param("f", "BSYS.04061").param("ssId", "BSYS")).andExpect(status().isBadRequest());
		mvc.perform(post("/auditLog.do").param("f", "BSYS.0406").param("ssId", "BSYS")).andExpect(status().isMethodNotAllowed());
	}

	@Test
	public void auditLogIsListedByDayAndSubSystemAndExported() throws Exception {
		// yesterday is today shifted by -1 day, which puts the third row outside the default
		// today-only window.
		String today = DateUtil.getToday(), yesterday = DateUtil.getNextOffsetDay(-1, today);
		// Two rows today, one per sub-system, and one BSYS row yesterday, so each filter below
		// picks a different count.
		for (String[] row : new String[][] { { "BSYS", today + " 00:00:01" }, { "DEMO", today + " 00:00:02" },
				{ "BSYS", yesterday + " 10:00:00" } }) {
			jdbcTemplate.update("insert into jes_audit_log (SS_ID, OPER_TYPE, OPER_OBJECT, OPER_USER, OPER_DATE_TIME)"
					+ " values (?, 'UPDATE', 't7obj', 'admin', ?)", row[0], row[1]);
		}
		// today only when no time is given; every sub-system for __ALL__
		call("getAuditLogList.ajax", "BSYS.0406", "start", "0", "limit", "20", "f.oper_object:like", "t7obj", "f.l.ss_id:eq", "__ALL__")
				.andExpect(jsonPath("$.auditLogCount", is(2)));
		// Filtering on DEMO leaves only its row from today: count 1, and that row carries SS_ID
		// DEMO.
		call("getAuditLogList.ajax", "DEMO.0406", "start", "0", "limit", "20", "f.oper_object:like", "t7obj", "f.ss_id:eq", "DEMO")
				.andExpect(jsonPath("$.auditLogCount", is(1))).andExpect(jsonPath("$.auditLogList[0].SS_ID", is("DEMO")));
		// ge yesterday admits yesterday's 10:00:00 row, and lt today excludes both rows stamped
		// today, the earliest of which is 00:00:01; that leaves 1.
		call("getAuditLogList.ajax", "BSYS.0406", "start", "0", "limit", "20", "f.oper_object:like", "t7obj",
				"f.oper_date_time:ge", yesterday, "f.oper_date_time:lt", today).andExpect(jsonPath("$.auditLogCount", is(1)));
		// The export is narrowed to DEMO and the marker, so the sheet should hold one header row
		// and one record.
		byte[] xls = call("exportAuditLogExcel.do", "BSYS.0406", "ssId", "DEMO", "f.oper_object:like", "t7obj")
				.andExpect(content().contentType("application/vnd.ms-excel")).andReturn().getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// getLastRowNum is zero-based, so 1 means two rows: the header at 0 and the DEMO record at
		// 1, with the sub-system in its first cell.
		assertEquals(1, sheet.getLastRowNum());
		assertEquals("DEMO", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void dictionaryNotesAreListedByFilterWithTheirSubSystems() throws Exception {
		// Two BSYS notes and one DEMO note share the table id, so the SS_ID filter should count 2.
		jdbcTemplate.update("insert into jes_v_desc (SS_ID, TABLE_ID, COLUMN_ID, DEPICT) values"
				+ " ('BSYS', 'T7_TAB', 'C1', 'one'), ('BSYS', 'T7_TAB', 'C2', 'two'), ('DEMO', 'T7_TAB', 'C1', 'three')");
		// limit 1 cuts the page to one row while total still reports both matches.
		call("selectExpendVMsg.ajax", "BSYS.0420", "start", "0", "limit", "1", "f.TABLE_ID:eq", "T7_TAB", "f.SS_ID:eq", "BSYS")
				.andExpect(jsonPath("$.total", is(2))).andExpect(jsonPath("$.VMessageList[0].columnId", is("C1")));
		call("getSubSystems.ajax", "BSYS.0420").andExpect(jsonPath("$[*].SS_ID", hasItem("DEMO")));
	}

	@Test
	public void messageCountOfAUserRuns() throws Exception {
		// The provider emits a MyBatis #{userId,...} placeholder, and replace swaps every
		// occurrence for ?. The two t7none arguments show that it appears twice. An unknown user
		// counts 0, so this mainly proves that the generated SQL runs on H2.
		String sql = new ExtSqlProvider().messagedPageCount(new HashMap<String, String>())
				.replace("#{userId,jdbcType=VARCHAR}", "?");
		assertEquals(0, jdbcTemplate.queryForInt(sql, "t7none", "t7none"));
	}

	@Test
	public void metaDefinitionsArePagedAndDeleted() throws Exception {
		for (String id : new String[] { "T7.A", "T7.B", "T7.C" }) {
			jdbcTemplate.update("insert into jes_meta_define (OBJ_ID, OBJ_NAME, SS_ID) values (?, 'x', 'BSYS')", id);
		}
		// The expected total is read from the whole table after the inserts, because other meta
		// rows may already exist.
		int all = jdbcTemplate.queryForInt("select count(*) from jes_meta_define");
		// Offset 1 with limit 1 must return a single row while total still counts the table.
		call("getMetaDefineEx.ajax", "BSYS.0407", "start", "1", "limit", "1")
				.andExpect(jsonPath("$.total", is(all))).andExpect(jsonPath("$.rows[1]").doesNotExist());
		// Of the three ids sent, one is unknown, so the body reports 2 rows deleted.
		call("deleteObjIds.ajax", "BSYS.0407.deleteObjIds", "objIds", "T7.A", "objIds", "T7.B", "objIds", "T7.none")
				.andExpect(content().string("2"));
		// The answer is all - 2, the rows left after the two deletions above.
		call("deleteAllObjIds.ajax", "BSYS.0407.deleteAllObjIds").andExpect(content().string(String.valueOf(all - 2)));
	}

	/** The state of the run of desc once it is recorded and no longer from (ten seconds at most). */
	private String stateAfter(String desc, String from) throws Exception {
		// Starting empty makes the loop read at least once. It keeps polling while no row exists
		// or the state still equals from, at most 100 rounds of 100 ms. On time-out it returns the
		// last state read, so the assertion shows where the run stuck.
		String s = "";
		for (int i = 0; i < 100 && (s.isEmpty() || s.equals(from)); i++) {
			Thread.sleep(100);
			List<String> rows = jdbcTemplate.queryForList("select EXEC_STATE from jes_cancelable_sql where SQL_DESC = ?", String.class, desc);
			s = rows.isEmpty() ? "" : rows.get(0);
		}
		return s;
	}

	@Test
	public void cancelableSqlRunsIsCanceledListedAndRemoved() throws Exception {
		String f = "BSYS.0419";
		// success here only means the run was accepted; its outcome is read later from the table.
		call("testCancelSql.ajax", f, "desc", "t7ok", "sql", "select count(*) from jes_user").andExpect(jsonPath("$.success", is(true)));
		call("testCancelSql.ajax", f, "desc", "t7bad", "sql", "select * from no_such_table");
		// H2's system_range cross join makes count(*) walk 100,000,000 × 1,000 rows, long enough
		// to still be running when canceled.
		call("testCancelSql.ajax", f, "desc", "t7long", "sql", "select count(*) from system_range(1, 100000000), system_range(1, 1000)");
		assertEquals("RUNNING", stateAfter("t7long", ""));
		String tid = jdbcTemplate.queryForObject("select TID from jes_cancelable_sql where SQL_DESC = 't7long'", String.class);
		// A short pause, so the cancel lands while the long query is under way.
		Thread.sleep(300);
		// A known tid answers true and an unknown one false.
		call("cancelOpreation.ajax", f, "tid", tid).andExpect(content().string("true"));
		call("cancelOpreation.ajax", f, "tid", "t7none").andExpect(content().string("false"));
		assertEquals("CANCELED", stateAfter("t7long", "RUNNING"));
		// These runs began before the cancel; passing RUNNING as from waits only while they are
		// still running.
		assertEquals("SUCCESS", stateAfter("t7ok", "RUNNING"));
		assertEquals("FAILED", stateAfter("t7bad", "RUNNING"));
		// The like filter plus FAILED isolates t7bad, whose stored message carries H2's
		// upper-cased table name.
		call("getCancelableSqlData.ajax", f, "start", "0", "limit", "20", "f.SQL_DESC:like", "t7", "f.EXEC_STATE:eq", "FAILED")
				.andExpect(jsonPath("$.total", is(1))).andExpect(jsonPath("$.cancelableSqlList[0].errorMsg", containsString("NO_SUCH_TABLE")));
		// One known and one unknown tid remove 1 row; repeating with only the removed tid answers
		// -1, not 0.
		call("removeRecordByTid.ajax", f, "tids", tid, "tids", "t7none").andExpect(content().string("1"));
		call("removeRecordByTid.ajax", f, "tids", tid).andExpect(content().string("-1"));
	}
}
