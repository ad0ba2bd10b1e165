package jes.pub.runtime;

import jes.pub.entity.DjobInstanceKey;

/**
 * A djob to issue: the instance (djob, sub-system, data date, running params) and the server
 * that is to run it from the plan start on.
 */
public class Djob extends DjobInstanceKey {
	private String planServer;
	private String planStart;

	public String getPlanServer() {
		return planServer;
	}

	public void setPlanServer(String planServer) {
		this.planServer = planServer;
	}

	public String getPlanStart() {
		return planStart;
	}

	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
}
