/*
 * Plain bean for one favorite row; one shape serves every kind of favorite through objectType,
 * objectId and objectValue, each a String stored as given.
 */
package jes.pub.entity;

/**
 * A favorite of a user (table jes_favorite), e.g. a log file path.
 */
public class Favorite {
	private String ssId;
	private String userId;
	private String objectType;
	private String objectId;
	private String objectValue;
	/**
	 * folder is a free string; nothing here checks or normalises it.
	 */
	private String folder;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(String objectValue) {
		this.objectValue = objectValue;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
}
