/*
 * Plain bean for one online log line, with getters and setters that store any value.
 */
package jes.pub.entity;

/**
 * A line of the online log (table jes_online_log), grouped by thread id.
 */
public class OnlineLog {
	/**
	 * Boxed Long, so it is null until set; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Long logId;
	private String threadId;
	private String userId;
	/**
	 * logTime is a string, so ordering lines by it works only if the writer keeps a sortable
	 * format.
	 */
	private String logTime;
	private String logMsg;

	public Long getLogId() {
		return logId;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getLogMsg() {
		return logMsg;
	}

	public void setLogMsg(String logMsg) {
		this.logMsg = logMsg;
	}
}
