/*
 * Serves the audit log screen: a script page, a paged JSON list, and an Excel export of
 * jes_audit_log joined to jes_user. Subsystem scope comes from ssId. BSYS sees every subsystem
 * through the __ALL__ sentinel, and any other subsystem is fixed to its own id. Both the list and
 * the export pass the request parameters to AuditLogService.getCurreDate before querying. Both
 * read the subsystem restriction from the f.l.ss_id:eq parameter, which the export turns into SQL
 * with JdbcUtil.makeSqlCondition.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.AuditLog;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AuditLogController {

	/**
	 * Request parameter key for the subsystem filter. The list removes it for ALL, and the export
	 * fills it from ssId.
	 */
	private static final String SS_ID_FILTER_KEY = "f.l.ss_id:eq";
	/**
	 * Sentinel ssId meaning no subsystem restriction. It reaches the page template only when the
	 * caller is BSYS.
	 */
	private static final String ALL = "__ALL__";

	@Autowired
	private AuditLogService auditLogService;

	@Autowired
	private ExcelExportService excelExportService;

	@RequestMapping(value = "auditLog.do", method = RequestMethod.GET, params = "f=*.0406")
	public String ViewPage(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// BSYS becomes ALL and keeps the subsystem selector visible. Any other id passes through
		// unchanged and hides the selector.
		params.put("ssId", "BSYS".equals(ssId) ? ALL : ssId);
		params.put("hiddenSs", !"BSYS".equals(ssId)); // 隐藏子系统选择框
														// 除开BSYS的子系统
		modelMap.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/auditLog.js",
						params));
		return "nojsp";
	}

	@RequestMapping(value = "getAuditLogList.ajax", params = "f=*.0406")
	@ResponseBody
	public HashMap<String, Object> indexList(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam HashMap<String, String> requestMap) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// 如果选区全部子系统你,那么要忽略前台发送过来的f.l.ss_id:eq字段
		if (ALL.equals(requestMap.get(SS_ID_FILTER_KEY))) {
			requestMap.remove(SS_ID_FILTER_KEY);
		}

		// The same requestMap feeds both the page query and the count, so auditLogCount matches
		// the filter applied to auditLogList. Because it is bound from the whole request, it also
		// contains start and limit.
		auditLogService.getCurreDate(requestMap);
		List<Map<String, Object>> auditLogList = auditLogService.getAuditLogList(start, limit, requestMap);
		int auditLogCount = auditLogService.getAuditLogCount(requestMap);
		map.put("auditLogList", auditLogList);
		map.put("auditLogCount", auditLogCount);
		return map;
	}

	@RequestMapping(value = "exportAuditLogExcel.do", params = "f=*.0406")
	public void exportAuditLogExcel(@ModelAttribute AuditLog auditLog,
			HttpServletResponse response,
			@RequestParam HashMap<String, String> requestMap) {
		// Column aliases are localized captions that fall back to the Chinese defaults, so the
		// Excel headers follow the message bundle. The where (1=1) clause gives makeSqlCondition
		// an existing WHERE to extend with the request filters.
		final String sql = "select ss_id as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.zxt",null,"子系统",null) + ","
				+ "oper_type as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czlx",null,"操作类型",null) + ","
				+ "oper_object as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czdx",null,"操作对象",null) + ","
				+ "oper_object_key as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czdxzj",null,"操作对象的主键",null) + ","
				+ "oper_content as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.xgxj",null,"修改新旧数据对照查看",null) + ","
				+ "oper_user as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czy",null,"操作员",null) + ","
				+ "oper_date_time as " + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czsj",null,"操作时间",null) + " from " 
				+ " jes_audit_log l LEFT JOIN  jes_user u ON u.user_id=l.oper_user where (1=1)";
		
		auditLogService.getCurreDate(requestMap);
		// Unlike the list, the export takes its subsystem from ssId and copies it into the filter
		// key unless it is ALL, so a BSYS export covers every subsystem.
		if (!ALL.equals(requestMap.get("ssId"))) {
			requestMap.put(SS_ID_FILTER_KEY, requestMap.get("ssId"));
		}

		String conditionSql = JdbcUtil.makeSqlCondition(requestMap, sql);
		// The download name is today's date, an underscore, and the localized 操作日志 caption.
		StringBuffer fileName = new StringBuffer().append(DateUtil.getToday() + "_"+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czrz",null,"操作日志",null));
		excelExportService.export(conditionSql, response, fileName.toString());
	}
}
