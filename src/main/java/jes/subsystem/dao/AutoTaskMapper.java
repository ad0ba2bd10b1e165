package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.AutoTask;

import org.apache.ibatis.annotations.Param;

/**
 * The auto tasks (jes_auto_task).
 */
public interface AutoTaskMapper {

	List<AutoTask> getAutoTaskList();

	AutoTask selectByPrimaryKey(String taskId);

	int addAutoTask(AutoTask record);

	/**
	 * Writes the fields that are not null.
	 */
	int updateAutoTask(AutoTask record);

	/**
	 * The enabled tasks of the node: SERVER_NAME is its name, empty or '*'.
	 */
	List<AutoTask> selectEnabledTasks(@Param("serverName") String serverName);
}
