package jes.pub.entity;

/**
 * A page button (JES_BUTTON), handed to page scripts as an Ext button config.
 */
public class Button {

	private String buttonKey;
	private String buttonName;
	private String iconCls;

	public void setButtonKey(String buttonKey) {
		this.buttonKey = buttonKey;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	/**
	 * The JavaScript object literal of this button's Ext config, e.g.
	 * <code>{id:'djobReg_DelButton',text:'删除',iconCls:''}</code>.
	 */
	public String getExtJsSimpleScript() {
		return "{id:'" + buttonKey.replace('.', '_') + "',text:'" + buttonName + "',iconCls:'"
				+ (iconCls == null ? "" : iconCls) + "'}";
	}
}
