package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.dao.AuditLogMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The audit log (jes_audit_log), queried by the f.&lt;column&gt;:&lt;op&gt; parameters of the page.
 */
@Service
public class AuditLogService {
	private static final String FROM = "f.oper_date_time:ge";
	private static final String TO = "f.oper_date_time:lt";

	@Autowired
	private AuditLogMapper auditLogMapper;

	/**
	 * Limits the query to today when the page gives no operation time bounds.
	 */
	public void getCurreDate(HashMap<String, String> params) {
		if (StringUtil.isEmpty(params.get(FROM)) && StringUtil.isEmpty(params.get(TO))) {
			params.put(FROM, DateUtil.getToday());
			params.put(TO, DateUtil.getNextOffsetDay(1, DateUtil.getToday()));
		}
	}

	public List<Map<String, Object>> getAuditLogList(int start, int limit, HashMap<String, String> params) {
		return auditLogMapper.selectAuditLogList(new RowBounds(start, limit), params);
	}

	public int getAuditLogCount(HashMap<String, String> params) {
		return auditLogMapper.selectAuditLogCount(params);
	}
}
