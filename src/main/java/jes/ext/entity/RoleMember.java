package jes.ext.entity;

/**
 * The role whose members ExtSqlProvider.getRoleRelations lists (table jes_role_member).
 */
public class RoleMember {
	private String roleId;
	private String ssId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
