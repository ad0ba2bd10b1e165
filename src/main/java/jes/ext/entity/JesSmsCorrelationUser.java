/*
 * Plain bean linking one user to one SMS template by their ids, under its own correlationId; the
 * setters store any value, null included.
 */
package jes.ext.entity;

/**
 * A user who receives the messages of an SMS template (table jes_sms_correlation_user).
 */
public class JesSmsCorrelationUser {
	private String correlationId;
	/**
	 * Matches the smsTemplateId of the JesSmsTemplate whose list holds this link.
	 */
	private String smsTemplateId;
	private String userId;

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getSmsTemplateId() {
		return smsTemplateId;
	}

	public void setSmsTemplateId(String smsTemplateId) {
		this.smsTemplateId = smsTemplateId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
