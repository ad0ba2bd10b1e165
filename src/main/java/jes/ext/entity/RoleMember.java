package jes.ext.entity;

/**
 * A member (user or department) of a role (table jes_role_member).
 */
public class RoleMember {
	private String roleId;
	private String ssId;
	private String memberType;
	private String roleMember;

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

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getRoleMember() {
		return roleMember;
	}

	public void setRoleMember(String roleMember) {
		this.roleMember = roleMember;
	}
}
