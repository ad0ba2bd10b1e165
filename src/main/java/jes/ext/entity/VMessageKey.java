/*
 * Plain key bean naming one column by sub-system, table and column id; VMessage extends it with
 * the description text, so these three fields pick the description.
 */
package jes.ext.entity;

/**
 * Key of a column description (table jes_v_desc).
 */
public class VMessageKey {
	private String ssId;
	private String tableId;
	private String columnId;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
}
