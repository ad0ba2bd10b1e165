package jes.subsystem.s;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;

import jes.pub.entity.ClusterNode;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobLock;
import jes.pub.entity.DjobReg;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.Djob;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.dao.DjobRegMapper;
import jes.utils.DateUtil;
import jes.utils.IdUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

/**
 * This node in the cluster. Once the context is up it registers itself in jes_cluster_reg
 * (status RUNNING) and refreshes its heart time every minute. Every ten seconds it starts the
 * djob instances planned on it: a WAITING instance whose plan start has come and whose depend
 * infos are met runs in the owl pool while this node holds the lock of its djob; it calls the
 * runner that jes_djob_reg names with the running params and the server name, writes its
 * progress to the online log under the thread id kept in FEEBACK_FLAG and ends SUCCESS or FAILED.
 */
@Service
public class ClusterService implements ServletContextAware, ApplicationListener<ContextRefreshedEvent>, Ordered {

	private static final Logger logger = Logger.getLogger(ClusterService.class);

	/** The FOR_WHAT of the depend infos of a djob. */
	private static final String DEPEND_FOR_DJOB = "DJOB";

	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	@Autowired
	private DjobInstanceMapper djobInstanceMapper;
	@Autowired
	private DjobLockMapper djobLockMapper;
	@Autowired
	private DjobRegMapper djobRegMapper;
	@Autowired
	private DependService dependService;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private AsynRunner asynRunner;

	private String webAppName = "";
	/** The key of this node's row: host and store path. */
	private final ClusterNode me = new ClusterNode();
	private String hostName;
	private ScheduledExecutorService timer;

	@Override
	public void setServletContext(ServletContext servletContext) {
		webAppName = servletContext.getContextPath();
	}

	/**
	 * Before the other listeners of the start, which may ask who this node is.
	 */
	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		if (timer != null) {
			return;
		}
		try {
			reInit();
		} catch (RuntimeException e) {
			logger.error("节点注册失败", e);
		}
		timer = Executors.newSingleThreadScheduledExecutor();
		timer.scheduleWithFixedDelay(this::heartBeat, 1, 1, TimeUnit.MINUTES);
		timer.scheduleWithFixedDelay(this::runWaitingDjobs, 10, 10, TimeUnit.SECONDS);
	}

	private void heartBeat() {
		try {
			register(null, "RUNNING");
		} catch (RuntimeException e) {
			logger.error("节点心跳更新失败", e);
		}
	}

	@PreDestroy
	public synchronized void stop() {
		if (timer != null) {
			timer.shutdownNow();
			register(null, "STOPPED");
		}
	}

	/**
	 * Finds this node's host (its IPv4 addresses joined by ';') again and registers it, named by
	 * the system property jes.serverName when it is set.
	 */
	public void reInit() {
		Set<String> hosts = new TreeSet<String>();
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						hosts.add(address.getHostAddress());
					}
				}
			}
			InetAddress local = InetAddress.getLocalHost();
			hostName = local.getHostName();
			if (hosts.isEmpty()) {
				hosts.add(local.getHostAddress());
			}
		} catch (IOException e) {
			throw new IllegalStateException("本机地址无法获取", e);
		}
		me.setHost(String.join(";", hosts));
		me.setStorePath(JesContextLoaderListener.getAppStorePath());
		register(System.getProperty("jes.serverName"), "RUNNING");
	}

	/**
	 * Writes this node's row with the status and the heart time now; a server name that is null
	 * keeps the one the row has. A new row is named by jes.serverName, else after the host.
	 */
	private void register(String serverName, String status) {
		ClusterNode node = new ClusterNode();
		node.setHost(me.getHost());
		node.setStorePath(me.getStorePath());
		node.setServerName(serverName);
		node.setPort(System.getProperty("jetty.http.port", "8080"));
		node.setWebAppName(webAppName);
		node.setStatus(status);
		node.setHaertTime(DateUtil.getNowTime());
		if (clusterRegMapper.updateByPrimaryKeySelective(node) == 0) {
			node.setServerName(System.getProperty("jes.serverName", hostName));
			clusterRegMapper.insert(node);
		}
	}

	/**
	 * This node's row in jes_cluster_reg.
	 */
	public ClusterNode whoAmI() {
		return clusterRegMapper.selectByPrimaryKey(me);
	}

	/**
	 * Records the djob as a WAITING instance for its plan server; false when it cannot be
	 * recorded, e.g. the instance exists already.
	 */
	public boolean issuedDjob(Djob djob) {
		try {
			return djobInstanceMapper.insertWaiting(djob, LoginManager.getUserId()) > 0;
		} catch (DataAccessException e) {
			logger.error("任务" + djob.getDjobId() + "发布失败", e);
			return false;
		}
	}

	/**
	 * Makes the FAILED instance (of any sub-system) WAITING again on the server, from now on.
	 */
	public boolean restartDjobInstance(String dataDate, String djobId, String runningParams, String runningServer) {
		return djobInstanceMapper.restart(dataDate, djobId, runningParams, runningServer, DateUtil.getNowTime()) > 0;
	}

	private void runWaitingDjobs() {
		try {
			String serverName = whoAmI().getServerName();
			for (DjobInstance instance : djobInstanceMapper.selectReady(serverName, DateUtil.getNowTime())) {
				try {
					if (dependService.isDependMet(instance.getDjobId(), instance.getDataDate(), instance.getSsId(),
							DEPEND_FOR_DJOB)) {
						start(instance, serverName);
					}
				} catch (RuntimeException e) {
					logger.error("任务" + instance.getDjobId() + "启动失败", e);
				}
			}
		} catch (RuntimeException e) {
			logger.error("查找待运行的任务失败", e);
		}
	}

	/**
	 * Takes the lock of the djob and makes the instance RUNNING, then runs it in the owl pool. An
	 * instance whose djob is locked stays WAITING for a later round.
	 */
	private void start(DjobInstance instance, String serverName) {
		DjobLock lock = new DjobLock();
		lock.setDjobId(instance.getDjobId());
		lock.setSsId(instance.getSsId());
		lock.setDataDate(instance.getDataDate());
		lock.setRunningParams(instance.getRunningParams());
		lock.setServerName(serverName);
		lock.setLockTime(DateUtil.getNowTime());
		try {
			djobLockMapper.insert(lock);
		} catch (DuplicateKeyException e) {
			return;
		}
		instance.setRunningServer(serverName);
		instance.setStartTime(lock.getLockTime());
		instance.setFeebackFlag(IdUtil.getUUID());
		if (djobInstanceMapper.startInstance(instance) == 0) {
			djobLockMapper.deleteByPrimaryKey(lock);
			return;
		}
		asynRunner.runOwl(() -> runDjob(instance, lock), instance.getDjobId());
	}

	private void runDjob(DjobInstance instance, DjobLock lock) {
		String threadId = instance.getFeebackFlag();
		String userId = instance.getIssueUser();
		String name = instance.getDjobId() + "(数据日期" + instance.getDataDate() + ", 参数" + instance.getRunningParams() + ")";
		onlineLogService.insertOnlineLog(threadId, "节点" + lock.getServerName() + "开始运行任务" + name, userId);
		try {
			DjobReg reg = djobRegMapper.selectByPrimaryKey(instance.getDjobId());
			Object runner = applicationContext.getBean(reg.getRunnerBean());
			runner.getClass().getMethod(reg.getRunnerMethod(), String.class, String.class)
					.invoke(runner, instance.getRunningParams(), lock.getServerName());
			instance.setRunStatus("SUCCESS");
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.error("任务" + name + "运行失败", cause);
			onlineLogService.insertOnlineLog(threadId, "运行失败: " + cause, userId);
			instance.setRunStatus("FAILED");
		}
		instance.setEndTime(DateUtil.getNowTime());
		djobInstanceMapper.updateDjobInstance(instance);
		djobLockMapper.deleteByPrimaryKey(lock);
		onlineLogService.insertOnlineLog(threadId, "任务" + name + "运行结束: " + instance.getRunStatus(), userId);
	}
}
