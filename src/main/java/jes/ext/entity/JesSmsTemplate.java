/*
 * Plain bean for one SMS template: name, message text, creator and creation time as strings, plus
 * the list of JesSmsCorrelationUser links naming who receives it. Nothing here ties the links'
 * smsTemplateId to this template's id, so whoever fills the list keeps them equal.
 */
package jes.ext.entity;

import java.util.List;

/**
 * An SMS template (table jes_sms_template) with the users it is sent to.
 */
public class JesSmsTemplate {
	private String smsTemplateId;
	private String smsTemplateName;
	private String smsTemplateMsg;
	private String createUser;
	/**
	 * A string, not a date, so its format is whatever the writer supplies.
	 */
	private String createTime;
	private List<JesSmsCorrelationUser> smsCorrelationUserList;

	public String getSmsTemplateId() {
		return smsTemplateId;
	}

	public void setSmsTemplateId(String smsTemplateId) {
		this.smsTemplateId = smsTemplateId;
	}

	public String getSmsTemplateName() {
		return smsTemplateName;
	}

	public void setSmsTemplateName(String smsTemplateName) {
		this.smsTemplateName = smsTemplateName;
	}

	public String getSmsTemplateMsg() {
		return smsTemplateMsg;
	}

	public void setSmsTemplateMsg(String smsTemplateMsg) {
		this.smsTemplateMsg = smsTemplateMsg;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<JesSmsCorrelationUser> getSmsCorrelationUserList() {
		return smsCorrelationUserList;
	}

	/**
	 * Keeps the given list reference without copying, so later changes to that list show here.
	 */
	public void setSmsCorrelationUserList(List<JesSmsCorrelationUser> smsCorrelationUserList) {
		this.smsCorrelationUserList = smsCorrelationUserList;
	}
}
