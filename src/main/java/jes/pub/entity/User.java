package jes.pub.entity;

/**
 * A platform user (jes_user) with the parent of its institution.
 */
public class User {

	private String userId;
	private String instId;
	private String parentInstId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	/**
	 * The user belongs to the head office: an institution without a parent.
	 */
	public boolean isHeadquarter() {
		return instId != null && parentInstId == null;
	}

	/**
	 * The built-in super user <code>admin</code>.
	 */
	public boolean isRealAdmin() {
		return "admin".equals(userId);
	}
}
