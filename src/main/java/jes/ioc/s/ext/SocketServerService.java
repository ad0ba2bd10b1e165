/*
 * Starts and stops socket servers described by jes_socket_server rows, each owned by the cluster
 * node named in its row. On the owning node a request acts at once through startSocket() or
 * stopSocketServer(entity), which keep live StandardSocketServer objects in a synchronized map
 * keyed by server name. Elsewhere it issues a SocketServer_JOB djob to the owner and marks the row
 * WAIT_RUNNING or STOPPING; the owner's runSocketServer() then acts on the marked rows. run() sets
 * rows of nodes no longer registered as RUNNING back to NO_RUNNING.
 */
package jes.ioc.s.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSocketServer;
import jes.ext.factory.SocketCommandAnalysis;
import jes.ioc.dao.ext.JesSocketServerMapper;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.Djob;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tool.socketServer.StandardSocketServer;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class SocketServerService extends jes.pub.runtime.Runnable {
	private final static Logger logger = Logger.getLogger(StandardSocketServer.class);
	// Socket服务名与Socket服务的映射关系
	private Map<String, StandardSocketServer> socketServerMap = Collections.synchronizedMap(new HashMap<String, StandardSocketServer>());
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private JesSocketServerMapper jesSocketServerMapper;
	@Autowired
	private DjobInstanceMapper djobInsMapper;
	
	/**
	 * Lists the Spring bean names of every SocketCommandAnalysis, each wrapped as a serviceName
	 * entry; startSocket() looks its parser up by such a name from the row.
	 */
	public List<Map<String, String>> getSocketAnalysisNames() {
		Iterator<String> beanNames = applicationContext.getBeansOfType(SocketCommandAnalysis.class).keySet().iterator();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (beanNames.hasNext()) {
			list.add(new EasyMap().putValue("serviceName", beanNames.next()));
		}
		return list;
	}
	
	public ResultMsg startSocketServer(String serverId) {
		String localName = clusterService.whoAmI().getServerName();
		JesSocketServer entity = jesSocketServerMapper.selectByPrimaryKey(serverId);
		ResultMsg result = null;
		// A running or already pending server is left as it is, and the row is not written.
		if(entity.isRunning()) {
			result =new ResultMsg(true, "服务正在运行");
		} else if ("WAIT_RUNNING".equals(entity.getRunStatus())) {
			result =new ResultMsg(true, "服务正在启动请稍后！");
		} else {
			if(localName.equals(entity.getClusterName())) {
				result = startSocket(entity);
				// 更新服务状态
				if(result.isSuccess()) {
					entity.setRunStatus("RUNNING");
				} else {
					entity.setRunStatus("NO_RUNNING");
				}
			} else {
				// Another node only receives a request; the row stays WAIT_RUNNING until that
				// node's runSocketServer() sets RUNNING or NO_RUNNING.
				Djob djob = getDjob(entity);
				// 下发任务
				if(clusterService.issuedDjob(djob)) {
					// 更新任务状态
					entity.setRunStatus("WAIT_RUNNING");
					result = new ResultMsg(true, "服务正在启动请稍后！");
				} else {
					// A failed issue leaves the status unchanged, but the row is still written
					// below.
					result = new ResultMsg(false, "发起启动服务任务失败，请稍后重试！");
				}
			}
			// 更新数据表
			jesSocketServerMapper.updateByPrimaryKeySelective(entity);
		}
		return result;
	}
	
	public ResultMsg stopSocketServer(String serverId) {
		ResultMsg result = null;
		JesSocketServer entity = null;
		String localName = clusterService.whoAmI().getServerName();
        entity  = jesSocketServerMapper.selectByPrimaryKey(serverId);
		if(localName.equals(entity.getClusterName())) {
			result = stopSocketServer(entity);
			// 更新状态
			if(result.isSuccess()) {
				entity.setRunStatus("NO_RUNNING");
			}
		} else {
			// 下发任务
			Djob djob = getDjob(entity);
			// 下发任务
			if(clusterService.issuedDjob(djob)) {
				// 更新数据表
				entity.setRunStatus("STOPPING");
				result = new ResultMsg(true, "服务正在停止！");
			} else {
				result = new ResultMsg(false, "发起停止服务任务失败，请稍后重试！");
			}
		}
		// 更新数据表
		jesSocketServerMapper.updateByPrimaryKeySelective(entity);
		return result;
	}
	
	/**
	 * Stops only when this node owns the server; a name missing from socketServerMap counts as
	 * already stopped, and the map entry is removed only after stopServer() succeeds.
	 */
	public ResultMsg stopSocketServer(JesSocketServer entity) {
		StandardSocketServer server = null;
		String localName = clusterService.whoAmI().getServerName();
		if (localName.equals(entity.getClusterName())) {
			ResultMsg result = null;
			server = socketServerMap.get(entity.getServerName());
			if(null == server) {
				// 服务已停止运行
				entity.setRunStatus("NO_RUNNING");
				result = new ResultMsg(true, "服务已停止运行！");
			} else {
				result = server.stopServer();
				if(result.isSuccess()) {
					socketServerMap.remove(entity.getServerName());
				}
			}
			return result;
		} else {
			logger.warn("I am " + localName + ",不能停止," + entity.getClusterName() + "上的Socket服务，bye bye");
			return new ResultMsg(false, "I am " + localName + ",不能停止," + entity.getClusterName() + "上的Socket服务");
		}
	}
	
	public ResultMsg startSocket(JesSocketServer entity) {
		String localName = clusterService.whoAmI().getServerName();
		if(localName.equals(entity.getClusterName())) {
			StandardSocketServer server = null;
			// 查询是否已经存在
			server = socketServerMap.get(entity.getServerName());
			SocketCommandAnalysis commandAnalysis = null;
			try {
				// The parser is resolved before any server object is made, so an unknown bean name
				// returns a failure without touching socketServerMap.
				commandAnalysis = (SocketCommandAnalysis) applicationContext.getBean(entity.getCommandAnalysisService());
			} catch (Exception e) {
				logger.error("", e);
				return new ResultMsg(false, "获取Socket解析类出错，不能获取到" + entity.getCommandAnalysisService());
			}
			if(server == null) {
				// 初始化运行相关对象
				server = new StandardSocketServer(entity, commandAnalysis);
				socketServerMap.put(entity.getServerName(), server);
			} else {
				// An active server is reported as running; a stopped one is reused with the fresh
				// row and parser rather than replaced.
				if(server.isActive()) {
					return new ResultMsg(true, "服务正在运行……");
				}
				server.setJesSocketServer(entity);
				server.setSocketCommandAnalysis(commandAnalysis);
			}
			ResultMsg result = server.startServer();
			return result;
		} else {
			logger.warn("I am " + localName + ",不能启动," + entity.getClusterName() + "上的Socket服务，bye bye");
			return new ResultMsg(false, "I am " + localName + ",不能启动," + entity.getClusterName() + "上的Socket服务");
		}
	}
	
	public void runSocketServer(String parameter, String clusterName) {
		// 需要处理的记录
		String localName = clusterService.whoAmI().getServerName();
		// The mapper supplies this node's rows: WAIT_RUNNING rows are started, STOPPING rows are
		// stopped, and other statuses are skipped.
		List<JesSocketServer> list = jesSocketServerMapper.getNeedDisposeSocket(localName);
		for(JesSocketServer entity : list) {
			if("WAIT_RUNNING".equals(entity.getRunStatus())) {
				ResultMsg result = startSocket(entity);
				// 更新状态
				if(result.isSuccess()) {
					entity.setRunStatus("RUNNING");
				} else {
					entity.setRunStatus("NO_RUNNING");
				}
				jesSocketServerMapper.updateByPrimaryKeySelective(entity);
			} else if("STOPPING".equals(entity.getRunStatus())) {
				// A failed stop writes nothing, so the row stays STOPPING.
				ResultMsg result = stopSocketServer(entity);
				if(result.isSuccess()) {
					entity.setRunStatus("NO_RUNNING");
					// 更新数据表
					jesSocketServerMapper.updateByPrimaryKeySelective(entity);
				}
			}
		}
		// 清理记录
		String sql = "delete from jes_djob_instance "
				+ "where DJOB_ID='SocketServer_JOB' "
				+ "and SS_ID='BSYS' "
				+ "and (RUN_STATUS='SUCCESS' or NOT EXISTS(select 1 from  jes_cluster_reg r where r.SERVER_NAME = PLAN_SERVER and r.STATUS = 'RUNNING'))";
		// Deletes socket job instances that have succeeded or whose planned server is no longer
		// registered as RUNNING, so finished or orphaned requests are not kept.
		JdbcSupportDAO.getJdbcTemplate().update(sql);
	}

	/**
	 * Each call makes a new job with a fresh UUID as running params, dated today and planned to
	 * start now on the row's cluster node.
	 */
	private Djob getDjob(JesSocketServer entity) {
		Djob djob = new Djob();
		djob.setDjobId("SocketServer_JOB");
		djob.setDataDate(DateUtil.getToday());
		djob.setSsId("BSYS");
		djob.setPlanServer(entity.getClusterName());
		djob.setPlanStart(DateUtil.getNowTime());
		djob.setRunningParams(StringUtil.getUUID());
		return djob;
	}
	
	@Override
	public void run(String clusterName) {
		// Any row whose CLUSTER_NAME has no RUNNING entry in jes_cluster_reg is set to NO_RUNNING;
		// a failure is only logged, not thrown.
		String noRunning = "NO_RUNNING";
		String sql = "update jes_socket_server set RUN_STATUS='" + noRunning
				+ "' where  NOT EXISTS (select 1 from  jes_cluster_reg r where r.SERVER_NAME = CLUSTER_NAME and r.STATUS = 'RUNNING' ) and RUN_STATUS <> '" + noRunning + "'";
		try {
			JdbcSupportDAO.getJdbcTemplate().update(sql);
		} catch (Exception e) {
			logger.error("更新SocketServer状态失败！", e);
		}
	}
	
}
