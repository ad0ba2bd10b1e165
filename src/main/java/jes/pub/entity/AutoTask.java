/*
 * Plain bean for one auto task row; every field is a String with a getter and setter that store
 * any value, so names, flags and the schedule are checked, if at all, by the code that reads them.
 */
package jes.pub.entity;

/**
 * An auto task (table jes_auto_task): the Runnable bean TASK_RUNNER is run with TASK_INSTANCE as TASK_CONFIG schedules it, on the node SERVER_NAME (empty or '*': every node).
 */
public class AutoTask {
	private String taskId;
	private String taskName;
	private String taskDesc;
	private String taskType;
	/**
	 * The schedule text is stored as given; nothing here parses it, so a bad value is not caught
	 * on set.
	 */
	private String taskConfig;
	private String taskInstance;
	/**
	 * A bean name as text, not the Runnable itself.
	 */
	private String taskRunner;
	/**
	 * enableFlag is a string, not a boolean, and has no helper here to read it.
	 */
	private String enableFlag;
	private String serverName;
	/**
	 * runLock is a plain string; this class neither takes nor releases any lock.
	 */
	private String runLock;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskConfig() {
		return taskConfig;
	}

	public void setTaskConfig(String taskConfig) {
		this.taskConfig = taskConfig;
	}

	public String getTaskInstance() {
		return taskInstance;
	}

	public void setTaskInstance(String taskInstance) {
		this.taskInstance = taskInstance;
	}

	public String getTaskRunner() {
		return taskRunner;
	}

	public void setTaskRunner(String taskRunner) {
		this.taskRunner = taskRunner;
	}

	public String getEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(String enableFlag) {
		this.enableFlag = enableFlag;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRunLock() {
		return runLock;
	}

	public void setRunLock(String runLock) {
		this.runLock = runLock;
	}
}
