package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.OnlineLog;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * The online log (jes_online_log).
 */
public interface OnlineLogMapper {

	int insert(OnlineLog record);

	/**
	 * The lines of the thread (of the user, when it is set), in the order they were written.
	 */
	List<OnlineLog> selectOnlineLogList(OnlineLog condition);

	/**
	 * The lines the f.&lt;column&gt;:&lt;op&gt; parameters select, the latest first.
	 */
	List<OnlineLog> selectByCondition(RowBounds bounds, Map<String, String> params);

	int countByCondition(Map<String, String> params);

	/**
	 * The threads (THREAD_ID, and LOG_TIME of the first line) of the user from day to before nextDay.
	 */
	List<HashMap<String, String>> getThreadIds(@Param("userId") String userId, @Param("day") String day,
			@Param("nextDay") String nextDay);
}
