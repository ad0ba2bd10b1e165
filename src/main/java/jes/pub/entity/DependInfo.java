/*
 * Adds only a free-text description to the five key fields inherited from DependInfoKey.
 */
package jes.pub.entity;

/**
 * A depend info (table vine_depend_info).
 */
public class DependInfo extends DependInfoKey {
	private String dependDesc;

	public String getDependDesc() {
		return dependDesc;
	}

	public void setDependDesc(String dependDesc) {
		this.dependDesc = dependDesc;
	}
}
