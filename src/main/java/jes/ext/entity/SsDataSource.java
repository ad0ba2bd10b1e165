/*
 * Plain bean for one sub-system data source row; every field, the pool sizes and wait included, is
 * a String set and read without checks. dsType decides how nameOrUrl is read, and the driver and
 * JDBC user fields belong to the JDBC case.
 */
package jes.ext.entity;

/**
 * A data source of a sub-system (table jes_datasource): a JDBC connection or a JNDI name,
 * and the DBCP pool settings INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT.
 */
public class SsDataSource {
	private String ssId;
	private String dsName;
	private String dsType;
	/**
	 * One field for two meanings, a JNDI name or a JDBC URL, so it can't be read correctly without
	 * dsType.
	 */
	private String nameOrUrl;
	private String driverName;
	private String jdbcUsername;
	private String jdbcPassword;
	/**
	 * enable is a string flag, not a boolean; this class has no helper that reads it.
	 */
	private String enable;
	private String validTable;
	/**
	 * initialSize, maxActive and maxWait stay strings here, so any code turning them into numbers
	 * must handle null, empty or non-numeric text.
	 */
	private String initialSize;
	private String maxActive;
	private String maxWait;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsType) {
		this.dsType = dsType;
	}

	public String getNameOrUrl() {
		return nameOrUrl;
	}

	public void setNameOrUrl(String nameOrUrl) {
		this.nameOrUrl = nameOrUrl;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getJdbcUsername() {
		return jdbcUsername;
	}

	public void setJdbcUsername(String jdbcUsername) {
		this.jdbcUsername = jdbcUsername;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getValidTable() {
		return validTable;
	}

	public void setValidTable(String validTable) {
		this.validTable = validTable;
	}

	public String getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}

	public String getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(String maxActive) {
		this.maxActive = maxActive;
	}

	public String getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(String maxWait) {
		this.maxWait = maxWait;
	}
}
