/*
 * Plain bean for one depend type row: its name, two SQL texts and a level, each read and written
 * through a getter and setter with no checks.
 */
package jes.ext.entity;

/**
 * A depend type of the djob depend infos (table vine_depend_type).
 */
public class DependType {
	private String dependType;
	private String dependSql;
	private String flagIdSql;
	/**
	 * Boxed Integer, so it is null until set; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer dependLevel;

	public String getDependType() {
		return dependType;
	}

	public void setDependType(String dependType) {
		this.dependType = dependType;
	}

	public String getDependSql() {
		return dependSql;
	}

	public void setDependSql(String dependSql) {
		this.dependSql = dependSql;
	}

	public String getFlagIdSql() {
		return flagIdSql;
	}

	public void setFlagIdSql(String flagIdSql) {
		this.flagIdSql = flagIdSql;
	}

	public Integer getDependLevel() {
		return dependLevel;
	}

	public void setDependLevel(Integer dependLevel) {
		this.dependLevel = dependLevel;
	}
}
