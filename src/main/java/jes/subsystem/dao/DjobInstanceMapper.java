package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.Djob;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * The djob instances (jes_djob_instance).
 */
public interface DjobInstanceMapper {

	/**
	 * The instances the f.&lt;column&gt;:&lt;op&gt; parameters select, each a map keyed by the
	 * property names of DjobInstance.
	 */
	List<Map<String, String>> dJobInstanceList(RowBounds bounds, Map<String, String> params);

	int countDJobInstanceList(Map<String, String> params);

	DjobInstance selectByPrimaryKey(DjobInstanceKey key);

	int deleteByPrimaryKey(DjobInstanceKey key);

	/**
	 * Writes the fields that are not null.
	 */
	int updateDjobInstance(DjobInstance record);

	/**
	 * Records the djob as a WAITING instance.
	 */
	int insertWaiting(@Param("djob") Djob djob, @Param("issueUser") String issueUser);

	/**
	 * Makes the FAILED instance WAITING again, planned on the server from now.
	 */
	int restart(@Param("dataDate") String dataDate, @Param("djobId") String djobId,
			@Param("runningParams") String runningParams, @Param("planServer") String planServer,
			@Param("planStart") String planStart);

	/**
	 * The WAITING instances planned on the server whose plan start has come.
	 */
	List<DjobInstance> selectReady(@Param("serverName") String serverName, @Param("now") String now);

	/**
	 * Makes the instance RUNNING with the running server, start time and feedback flag it carries,
	 * if it is still WAITING.
	 */
	int startInstance(DjobInstance record);
}
