/*
 * Plain bean for one djob instance row: the key fields come from DjobInstanceKey, and this class
 * adds where and when it was planned and where and when it ran.
 */
package jes.pub.entity;

/**
 * A djob instance (table jes_djob_instance): RUN_STATUS is WAITING, RUNNING, SUCCESS or FAILED; FEEBACK_FLAG is the thread id of its online log.
 */
public class DjobInstance extends DjobInstanceKey {
	/**
	 * planServer and planStart are the plan; runningServer, startTime and endTime record the run,
	 * and nothing here ties the two sets together.
	 */
	private String planServer;
	private String planStart;
	/**
	 * A free string: nothing here limits it to the four statuses or checks moves between them.
	 */
	private String runStatus;
	private String runningServer;
	private String startTime;
	private String endTime;
	private String feebackFlag;
	private String issueUser;

	public String getPlanServer() {
		return planServer;
	}

	public void setPlanServer(String planServer) {
		this.planServer = planServer;
	}

	public String getPlanStart() {
		return planStart;
	}

	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public String getRunningServer() {
		return runningServer;
	}

	public void setRunningServer(String runningServer) {
		this.runningServer = runningServer;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFeebackFlag() {
		return feebackFlag;
	}

	public void setFeebackFlag(String feebackFlag) {
		this.feebackFlag = feebackFlag;
	}

	public String getIssueUser() {
		return issueUser;
	}

	public void setIssueUser(String issueUser) {
		this.issueUser = issueUser;
	}
}
