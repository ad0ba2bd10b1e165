/*
 * Plain bean for one background SQL row; each field is a String with a getter and setter.
 * CancelableSql fills the identity and creation fields on the request thread, and the fields from
 * startTime on stay null until set elsewhere.
 */
package jes.pub.entity;

/**
 * A SQL run in the background that can be cancelled (table jes_cancelable_sql).
 */
public class JesCancelableSql {
	/**
	 * The row key; CancelableSql sets it to a new UUID, so two requests with the same SQL still
	 * get distinct tids.
	 */
	private String tid;
	private String ssKey;
	private String exeSql;
	private String sqlDesc;
	private String ssId;
	/**
	 * createTime and startTime are separate because the SQL is created on the request thread but
	 * may start later on another.
	 */
	private String createTime;
	private String createUser;
	private String startTime;
	private String endTime;
	private String handlerHeart;
	/**
	 * A free string; nothing here fixes its allowed values or their order.
	 */
	private String execState;
	private String errorMsg;
	private String serverName;
	/**
	 * v1, v2 and v3 are spare strings whose meaning this class doesn't fix.
	 */
	private String v1;
	private String v2;
	private String v3;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSsKey() {
		return ssKey;
	}

	public void setSsKey(String ssKey) {
		this.ssKey = ssKey;
	}

	public String getExeSql() {
		return exeSql;
	}

	public void setExeSql(String exeSql) {
		this.exeSql = exeSql;
	}

	public String getSqlDesc() {
		return sqlDesc;
	}

	public void setSqlDesc(String sqlDesc) {
		this.sqlDesc = sqlDesc;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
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

	public String getHandlerHeart() {
		return handlerHeart;
	}

	public void setHandlerHeart(String handlerHeart) {
		this.handlerHeart = handlerHeart;
	}

	public String getExecState() {
		return execState;
	}

	public void setExecState(String execState) {
		this.execState = execState;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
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
}
