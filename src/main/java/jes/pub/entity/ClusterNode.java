/*
 * Plain bean for one cluster node row; every field is a String stored and returned as given,
 * including the port and the status and time fields.
 */
package jes.pub.entity;

/**
 * A node of the cluster (table jes_cluster_reg, key HOST + STORE_PATH); HOST holds all IPv4 addresses of the machine joined by ';'.
 */
public class ClusterNode {
	private String host;
	/**
	 * Part of the key with host, so two nodes on the same machine are told apart only by their
	 * store path.
	 */
	private String storePath;
	private String serverName;
	/**
	 * A string, so nothing here checks that it is numeric.
	 */
	private String port;
	private String webAppName;
	private String innerIp;
	private String outterIp;
	private String runMode;
	private String status;
	/**
	 * haertTime is a time string; nothing in this class compares it with the clock.
	 */
	private String haertTime;
	private String changeTime;
	private String changeUser;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getWebAppName() {
		return webAppName;
	}

	public void setWebAppName(String webAppName) {
		this.webAppName = webAppName;
	}

	public String getInnerIp() {
		return innerIp;
	}

	public void setInnerIp(String innerIp) {
		this.innerIp = innerIp;
	}

	public String getOutterIp() {
		return outterIp;
	}

	public void setOutterIp(String outterIp) {
		this.outterIp = outterIp;
	}

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHaertTime() {
		return haertTime;
	}

	public void setHaertTime(String haertTime) {
		this.haertTime = haertTime;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public String getChangeUser() {
		return changeUser;
	}

	public void setChangeUser(String changeUser) {
		this.changeUser = changeUser;
	}
}
