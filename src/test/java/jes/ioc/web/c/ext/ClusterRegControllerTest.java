package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import jes.pub.entity.ClusterNode;
import jes.subsystem.s.ClusterService;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.sun.net.httpserver.HttpServer;

/** Cluster nodes (clusterReg.do?f=BSYS.0107) on rows whose host starts with tcl-, and locks TCL*. */
public class ClusterRegControllerTest extends AbstractControllerTest {

	/**
	 * Stored as text in every seeded node row and bound by peer(). PEER_PORT + 1, where nothing
	 * listens, gives the failing case.
	 */
	private static final int PEER_PORT = 19433;

	@Autowired
	private ClusterService clusterService;

	@After
	public void cleanUp() {
		jdbcTemplate.update("delete from jes_cluster_reg where HOST like 'tcl-%'");
		jdbcTemplate.update("delete from jes_djob_lock where DJOB_ID like 'TCL%'");
	}

	private void node(String host, String name, String status, String heart, String innerIp) {
		jdbcTemplate.update("insert into jes_cluster_reg (HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, INNER_IP,"
				+ " STATUS, HAERT_TIME) values (?, '/tcl', ?, ?, '/jes', ?, ?, ?)", host, name, "" + PEER_PORT, innerIp,
				status, heart);
	}

	private Map<String, Object> row(String host) {
		return jdbcTemplate.queryForMap("select * from jes_cluster_reg where HOST = ?", host);
	}

	/** Another node: its test page answers the text. */
	private static HttpServer peer(final String answer) throws Exception {
		// Binds to loopback only; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PEER_PORT), 0);
		// The handler sends the exact body length before writing. try-with-resources closes the
		// body stream, which completes the exchange.
		server.createContext("/jes/testClusterStatus.html", exchange -> {
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void pageNamesThisNodeAndListsTheNodes() throws Exception {
		// The rendered page names this node after its label and carries the log-viewer script. A
		// fresh tcl-a row must then appear beside this node in the query list.
		String me = clusterService.whoAmI().getServerName();
		mvc.perform(get("/clusterReg.do").param("f", "BSYS.0107"))
				.andExpect(model().attribute("content", containsString("本节点: " + me)))
				.andExpect(model().attribute("content", containsString("function showOnlineLog(threadId)")));
		node("tcl-a", "tclA", "RUNNING", DateUtil.getNowTime(), null);
		call("serverConfig.ajax", "BSYS.0107.query").andExpect(jsonPath("$.listClusterReg[*].serverName", hasItems(me, "tclA")));
	}

	@Test
	public void updatesANodeAndMakesOneMaster() throws Exception {
		node("tcl-a", "tclA", "RUNNING", DateUtil.getNowTime(), null);
		// tcl-b starts as the only row named master.
		node("tcl-b", "master", "RUNNING", DateUtil.getNowTime(), null);
		// A flat name/value array: form[1] is the host value and form[5] the serverName value,
		// both overwritten in place below.
		String[] form = { "host", "tcl-a", "storePath", "/tcl", "serverName", "tclA2", "port", "9", "runMode", "REQ",
				"innerIp", "10.0.0.1", "outterIp", "1.2.3.4" };
		call("updateClusterReg.ajax", "BSYS.0107.update", form).andExpect(content().string("success"));
		Map<String, Object> a = row("tcl-a");
		assertEquals("tclA2 REQ admin", a.get("SERVER_NAME") + " " + a.get("RUN_MODE") + " " + a.get("CHANGE_USER"));
		// the name master is not given by an update; an unknown node is not updated
		form[5] = "Master";
		// A differently cased Master is still not given, yet the call answers success and the name
		// stays tclA2.
		call("updateClusterReg.ajax", "BSYS.0107.update", form).andExpect(content().string("success"));
		assertEquals("tclA2", row("tcl-a").get("SERVER_NAME"));
		form[1] = "tcl-none";
		// With an unknown host nothing matches, and the answer is failure.
		call("updateClusterReg.ajax", "BSYS.0107.update", form).andExpect(content().string("failure"));

		// Promoting tcl-a renames it master and gives the former master tcl-b a 32-character
		// replacement name, so only one row keeps the name.
		call("clusterUpdateMaster.ajax", "BSYS.0107.update", "host", "tcl-a", "storePath", "/tcl")
				.andExpect(content().string("success"));
		assertEquals("master", row("tcl-a").get("SERVER_NAME"));
		assertEquals(32, ((String) row("tcl-b").get("SERVER_NAME")).length());
		// an unknown node does not take the name master away
		call("clusterUpdateMaster.ajax", "BSYS.0107.update", "host", "tcl-none", "storePath", "/tcl")
				.andExpect(content().string("failure"));
		// A failed promotion leaves the current master untouched.
		assertEquals("master", row("tcl-a").get("SERVER_NAME"));
	}

	@Test
	public void testsANodeOverHttp() throws Exception {
		// This node's own page answers success, a tab and an address; the peer is given the same
		// shape so the remote check reads it the same way.
		mvc.perform(get("/testClusterStatus.html")).andExpect(content().string("success\t127.0.0.1"));
		HttpServer peer = peer("success\t127.0.0.1");
		try {
			String[] form = { "host", "tcl-a", "port", "" + PEER_PORT, "webAppName", "/jes", "innerIp", "127.0.0.1" };
			call("runTestClusterStatus.ajax", "BSYS.0107", form).andExpect(jsonPath("$.success", is(true)));
			// form[3] is the port value; pointing it one past the peer makes the check answer
			// success false instead of raising an error.
			form[3] = "" + (PEER_PORT + 1);
			call("runTestClusterStatus.ajax", "BSYS.0107", form).andExpect(jsonPath("$.success", is(false)));
		} finally {
			peer.stop(0);
		}
	}

	@Test
	public void reInitRegistersThisNodeAgain() throws Exception {
		ClusterNode me = clusterService.whoAmI();
		// Marking this node STOPPED behind the service's back lets getConnectServer prove it
		// registers the node as RUNNING again.
		jdbcTemplate.update("update jes_cluster_reg set STATUS = 'STOPPED' where HOST = ? and STORE_PATH = ?",
				me.getHost(), me.getStorePath());
		call("getConnectServer.ajax", "BSYS.0107.connect").andExpect(jsonPath("$.success", is(true)));
		assertEquals("RUNNING", clusterService.whoAmI().getStatus());
	}

	@Test
	public void releasesTheLocksOfADeadNodeOnly() throws Exception {
		// The live node has a heartbeat from now and the dead one is STOPPED with a heartbeat long
		// past.
		node("tcl-live", "tclLive", "RUNNING", DateUtil.getNowTime(), null);
		node("tcl-dead", "tclDead", "STOPPED", "2000-01-01 00:00:00", null);
		// The locks name their holder by server name and run far into the future, so only the
		// holder's state can decide the release.
		jdbcTemplate.update("insert into jes_djob_lock values ('TCL1', 'BSYS', '2099-01-01', '', 'tclLive', '2099-01-01 00:00:00')");
		jdbcTemplate.update("insert into jes_djob_lock values ('TCL2', 'BSYS', '2099-01-01', '', 'tclDead', '2099-01-01 00:00:00')");
		// A live holder answers timeon and keeps its lock; a dead one answers success and loses
		// it.
		call("deBlockServer.ajax", "BSYS.0107", "host", "tcl-live", "storePath", "/tcl")
				.andExpect(jsonPath("$.result", is("timeon")));
		call("deBlockServer.ajax", "BSYS.0107", "host", "tcl-dead", "storePath", "/tcl")
				.andExpect(jsonPath("$.result", is("success")));
		// queryForObject fails unless exactly one row matches, so this proves TCL2 is gone and
		// TCL1 kept.
		assertEquals("TCL1", jdbcTemplate.queryForObject("select DJOB_ID from jes_djob_lock where DJOB_ID like 'TCL%'",
				String.class));
	}

	@Test
	public void deletesANodeAndTheChosenInnerIps() throws Exception {
		node("tcl-a", "tclA", "STOPPED", DateUtil.getNowTime(), "10.0.0.1");
		// After deleteConnectServer the STOPPED row has lost its inner ip.
		call("deleteConnectServer.ajax", "BSYS.0107.deleteConnectServer");
		assertNull(row("tcl-a").get("INNER_IP"));
		call("deleteClusterReg.ajax", "BSYS.0107", "host", "tcl-a", "storePath", "/tcl")
				.andExpect(jsonPath("$.result", is("success")));
		// The row is already gone, so the second delete answers timeon instead of success.
		call("deleteClusterReg.ajax", "BSYS.0107", "host", "tcl-a", "storePath", "/tcl")
				.andExpect(jsonPath("$.result", is("timeon")));
	}

	@Test
	public void findsThisNodesInnerIpFromAnotherNodeInTheBackground() throws Exception {
		// Read first, so finally can restore this node's inner ip.
		ClusterNode me = clusterService.whoAmI();
		node("tcl-peer", "tclPeer", "RUNNING", DateUtil.getNowTime(), "127.0.0.1");
		HttpServer peer = peer("success\t10.0.0.7");
		try {
			// The call answers at once with a thread id; the work runs in the background and logs
			// under that id.
			String threadId = call("initConnectionServers.ajax", "BSYS.0107.initConnectionServers").andReturn()
					.getResponse().getContentAsString();
			// Polls up to 300 rounds of 100 ms, about 30 seconds, for a log line ending in the
			// peer's address.
			for (int i = 0; i < 300 && jdbcTemplate.queryForObject("select count(*) from jes_online_log where"
					+ " THREAD_ID = ? and LOG_MSG like '%10.0.0.7'", Integer.class, threadId) == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals("10.0.0.7", clusterService.whoAmI().getInnerIp());
			call("getOnlineListLog.ajax", "BSYS.0416.getOnlineListLog", "f.thread_id:eq", threadId, "start", "0",
					"limit", "50").andExpect(jsonPath("$.onlineLog[*].logMsg", hasItem("本节点的内网ip已设置为:10.0.0.7")));
		} finally {
			peer.stop(0);
			// Writes back the inner ip read before the test, so later tests see this node as it
			// was.
			jdbcTemplate.update("update jes_cluster_reg set INNER_IP = ? where HOST = ? and STORE_PATH = ?",
					me.getInnerIp(), me.getHost(), me.getStorePath());
		}
	}
}
