/*
 * Both queries take the same params map, so a count matches a page of the list; ExtSqlProvider
 * builds both SQL texts.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.ext.ExtSqlProvider;

import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * jes_audit_log, filtered by the f.&lt;column&gt;:&lt;op&gt; parameters (ExtSqlProvider).
 */
public interface AuditLogMapper {

	/**
	 * RowBounds picks the page, and each row comes back as a column-to-value map.
	 */
	@SelectProvider(type = ExtSqlProvider.class, method = "selectAuditLogList")
	List<Map<String, Object>> selectAuditLogList(RowBounds bounds, Map<String, String> params);

	@SelectProvider(type = ExtSqlProvider.class, method = "selectAuditLogCount")
	int selectAuditLogCount(Map<String, String> params);
}
