/*
 * Plain bean for one registered djob row; every field is a String with a getter and setter that
 * store any value.
 */
package jes.pub.entity;

/**
 * A registered djob (table jes_djob_reg): its runner is the method RUNNER_METHOD(String runningParams, String serverName) of the bean RUNNER_BEAN.
 */
public class DjobReg {
	private String djobId;
	private String ssId;
	private String djobName;
	/**
	 * runnerBean and runnerMethod are names only; nothing here checks that the bean exists or has
	 * a method of that name taking two Strings.
	 */
	private String runnerBean;
	private String runnerMethod;
	/**
	 * The scheduler text is stored as given and not parsed here.
	 */
	private String schedulerConfig;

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

	public String getDjobName() {
		return djobName;
	}

	public void setDjobName(String djobName) {
		this.djobName = djobName;
	}

	public String getRunnerBean() {
		return runnerBean;
	}

	public void setRunnerBean(String runnerBean) {
		this.runnerBean = runnerBean;
	}

	public String getRunnerMethod() {
		return runnerMethod;
	}

	public void setRunnerMethod(String runnerMethod) {
		this.runnerMethod = runnerMethod;
	}

	public String getSchedulerConfig() {
		return schedulerConfig;
	}

	public void setSchedulerConfig(String schedulerConfig) {
		this.schedulerConfig = schedulerConfig;
	}
}
