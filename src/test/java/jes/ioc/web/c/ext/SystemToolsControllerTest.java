/*
 * Drives the system tools endpoints with MockMvc: the data checks page with its single-check and
 * export calls, thread pools and per-day thread logs, the scheduled task list, auto task handling
 * and the plugin list. Rows are inserted with ids starting with tools or toolsT and deleted at the
 * end of each test. The check test reads the list of checks out of the page's script text and runs
 * each one by the id given there. It picks out the checks to assert by name, not by a fixed id.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.utils.DateUtil;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * System checks, thread pools, scheduled and auto tasks, plugins. testThreadCount is left out: it
 * fills the djobs' owl pool for minutes.
 */
public class SystemToolsControllerTest extends AbstractControllerTest {

	@Test
	public void runsEachCheckByTheIdThePageGetsAndExportsThem() throws Exception {
		// The model's content is script text, and the list of checks is the JSON after "data: " up
		// to the end of that line.
		String page = (String) call("sysDataDetect.do", "BSYS.0405").andReturn().getModelAndView().getModel().get("content");
		// +6 skips the six characters of "data: ", so the substring is just the JSON array.
		String list = page.substring(page.indexOf("data: ") + 6, page.indexOf("\n", page.indexOf("data: ")));
		assertTrue(list, list.contains("admin所属机构情况") && list.contains("JVM内存的使用情况"));
		// A template's string keys: one kept as a number by the table, one longer in the table.
		jdbcTemplate.update("insert into dis_template_info values ('toolsTpl', 'dis_template_column')");
		jdbcTemplate.update("insert into dis_template_column values ('toolsTpl', 'MAX_LENGTH', 'l', 'S', 10, null, 'Y', 'Y')");
		jdbcTemplate.update("insert into dis_template_column values ('toolsTpl', 'COLUMN_NAME', 'n', 'S', 100, null, 'Y', 'Y')");
		Runtime rt = Runtime.getRuntime();
		for (Map<?, ?> check : new ObjectMapper().readValue(list, Map[].class)) {
			// Holds the testId pair for the check being run; the database check builds the same
			// pair inline.
			String[] run = { "testId", "" + check.get("id") };
			if ("数据库连接情况".equals(check.get("name"))) {
				call("doSingleSysDectect.ajax", "BSYS.0405", "testId", "" + check.get("id"))
						.andExpect(jsonPath("$.msg", containsString("数据库连接正常")));
			}
			if ("补录模板的主键字段必须是字符串类型".equals(check.get("name"))) {
				// The check reports 100.00 and names MAX_LENGTH, declared S, as INTEGER in the
				// table.
				call("doSingleSysDectect.ajax", "BSYS.0405", run).andExpect(jsonPath("$.percent", is("100.00")))
						.andExpect(jsonPath("$.msg", containsString("\"toolsTpl,MAX_LENGTH,S,INTEGER\"")));
			}
			if ("补录模板的主键及其类型与数据库不一致".equals(check.get("name"))) {
				// Both keys appear, MAX_LENGTH with D and COLUMN_NAME with S.
				call("doSingleSysDectect.ajax", "BSYS.0405", run).andExpect(jsonPath("$.msg",
						allOf(containsString("{toolsTpl,MAX_LENGTH,S,D}"), containsString("{toolsTpl,COLUMN_NAME,S,S}"))));
			}
			// The memory check gives the share of the maximum heap in use (here at least the 128 MB
			// held), as read around the call.
			if ("JVM内存的使用情况".equals(check.get("name"))) {
				// 128 << 20 is 134217728 bytes. The local variable keeps the array reachable
				// through the call, so it stays in the heap being measured.
				byte[] held = new byte[128 << 20];
				long before = rt.totalMemory() - rt.freeMemory();
				String res = call("doSingleSysDectect.ajax", "BSYS.0405", run).andReturn().getResponse().getContentAsString();
				long after = rt.totalMemory() - rt.freeMemory();
				// Percent × maxMemory / 100 turns the answer back into bytes. For example, 25.00
				// of a 1024 MB maximum heap is 256 MB.
				double used = Double.parseDouble((String) new ObjectMapper().readValue(res, Map.class).get("percent")) * rt.maxMemory() / 100;
				// The value must lie between the readings taken before and after the call, widened
				// by 16 MB each way. The message prints every value when it does not.
				assertTrue(held.length + " " + before + " " + res + " " + after, used > Math.min(before, after) - (16 << 20) && used < Math.max(before, after) + (16 << 20));
			}
		}
		jdbcTemplate.update("delete from dis_template_column where TEMPLATE_ID = 'toolsTpl'");
		jdbcTemplate.update("delete from dis_template_info where TEMPLATE_ID = 'toolsTpl'");
		// The export answers with an application/excel body and an attachment name ending in .xls.
		call("exportExcel.ajax", "BSYS.0405.exportExcel").andExpect(content().contentType("application/excel"))
				.andExpect(header().string("Content-Disposition", containsString(".xls")));
	}

	@Test
	public void showsThePoolsAndTheUsersThreadsOfADay() throws Exception {
		call("threadMonitor.do", "BSYS.0416").andExpect(model().attribute("jsContent", containsString("id:'threadMonitor_TestButton'")));
		// The pools listed include owl, calc and asyn.
		call("viewThreadCount.ajax", "BSYS.0416.viewThreadCount").andExpect(jsonPath("$[*].name", hasItems("owl", "calc", "asyn")));
		call("getWaitTask.ajax", "BSYS.0416.getWaitTask", "threadName", "calc").andExpect(jsonPath("$").isArray());
		String today = DateUtil.getToday();
		// Yesterday is worked out from today's string with the same utility, so both dates share
		// one format.
		String yesterday = DateUtil.getOffsetDay(-1, today);
		String sql = "insert into jes_online_log (THREAD_ID, USER_ID, LOG_TIME, LOG_MSG) values (?, ?, ?, ?)";
		// toolsT1 has two rows today, toolsT2 has one yesterday and toolsT3 belongs to another
		// user. So today's list for admin holds toolsT1 only of these three.
		jdbcTemplate.update(sql, "toolsT1", "admin", today + " 00:00:01", "a");
		jdbcTemplate.update(sql, "toolsT1", "admin", today + " 00:00:02", "b");
		jdbcTemplate.update(sql, "toolsT2", "admin", yesterday + " 23:59:59", "old");
		jdbcTemplate.update(sql, "toolsT3", "nobody", today + " 00:00:03", "others");
		// The signed-in user's threads of the day (today when no date is given), each with its first time.
		call("getThreadIds.ajax", "BSYS.0416.getThreadIds", "date", "")
				.andExpect(jsonPath("$[?(@.THREAD_ID=='toolsT1')].LOG_TIME", hasItem(today + " 00:00:01")))
				.andExpect(jsonPath("$[*].THREAD_ID", allOf(not(hasItem("toolsT2")), not(hasItem("toolsT3")))));
		call("getThreadIds.ajax", "BSYS.0416.getThreadIds", "date", yesterday).andExpect(jsonPath("$[*].THREAD_ID", hasItem("toolsT2")));
		// The total counts both of toolsT1's rows, while the page with start 1 and limit 5 holds
		// only "a".
		call("getOnlineListLog.ajax", "BSYS.0416.getOnlineListLog", "date", today, "f.thread_id:eq", "toolsT1", "start", "1",
				"limit", "5").andExpect(jsonPath("$.total", is(2))).andExpect(jsonPath("$.onlineLog[*].logMsg", is(Arrays.asList("a"))));
		jdbcTemplate.update("delete from jes_online_log where THREAD_ID like 'toolsT%'");
	}

	@Test
	public void listsTheScheduledTasksWithTheirNextRunDay() throws Exception {
		String today = DateUtil.getToday();
		// socketServerService is due at start (from 00:00:00): wait for that run to end.
		Map<?, ?> socket = null;
		// Polls up to 50 times, 200 ms apart after the first, about 9.8 seconds in all, until
		// socketServerService reports SUCCESS.
		for (int i = 0; i < 50 && (socket == null || !"SUCCESS".equals(socket.get("status"))); i++) {
			Thread.sleep(i == 0 ? 0 : 200);
			String list = call("schedulerTaskList.ajax", "BSYS.0415.schedulerTaskList").andReturn().getResponse().getContentAsString();
			for (Object o : new ObjectMapper().readValue(list, List.class)) {
				Map<?, ?> task = (Map<?, ?>) o;
				String last = (String) task.get("lastRunDate");
				// A daily task with offset 0 runs next today before its first run, else the day after.
				if ("日".equals(task.get("frequenceType")) && "0".equals(task.get("offsetDay"))) {
					assertEquals(last == null ? today : DateUtil.getOffsetDay(1, last), task.get("nextExcuteTime"));
				}
				// Keeps the last socketServerService entry seen. If it never appears, socket stays
				// null and the asserts below throw.
				socket = "socketServerService".equals(task.get("taskId")) ? task : socket;
			}
		}
		assertEquals("SUCCESS", socket.get("status"));
		// The run being waited for is today's.
		assertEquals(today, socket.get("lastRunDate"));
		assertTrue((String) socket.get("info"), ((String) socket.get("info")).contains("运行成功"));
	}

	@Test
	public void addsGetsAndUpdatesAnAutoTaskButRefusesAnExistingId() throws Exception {
		// form[3] is the taskName value, which is changed before the second add.
		String[] form = { "taskId", "toolsAutoTask", "taskName", "t", "taskType", "JAVA", "taskRunner", "socketServerService",
				"taskConfig", "{\"frequenceType\":\"DAY\",\"offsetDay\":0,\"startTime\":\"00:00:00\"}", "enableFlag", "N",
				"serverName", "toolsNoNode" };
		call("addAutotask.ajax", "BSYS.0409.addAutotask", form).andExpect(jsonPath("$.success", is(true)));
		form[3] = "again";
		// The same taskId is refused even with a different name.
		call("addAutotask.ajax", "BSYS.0409.addAutotask", form).andExpect(jsonPath("$.success", is(false)));
		// An update of an existing id answers success, and one of an unknown id answers false.
		call("updateAutotask.ajax", "BSYS.0409.updateAutotask", "taskId", "toolsAutoTask", "enableFlag", "N",
				"serverName", "toolsNode2", "taskRunner", "instChangeInformService").andExpect(content().string("success"));
		call("updateAutotask.ajax", "BSYS.0409.updateAutotask", "taskId", "toolsNoTask", "enableFlag", "N")
				.andExpect(content().string("false"));
		// The name t is kept from the first add, the server and runner come from the update, and
		// runLock reads N.
		call("autoTaskById.ajax", "BSYS.0409.autoTaskById", "taskId", "toolsAutoTask")
				.andExpect(jsonPath("$.taskName", is("t"))).andExpect(jsonPath("$.serverName", is("toolsNode2")))
				.andExpect(jsonPath("$.taskRunner", is("instChangeInformService"))).andExpect(jsonPath("$.runLock", is("N")));
		// The new task is listed alongside socketServerService.
		call("getAutoTaskList.ajax", "BSYS.0409.getAutoTaskList")
				.andExpect(jsonPath("$.autoTasks[*].taskId", hasItems("toolsAutoTask", "socketServerService")));
		jdbcTemplate.update("delete from jes_auto_task where TASK_ID = 'toolsAutoTask'");
	}

	@Test
	public void listsEachPluginTypesMethodsWithTheBeansThatImplementThem() throws Exception {
		// Entries are grouped by plugin method name, such as analysisCommand and run, and each
		// lists the class names of the beans that implement it.
		call("pluginList.ajax", "BSYS.0415.pluginList")
				.andExpect(jsonPath("$.customName[?(@.name=='analysisCommand')].pluginMethod[*].className",
						hasItem("jes.ext.factory.EchoCommandAnalysis")))
				.andExpect(jsonPath("$.customName[?(@.name=='run')].pluginMethod[*].className",
						hasItems("jes.ioc.s.ext.SocketServerService", "jes.ioc.s.ext.InstChangeInformService")));
	}
}
