/*
 * Confirms newly added institutions per subsystem. An institution counts as new for a subsystem
 * when its CREATE_TIME is later than that subsystem's INST_CONFIRM_TIME, or when that time is
 * null, and most queries here share this test. New institutions are copied from vi_jes_new_inst
 * into jes_inst, users choose summary relations for the pending ones, and confirming stamps the
 * current time. Confirming moves that cut-off forward, so relations should be saved before
 * confirming: afterwards the pending queries no longer return institutions created before the
 * stamp. The tree handler shows the saved relations and marks new institutions with a separate
 * icon.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.SummaryTreeNodeMode;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 机构变化确认
 */
@Controller
public class InstChangeConfirmController {
	private static final Logger logger = Logger.getLogger(InstChangeConfirmController.class);
	/**
	 * These strings are returned as the raw response body, "1" for success and "0" for failure.
	 */
	private static final String SUCCESS="1";
	private static final String FAILED="0";
	
	
	/**
	 * The template gets a single flag, bsysAdmin. It is "Y" when the user is listed as an admin of
	 * the BSYS subsystem in jes_ss_admin, or is a real admin, and "N" otherwise.
	 */
	@RequestMapping(value = {"instChangeConfirm.do"}, params = {"f=BSYS.0421"})
  public String InstChangeConfirmPage(ModelMap m){
	
		Map<String,Object> data = new HashMap<String,Object>();
		
		String userId = LoginManager.getUserId();
		String sql ="SELECT COUNT(*) FROM jes_ss_admin WHERE SS_ID ='BSYS' AND USER_ID =?";
		int r = JdbcSupportDAO.getJdbcTemplate().queryForInt(sql, userId);
		if(r > 0 || LoginManager.getLogin().getUser().isRealAdmin()){
			data.put("bsysAdmin", "Y");
		}else{
			data.put("bsysAdmin", "N");
		} 
		
		 m.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/instChangeConfirm.js", data));
		 return "nojsp";
    }
		
	/**
	 * 加载最新增加的机构视图
	 */
	@ResponseBody
	@RequestMapping(value="/newInstList.ajax", params={"f=BSYS.0421"})
   	public List<Map<String,Object>> newInstList(ModelMap m){
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM vi_jes_new_inst");
		return JdbcSupportDAO.getJdbcTemplate().queryForList(buffer.toString());
	
	}
	
	
	/**
	 * 机构管理员可确认增加的应用系统
	 */
	@ResponseBody
	@RequestMapping(value="/newInstbyBusAdminSS.ajax", params={"f=BSYS.0421"})
	public List<Map<String,Object>> busAdminSS(ModelMap m){
		// Cross-joins subsystems with institutions, keeps only subsystems where the current user
		// is a business admin, and counts the institutions created after each subsystem's confirm
		// time. A null confirm time counts every institution. A subsystem with no new institutions
		// has no rows left to group, so it does not appear in the result.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT bsy.SS_ID, bsy.SS_NAME,COUNT(bi.INST_ID) AS NEW_INST_COUNT ")
		.append("FROM jes_sub_system bsy,jes_inst bi ")
		.append("WHERE  SS_SUBJECT <> 'GROUP' AND EXISTS( ")
		.append("SELECT 1  FROM  jes_ss_admin  WHERE SS_ID = bsy.SS_ID AND USER_ID =? AND BUS_ADMIN = 'Y' )")
		.append(" AND (bi.CREATE_TIME>bsy.INST_CONFIRM_TIME OR bsy.INST_CONFIRM_TIME IS NULL)")
		.append(" GROUP BY bsy.SS_ID,bsy.SS_NAME");
		return JdbcSupportDAO.getJdbcTemplate().queryForList(buffer.toString(), LoginManager.getUserId());
		
	}
	
	
	@ResponseBody
	@RequestMapping(value="/getInst.ajax", params={"f=BSYS.0421"})
   	public List<Map<String, Object>> getInst(){
		String sql = "SELECT INST_ID,INST_NAME FROM jes_inst";
		List<Map<String, Object>> data = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		return data;
	}
	
	
	
	/**
	 *  选中一个应用系统，然后根据应用系统获取待确认的机构列表
	 */
	@ResponseBody
	@RequestMapping(value="/instListBySSid.ajax", params={"f=BSYS.0421"})
	public List<Map<String, Object>> getCheckReportsOfInst(@RequestParam Map<String, String> params)
	{
		// If ssId is missing it binds as null. SS_ID=NULL matches no row, so EXISTS is false and
		// the list comes back empty.
		String ssId = params.get("ssId");
		
		// The cut-off test here is strict (<). The relation search below uses <=, so an
		// institution created at exactly the confirm time appears there but not here.
		String sql = "SELECT INST_ID,INST_NAME,PARENT_INST_ID FROM jes_inst bi WHERE EXISTS  "
						+" (SELECT 1 FROM jes_sub_system WHERE (INST_CONFIRM_TIME < bi.CREATE_TIME "
									+ "OR INST_CONFIRM_TIME IS NULL )AND SS_ID=?)";
		
		List<Map<String, Object>> mapList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,ssId);

		return mapList;
	}

	
	
	
	/**
	 * 把vi_jes_new_inst中的机构insert到jes_inst中
	 */
	@ResponseBody
	@RequestMapping(value="/insertNewInst.ajax", params={"f=BSYS.0421"})
	public String insertNewInst(){
		// One INSERT ... SELECT copies every row of the view in a single statement. Any exception
		// is caught and FAILED is returned; the message is logged only when the info level is
		// enabled.
		String insertSql = "INSERT INTO jes_inst(INST_ID,INST_NAME,PARENT_INST_ID) "
								+"SELECT INST_ID,INST_NAME,PARENT_INST_ID FROM vi_jes_new_inst";
		
		try {
			JdbcSupportDAO.getJdbcTemplate().execute(insertSql);
		} catch (Exception e) {
			if(logger.isInfoEnabled()){
				logger.error("insertNewInst() - errorMessage:" + e.getMessage());
			}
			return FAILED;
		}

		return SUCCESS;
	}
	
	/**
	 * 验证确认操作     update INST_CONFIRM_TIME字段
	 */
	@ResponseBody
	@RequestMapping(value="/vrifyInsets.ajax", params={"f=BSYS.0421"})
	public String ConfirmInsts(@RequestParam("ssId") String ssId){
		// Sets the confirm time to now for one subsystem. From then on, only institutions created
		// after this moment count as new for it.
		String updataSql = "UPDATE jes_sub_system SET INST_CONFIRM_TIME=? WHERE SS_ID=?";
		try {
			JdbcSupportDAO.getJdbcTemplate().update(updataSql,DateUtil.getNowTime(),ssId);
		} catch (Exception e) {
			if(logger.isInfoEnabled()){
				logger.error("vrifyInsets() - errorMessage:" + e.getMessage());
			}
			return FAILED;
		} 
		
		return SUCCESS;
	}
	
	/**
	 * 查询待确认机构在应用系统各汇总类型下尚未建立的汇总关系
	 */
	@ResponseBody
	@RequestMapping(value="/relationSearch.ajax", params={"f=BSYS.0421"})
	public List<Map<String,Object>> searchRelation(@RequestParam("ssId") String ssId){
		// Pairs each summary type of the subsystem with each pending institution, then drops the
		// pairs where a relation already names that institution as subordinate under that type.
		// ssId is bound twice: first for the pending test, then for the summary-type filter.
		String sql ="SELECT INST_ID, INST_NAME,PARENT_INST_ID, SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME FROM ("
				+" SELECT INST_ID, INST_NAME,PARENT_INST_ID, SUMMARY_TYPE_ID,SUMMARY_TYPE_NAME FROM "
				+"jes_INST_SUMMARY_TYPES, ("
				+" SELECT INST_ID, INST_NAME,PARENT_INST_ID FROM jes_inst bi WHERE "
				+"EXISTS (SELECT 1 FROM jes_sub_system WHERE (INST_CONFIRM_TIME <= bi.CREATE_TIME "
				+"OR INST_CONFIRM_TIME IS NULL) AND SS_ID=?)) where SS_ID =?) t WHERE NOT EXISTS "
				+"(SELECT a.SUMMARY_TYPE_ID FROM jes_INST_SUMMARY_RELA  a WHERE a.SUMMARY_TYPE_ID=t.SUMMARY_TYPE_ID "
				+"AND a.SUBORDINATE_INST_ID =t.INST_ID)";
		
		List<Map<String,Object>> data = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,ssId,ssId);
		
		// TEXT is the display label. String.valueOf turns a null id or name into the text "null".
		for (Map<String,Object> map : data) {
			map.put("TEXT", StringUtil.idNameText(String.valueOf(map.get("SUMMARY_TYPE_ID")),
					String.valueOf(map.get("SUMMARY_TYPE_NAME"))));
		}
		return  data;
	}
	
	/**
	 * 保存用户选择的汇总关系
	 */
	@ResponseBody
	@RequestMapping(value="/addNewInst.ajax", params={"f=BSYS.0421"})
	public String addNewInst(@RequestParam("summaryTypeId") String[] summaryTypeId,
			@RequestParam("subInstId") String[] subInstId,
			@RequestParam("parentId") String[] parentId){
		String sql ="";
		// 有一条未添加就不报成功，其余的照常添加
		String result = "success";
		for (int i = 0; i < summaryTypeId.length; i++) {			
			if(StringUtil.isEmpty(parentId[i])){
				logger.error("新增机构"+subInstId[i]+"没有指定父节点，添加汇总关系失败，请先指定父节点。" );
				result = "failure";
				continue;
			}
			// A relation under ROOT stores null CALC_FLAG and OPERATOR_FLAG, while any other
			// parent stores 'Y' and '+'. The tree builder reads these flags only for non-ROOT
			// parents.
			if("ROOT".equals(parentId[i])){
				sql =  "INSERT INTO jes_inst_summary_rela (SUMMARY_TYPE_ID,SUPERIOR_INST_ID,SUBORDINATE_INST_ID,CALC_FLAG,OPERATOR_FLAG) VALUES (?,?,?,null,null)";
			}else{
				sql = "INSERT INTO jes_inst_summary_rela (SUMMARY_TYPE_ID,SUPERIOR_INST_ID,SUBORDINATE_INST_ID,CALC_FLAG,OPERATOR_FLAG) VALUES (?,?,?,'Y','+')";
			}
			
			try {
				JdbcSupportDAO.getJdbcTemplate().update(sql, summaryTypeId[i],parentId[i],subInstId[i]);
			} catch (Exception e) {
				logger.error("新增机构"+subInstId[i]+"添加汇总关系失败，请手动添加。"+"错误信息："+e.getMessage());
				result = "failure";
				continue;
			}
			
		}
		return result;
	}
	
	
	
	
	
	/**
	 * Builds the summary tree for one summary type. Each relation row is joined to its
	 * subordinate's name and to a NEWADDFLAG, computed by comparing creation time with the given
	 * subsystem's confirm time. When the confirm time is null the CASE condition is not true, so
	 * the flag is 'N'.
	 */
	@RequestMapping(value = { "getTreeNodes.ajax" }, params = { "f=BSYS.0205" })
	@ResponseBody
	public TreeModel getTestTreeNodes(@RequestParam("summaryTypeId") String summaryTypeId,@RequestParam("ssId") String ssId) {
		
		
		
		String sql = "SELECT a.*,b.INST_NAME,c.NEWADDFLAG FROM jes_inst_summary_rela a,"
						+ "jes_inst b,(select INST_ID,case when create_time>inst_confirm_time then 'Y' else 'N' END AS NEWADDFLAG from "
						+ "(select a.INST_ID,a.create_time,b.inst_confirm_time from (select CREATE_TIME,INST_ID from jes_inst) a, "
						+ "(select INST_CONFIRM_TIME fROM jes_sub_system WHERE SS_ID=?) b )) c "
						+ "WHERE a.SUBORDINATE_INST_ID=c.INST_ID AND b.INST_ID=a.SUBORDINATE_INST_ID AND SUMMARY_TYPE_ID=?";
		List<Map<String,Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,ssId,summaryTypeId);
		TreeModel tree = new TreeModel();
		for (Map<String,Object> map : dataList) {
			String superiorInstId = map.get("SUPERIOR_INST_ID").toString();//上级机构
			String subordinateInstId = map.get("SUBORDINATE_INST_ID").toString();//下级机构
			// ROOT appears only as a superior, never as a real node, so a row whose subordinate is
			// ROOT is skipped.
			if("ROOT".equals(subordinateInstId)){
				continue;
			}
			
			SummaryTreeNodeMode node = new SummaryTreeNodeMode();
			node.setId(subordinateInstId);
			node.setOwnId(subordinateInstId);
			node.setText("[" + subordinateInstId + "]" + map.get("INST_NAME"));
			if("Y".equals(map.get("NEWADDFLAG").toString())){
				node.setIconCls("icon-newbranch-bank");
			}else{
				node.setIconCls("star-full-icon");
			}
			// Only relations under a real parent carry calc and operator flags, matching the nulls
			// addNewInst stores for ROOT-level rows.
			if(!"ROOT".equals(superiorInstId)){
				node.setCalcFlag(map.get("CALC_FLAG").toString());
				node.setOperatorFlag(map.get("OPERATOR_FLAG").toString());
			}
			// A ROOT superior makes the node top level, added with a null parent. Any other
			// superior id becomes the node's parent.
			if("ROOT".equals(superiorInstId)){
				tree.addNode(node, null);
			}else{
				tree.addNode(node, superiorInstId);
			}
			
			
		}
		return tree;
	}	
	
	
	

}
