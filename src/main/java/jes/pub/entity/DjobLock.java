package jes.pub.entity;

/**
 * The lock a node holds on a djob while one of its instances (the key it extends) runs (table
 * jes_djob_lock, key DJOB_ID + SS_ID).
 */
public class DjobLock extends DjobInstanceKey {
	private String serverName;
	private String lockTime;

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
