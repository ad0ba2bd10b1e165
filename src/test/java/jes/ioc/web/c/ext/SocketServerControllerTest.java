/*
 * Tests of the socket server endpoints on rows tagged SERVER_INFO tss, each test on its own ports.
 * me holds this node's server name from ClusterService; a server whose cluster name equals it is
 * started in this process. A server of another cluster becomes a waiting SocketServer_JOB djob
 * instance. echo and assertClosed check the real TCP port, and awaitStatus polls RUN_STATUS. The
 * @After step removes the tss rows and the djob instances planned for me or tssOther.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import jes.ioc.s.ext.SocketServerService;
import jes.subsystem.s.ClusterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

/** Socket servers (minaSocketServer.do?f=BSYS.0501) on rows whose SERVER_INFO is tss, on ports 194xx. */
public class SocketServerControllerTest extends AbstractControllerTest {

	@Autowired
	private ClusterService clusterService;
	@Autowired
	private SocketServerService socketServerService;

	private String me;

	@Before
	public void whoAmI() {
		// Read before each test; tests use it as the cluster name of servers this node should run.
		me = clusterService.whoAmI().getServerName();
	}

	@After
	public void cleanUp() {
		// Removes djob instances made by starting a tssOther server, including those reassigned to
		// this node.
		jdbcTemplate.update("delete from jes_djob_instance where DJOB_ID = 'SocketServer_JOB' and PLAN_SERVER in (?, 'tssOther')", me);
		jdbcTemplate.update("delete from jes_socket_server where SERVER_INFO = 'tss'");
	}

	private ResultActions socket(String url, String... params) throws Exception {
		// Adds the page code BSYS.0501; params are alternating names and values.
		return call(url, "BSYS.0501", params);
	}

	/** Answers the server name of the added record. */
	private String add(String cluster, int port, String bean) throws Exception {
		// The server name is generated, so it is read back by port, which each test keeps unique
		// among its tss rows.
		socket("addSocketServer.ajax", "serverHost", "localhost", "serverPort", "" + port, "clusterName", cluster,
				"commandAnalysisService", bean, "threadCount", "2", "freeTime", "30", "serverInfo", "tss")
				.andExpect(jsonPath("$.msg", is("保存成功！")));
		return jdbcTemplate.queryForObject("select SERVER_NAME from jes_socket_server where SERVER_INFO = 'tss'"
				+ " and SERVER_PORT = ?", String.class, "" + port);
	}

	private String status(String name) {
		return jdbcTemplate.queryForObject("select RUN_STATUS from jes_socket_server where SERVER_NAME = ?", String.class, name);
	}

	private void awaitStatus(String name, String status) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, then asserts, so a timeout fails
		// showing the expected and last status.
		for (int i = 0; i < 300 && !status.equals(status(name)); i++) {
			Thread.sleep(100);
		}
		assertEquals(status, status(name));
	}

	/** Sends the line to the port and answers the line it gets back. */
	private static String echo(int port, String line) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// The five-second read timeout makes a silent server fail the test instead of hanging
			// it; the newline ends the line that the reply is read against.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		}
	}

	private static void assertClosed(int port) throws IOException {
		// A successful connect means the port still listens and fails the test; ConnectException,
		// the expected case, is swallowed.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			fail("port " + port + " still listens");
		} catch (ConnectException e) {
		}
	}

	@Test
	public void pageOffersTheAnalysisBeansAndTheRunStatuses() throws Exception {
		mvc.perform(get("/minaSocketServer.do").param("f", "BSYS.0501"))
				.andExpect(model().attribute("content", containsString("serviceNames.push('echoCommandAnalysis')")))
				.andExpect(model().attribute("content", containsString("runStatus.push(['NO_RUNNING', '未运行'])")));
	}

	@Test
	public void listsWithFiltersAndPages() throws Exception {
		// Three rows on ports 19441 to 19443 in cluster tssList. Start 2 with limit 2 leaves only
		// the third row, while total still counts 3.
		for (int port = 19441; port <= 19443; port++) {
			add("tssList", port, "echoCommandAnalysis");
		}
		socket("getSocketServerList.ajax", "f.CLUSTER_NAME:eq", "tssList", "f.RUN_STATUS:eq", "NO_RUNNING", "start", "2",
				"limit", "2").andExpect(jsonPath("$.total", is(3))).andExpect(jsonPath("$.list[0]").exists())
				.andExpect(jsonPath("$.list[1]").doesNotExist());
		// The empty cluster filter is expected not to restrict, so the port filter alone finds one
		// row.
		socket("getSocketServerList.ajax", "f.SERVER_PORT:eq", "19442", "f.CLUSTER_NAME:eq", "", "start", "0", "limit", "20")
				.andExpect(jsonPath("$.total", is(1))).andExpect(jsonPath("$.list[0].clusterName", is("tssList")));
	}

	@Test
	public void addsModifiesAndDeletes() throws Exception {
		String name = add("tssEdit", 19451, "echoCommandAnalysis");
		// The generated server name is 32 characters long.
		assertEquals(32, name.length());
		assertEquals("NO_RUNNING", status(name));
		// Only the name and new port are sent; the other columns are kept and CHANGE_TIME is set,
		// as the query below checks.
		socket("modifySocketServer.ajax", "serverName", name, "serverPort", "19452").andExpect(jsonPath("$.msg", is("保存成功！")));
		assertEquals("19452", jdbcTemplate.queryForObject("select SERVER_PORT from jes_socket_server where SERVER_NAME = ?"
				+ " and CHANGE_TIME is not null and COMMAND_ANALYSIS_SERVICE = 'echoCommandAnalysis'", String.class, name));
		socket("deleteSocketServer.ajax", "serverName", name).andExpect(jsonPath("$.msg", is("删除成功！")));
		// The row is already gone, so the second delete reports failure.
		socket("deleteSocketServer.ajax", "serverName", name).andExpect(jsonPath("$.msg", is("删除失败！")));
	}

	@Test
	public void startsAndStopsAServerOfThisNode() throws Exception {
		// Using this node's name as the cluster starts the server in this process; the echo bean
		// returns the line unchanged, including non-ASCII text in UTF-8.
		String name = add(me, 19461, "echoCommandAnalysis");
		socket("startSocketServer.do", "serverName", name).andExpect(jsonPath("$.success", is(true)));
		assertEquals("RUNNING", status(name));
		try {
			assertEquals("第一行 one", echo(19461, "第一行 one"));
			socket("startSocketServer.do", "serverName", name).andExpect(jsonPath("$.message", is("服务正在运行")));
		} finally {
			// Stopping in finally frees the port even if the echo check fails.
			socket("stopSocketServer.do", "serverName", name).andExpect(jsonPath("$.success", is(true)));
		}
		assertEquals("NO_RUNNING", status(name));
		assertClosed(19461);

		// an analysis bean that does not exist, a port in use: not started
		String noBean = add(me, 19462, "noSuchAnalysis");
		socket("startSocketServer.do", "serverName", noBean).andExpect(jsonPath("$.success", is(false)));
		assertEquals("NO_RUNNING", status(noBean));
		// Holding the port in this ServerSocket makes the server unable to bind, so the start
		// fails and the status stays NO_RUNNING.
		try (ServerSocket taken = new ServerSocket(19463)) {
			String busy = add(me, 19463, "echoCommandAnalysis");
			socket("startSocketServer.do", "serverName", busy).andExpect(jsonPath("$.success", is(false)));
			assertEquals("NO_RUNNING", status(busy));
		}
	}

	@Test
	public void aServerOfAnotherNodeGoesToThatNodeAsADjob() throws Exception {
		String name = add("tssOther", 19471, "echoCommandAnalysis");
		// Cluster tssOther is not this node, so the start only queues a djob instance planned for
		// tssOther and marks the row WAIT_RUNNING.
		socket("startSocketServer.do", "serverName", name).andExpect(jsonPath("$.message", is("服务正在启动请稍后！")));
		assertEquals("WAIT_RUNNING", status(name));
		// that node is this one: it runs the djob, whose runner starts the server
		jdbcTemplate.update("update jes_socket_server set CLUSTER_NAME = ? where SERVER_NAME = ?", me, name);
		// Exactly one waiting instance must move to this node, whose djob runner then starts the
		// server.
		assertEquals(1, jdbcTemplate.update("update jes_djob_instance set PLAN_SERVER = ? where DJOB_ID = 'SocketServer_JOB'"
				+ " and PLAN_SERVER = 'tssOther' and RUN_STATUS = 'WAITING'", me));
		awaitStatus(name, "RUNNING");
		assertEquals("two", echo(19471, "two"));

		// Moved back to tssOther, the stop takes the djob path and only marks the row STOPPING.
		jdbcTemplate.update("update jes_socket_server set CLUSTER_NAME = 'tssOther' where SERVER_NAME = ?", name);
		socket("stopSocketServer.do", "serverName", name).andExpect(jsonPath("$.message", is("服务正在停止！")));
		assertEquals("STOPPING", status(name));
		jdbcTemplate.update("update jes_socket_server set CLUSTER_NAME = ? where SERVER_NAME = ?", me, name);
		// With the row on this node again, runSocketServer processes the STOPPING server at once,
		// closing the port and setting NO_RUNNING.
		socketServerService.runSocketServer("", me);
		assertEquals("NO_RUNNING", status(name));
		assertClosed(19471);
	}

	@Test
	public void theStartTaskResetsTheServersOfNodesNotRunning() throws Exception {
		// Both rows are marked RUNNING without being started. After run, the tssGhost server is
		// reset to NO_RUNNING while the server of this node keeps RUNNING.
		String ghost = add("tssGhost", 19481, "echoCommandAnalysis");
		String mine = add(me, 19482, "echoCommandAnalysis");
		jdbcTemplate.update("update jes_socket_server set RUN_STATUS = 'RUNNING' where SERVER_INFO = 'tss'");
		socketServerService.run("");
		assertEquals("NO_RUNNING", status(ghost));
		assertEquals("RUNNING", status(mine));
	}
}
