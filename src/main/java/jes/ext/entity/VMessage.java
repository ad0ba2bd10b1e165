package jes.ext.entity;

/**
 * A column description (table jes_v_desc): its key and the description text.
 */
public class VMessage extends VMessageKey {
	private String depict;

	public String getDepict() {
		return depict;
	}

	public void setDepict(String depict) {
		this.depict = depict;
	}
}
