package jes.subsystem.s;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.entity.CancelableSql;
import jes.pub.entity.JesCancelableSql;
import jes.subsystem.dao.JesCancelableSqlMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.stereotype.Service;

/**
 * Runs SQL on the system database so that it can be cancelled, and records each run in
 * jes_cancelable_sql: EXEC_STATE RUNNING, then SUCCESS, FAILED (with ERROR_MSG) or CANCELED. While
 * a SQL runs, its HANDLER_HEART is renewed every HEART_SECONDS.
 */
@Service
public class CancelableSqlExecutor {
	private static final Logger logger = Logger.getLogger(CancelableSqlExecutor.class);
	private static final int HEART_SECONDS = 30;

	@Autowired
	private JesCancelableSqlMapper cancelableSqlMapper;
	@Autowired
	private ClusterService clusterService;

	/** The statements running on this node, by TID. */
	private final Map<String, Statement> running = new ConcurrentHashMap<String, Statement>();
	/** The TIDs that cancel() was called for. */
	private final Set<String> canceled = ConcurrentHashMap.newKeySet();
	private final ScheduledExecutorService heart = Executors.newSingleThreadScheduledExecutor();

	@PostConstruct
	public void startHeart() {
		heart.scheduleWithFixedDelay(this::beat, HEART_SECONDS, HEART_SECONDS, TimeUnit.SECONDS);
	}

	private void beat() {
		// An exception would end the schedule, so it is only logged.
		try {
			for (String tid : running.keySet()) {
				JesCancelableSql beat = new JesCancelableSql();
				beat.setTid(tid);
				beat.setHandlerHeart(DateUtil.getNowTime());
				cancelableSqlMapper.updateByPrimaryKeySelective(beat);
			}
		} catch (Exception e) {
			logger.error("heart beat", e);
		}
	}

	@PreDestroy
	public void stopHeart() {
		heart.shutdownNow();
	}

	/**
	 * Records the SQL and runs it in the calling thread; returns when it has ended.
	 */
	public void execSql(CancelableSql sql) {
		String tid = sql.getTid();
		sql.setServerName(clusterService.whoAmI().getServerName());
		sql.setStartTime(DateUtil.getNowTime());
		sql.setHandlerHeart(sql.getStartTime());
		sql.setExecState("RUNNING");
		cancelableSqlMapper.insert(sql);
		JesCancelableSql end = new JesCancelableSql();
		end.setTid(tid);
		try {
			JdbcSupportDAO.getJdbcTemplate().execute((StatementCallback<Boolean>) stmt -> {
				running.put(tid, stmt);
				return stmt.execute(sql.getExeSql());
			});
			end.setExecState("SUCCESS");
		} catch (DataAccessException e) {
			logger.error("execSql(CancelableSql) " + tid, e);
			end.setExecState(canceled.contains(tid) ? "CANCELED" : "FAILED");
			end.setErrorMsg(StringUtil.safeCut(e.getMostSpecificCause().getMessage(), 2000));
		} finally {
			running.remove(tid);
			canceled.remove(tid);
		}
		end.setEndTime(DateUtil.getNowTime());
		cancelableSqlMapper.updateByPrimaryKeySelective(end);
	}

	/**
	 * Cancels the SQL of this TID if it runs on this node; false when it does not.
	 */
	public boolean cancel(String tid) {
		Statement stmt = running.get(tid);
		if (stmt == null) {
			return false;
		}
		canceled.add(tid);
		try {
			stmt.cancel();
			return true;
		} catch (SQLException e) {
			logger.error("cancel(String) " + tid, e);
			canceled.remove(tid);
			return false;
		}
	}
}
