package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.OnlineLog;
import jes.subsystem.dao.OnlineLogMapper;
import jes.utils.DateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The online log: the lines a background thread writes for its user under a thread id, which
 * the user reads while or after it runs.
 */
@Service
public class OnlineLogService {

	@Autowired
	private OnlineLogMapper onlineLogMapper;

	/**
	 * Writes a line of the thread, stamped now.
	 */
	public void insertOnlineLog(String threadId, String msg, String userId) {
		OnlineLog log = new OnlineLog();
		log.setThreadId(threadId);
		log.setUserId(userId);
		log.setLogTime(DateUtil.getNowTime());
		log.setLogMsg(msg);
		onlineLogMapper.insert(log);
	}

	/**
	 * The lines the f.&lt;column&gt;:&lt;op&gt; parameters select, the latest first.
	 */
	public List<OnlineLog> getOnlineLogList(Map<String, String> params, int start, int limit) {
		return onlineLogMapper.selectByCondition(new RowBounds(start, limit), params);
	}

	public int countOnlineLogList(Map<String, String> params) {
		return onlineLogMapper.countByCondition(params);
	}

	/**
	 * The threads of the user from day to before nextDay, each THREAD_ID and the LOG_TIME of its
	 * first line.
	 */
	public List<HashMap<String, String>> getThreadIds(String userId, String day, String nextDay) {
		return onlineLogMapper.getThreadIds(userId, day, nextDay);
	}
}
