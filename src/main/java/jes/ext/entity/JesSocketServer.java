/*
 * Plain bean for one socket server record, where each member but isRunning is a getter or setter
 * that stores any value, null included; isRunning is its only derived answer, read from runStatus.
 */
package jes.ext.entity;

/**
 * A socket server record (table jes_socket_server): where it listens, which node runs it,
 * how its lines are decoded (V1 decoding delimiter, V2 encoding delimiter, V3 charset) and
 * which SocketCommandAnalysis bean answers them.
 */
public class JesSocketServer {
	private String serverName;
	private String serverHost;
	/**
	 * A string, so nothing here checks that it is numeric or within the port range 0 to 65535.
	 */
	private String serverPort;
	private String clusterName;
	/**
	 * Only the exact, case-sensitive text RUNNING makes isRunning true; null, 'running' or '
	 * RUNNING ' all read as not running.
	 */
	private String runStatus;
	/**
	 * freeTime and threadCount are boxed, so they are null until set; unboxing either without a
	 * check throws NullPointerException.
	 */
	private Integer freeTime;
	private Integer threadCount;
	private String serverInfo;
	private String changeTime;
	private String changeUser;
	/**
	 * The name of a SocketCommandAnalysis bean as text, not the bean itself; nothing here checks
	 * that such a bean exists.
	 */
	private String commandAnalysisService;
	private String protocolCodecFactory;
	private String v1;
	private String v2;
	private String v3;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public Integer getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(Integer freeTime) {
		this.freeTime = freeTime;
	}

	public Integer getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(Integer threadCount) {
		this.threadCount = threadCount;
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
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

	public String getCommandAnalysisService() {
		return commandAnalysisService;
	}

	public void setCommandAnalysisService(String commandAnalysisService) {
		this.commandAnalysisService = commandAnalysisService;
	}

	public String getProtocolCodecFactory() {
		return protocolCodecFactory;
	}

	public void setProtocolCodecFactory(String protocolCodecFactory) {
		this.protocolCodecFactory = protocolCodecFactory;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public String getV2() {
		return v2;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public String getV3() {
		return v3;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	/**
	 * Puts the constant first so a null runStatus yields false instead of throwing; e.g. runStatus
	 * "RUNNING" gives true, while "STOPPED" or null gives false.
	 */
	public boolean isRunning() {
		return "RUNNING".equals(runStatus);
	}
}
