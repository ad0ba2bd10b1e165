package jes.pub.entity;

/**
 * Key of a depend info (table vine_depend_info): the business object BUS_ID of kind FOR_WHAT (e.g. DJOB) depends on FLAG_ID of a depend type.
 */
public class DependInfoKey {
	private String ssId;
	private String busId;
	private String forWhat;
	private String dependType;
	private String flagId;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public String getForWhat() {
		return forWhat;
	}

	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}

	public String getDependType() {
		return dependType;
	}

	public void setDependType(String dependType) {
		this.dependType = dependType;
	}

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}
}
