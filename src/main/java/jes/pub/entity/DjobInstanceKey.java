/*
 * Plain key bean for a djob instance; the same djob and data date run with different runningParams
 * form a different key. DjobInstance and DjobLock both extend it.
 */
package jes.pub.entity;

/**
 * Key of a djob instance (table jes_djob_instance).
 */
public class DjobInstanceKey {
	private String djobId;
	private String ssId;
	/**
	 * A date kept as a string, so its format is whatever the writer supplies.
	 */
	private String dataDate;
	private String runningParams;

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
}
