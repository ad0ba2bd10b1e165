package jes.pub.entity;

/**
 * The lock a node holds on a djob while one of its instances runs (table jes_djob_lock, key DJOB_ID + SS_ID).
 */
public class DjobLock {
	private String djobId;
	private String ssId;
	private String dataDate;
	private String runningParams;
	private String serverName;
	private String lockTime;

	public String getDjobId() {
		return djobId;
	}

	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getRunningParams() {
		return runningParams;
	}

	public void setRunningParams(String runningParams) {
		this.runningParams = runningParams;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getLockTime() {
		return lockTime;
	}

	public void setLockTime(String lockTime) {
		this.lockTime = lockTime;
	}
}
