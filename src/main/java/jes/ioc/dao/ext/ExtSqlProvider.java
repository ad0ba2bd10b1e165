/*
 * Builds SQL text for MyBatis statements. Each method returns a string that MyBatis then parses,
 * binding #{...} placeholders from the method's argument. Most methods pass a base query and the
 * parameter map to JdbcUtil.makeSqlCondition and return its result, while getRoleRelations and
 * selectPwdHisInDays return fixed text. Queries come in list and count pairs whose FROM and WHERE
 * parts match, so a page and its total cover the same rows. The class holds no state.
 */
package jes.ioc.dao.ext;

import java.util.Map;

import jes.ext.entity.RoleMember;
import jes.utils.JdbcUtil;

public class ExtSqlProvider {
	
	public String queryUser(Map<String,String> params){
		// The (1=1) predicate is always true, so the base text alone returns every user.
		// Department and institution names are left-joined and are null where no match exists.
		String sql = "select t.*,t2.depart_name,t3.inst_name,t3.inst_smp_name from jes_user t left join jes_department t2 on t.depart_id=t2.depart_id left join jes_inst t3 on t.inst_id=t3.inst_id where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String getCountByCondition(Map<String, String> params){
		String sql = "select count(*) from jes_user t where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * MyBatis reads roleId and ssId from the RoleMember to fill the two #{} bindings.
	 */
	public String getRoleRelations(RoleMember roleMember){  
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT R.ROLE_NAME,M.MEMBER_TYPE,U.USER_CNAME,U.USER_ID,D.DEPART_NAME,S.SS_NAME ");
        sql.append("FROM jes_auth_role R INNER JOIN jes_role_member M ON R.ROLE_ID=M.ROLE_ID AND R.SS_ID=M.SS_ID AND M.ROLE_ID=#{roleId,jdbcType=VARCHAR} ");
        sql.append(" AND R.SS_ID=#{ssId,jdbcType=VARCHAR} LEFT JOIN jes_user U ON M.ROLE_MEMBER= U.USER_ID ");
        // ROLE_MEMBER is matched against both user and department ids, so each row carries a user
        // name or a department name, depending on which table holds that id.
        sql.append("LEFT JOIN jes_department D ON M.ROLE_MEMBER= D.DEPART_ID  LEFT JOIN jes_sub_system S ON R.SS_ID=S.SS_ID ");
        sql.append("ORDER BY R.ROLE_ID");
        return sql.toString();  
    }

	/**
	 * sub page query
	 * @param params
	 * @return
	 */
	public String querySub(Map<String,String> params){
		String sql = "select * from jes_sub_system ";
		// Unlike most methods here, this base text has no WHERE clause and the call passes false.
		// The cancelable-SQL and socket-server queries use the same pairing.
		return JdbcUtil.makeSqlCondition(params, sql, false);
	}
	
	/**
	 * 获取menu的总条数
	 * @param params
	 * @return
	 */
	public String countMenu(Map<String,String> params){
		String sql = "select count(*) from jes_menu_info t where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * menu page query
	 * @param params
	 * @return
	 */
	public String menuPage(Map<String,String> params){
		// The self-join on parent_id and ss_id fetches the parent menu's name within the same
		// subsystem, and a menu with no parent gets a null parentname. ${condition} is MyBatis raw
		// text substitution, not a bound value.
		String sql = "select t.*,b.menu_name parentname,ss.ss_name from jes_menu_info t left join jes_menu_info b on t.parent_id=b.menu_id and t.ss_id=b.ss_id " +
				"left join jes_sub_system ss on t.ss_id=ss.ss_id where (1=1) ${condition} order by b.ss_id,b.menu_id";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * 审计日志查询
	 * @param params
	 * @return
	 */
	public String selectAuditLogList(Map<String,String> params){
		String sql = "select * from jes_audit_log where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * 审计日志查询分页
	 * @param params
	 * @return
	 */
	public String selectAuditLogCount(Map<String,String> params){
		String sql = "select count(*) from jes_audit_log where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * 查询保存密码
	 * @param params
	 * @return
	 */
	public String selectPwdHisInDays(Map<String,String> params){
		// Returned without makeSqlCondition, so the map must hold expiryTime, userId and password.
		// The strict greater-than keeps only rows whose expiry time is later than the given value.
		String sql = "select * from jes_pwd_his t where t.expiry_time>#{expiryTime,jdbcType=VARCHAR} and t.user_id=#{userId,jdbcType=VARCHAR} and t.password=#{password,jdbcType=VARCHAR} ";
		return sql;
	}
	
	public String billboardPage(Map<String, String> params){
		// The same userId binds three times. It limits bills to that publisher and picks that
		// user's target row, so EXPIRED_FLAG is null when no target row exists.
		String sql = "select b.BILL_ID, b.BILL_BODY, b.BILL_TITLE, b.PUBLISH_TIME, u.USER_CNAME,bbt.EXPIRED_FLAG  "+ 
                    "from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID"+
					" left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR} "+ 
                    "where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition} order by PUBLISH_TIME desc  ";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String billboardPageCount(Map<String, String> params){
		// Must keep billboardPage's joins and filter so the total matches the listed rows.
		String sql = "select count(*) from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID"+
				" left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR} "+
                "where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String messagedPage(Map<String, String> params){
		// The inner query gathers messages the user sent or received and joins jes_user twice to
		// get both names. USER_CCNAME is the receiver's name.
		String sql = "SELECT MM.MSG_BODY, MM.FROM_USER,MM.USER_CNAME,MM.TO_USER,MM.USER_CNAME,MM.USER_CCNAME,MM.SEND_TIME "+
				" FROM("+
				" SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME "+
				" FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition} "+ 
                " ORDER BY MM.BASE_MSG_ID";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String messagedPageCount(Map<String, String> params){
		String sql = "SELECT count(*) " +
				" FROM("+
				" SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME "+
				" FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition} ";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	/**
	 *查询可取消的SQL数据
	 * @param param
	 * @return
	 */
	public String getCancelableSqlData(Map<String, String> param){
		// Newest records come first by CREATE_TIME.
		String sql ="select TID,SS_KEY,EXE_SQL,SQL_DESC,SS_ID,CREATE_TIME,CREATE_USER,START_TIME,END_TIME,HANDLER_HEART,EXEC_STATE,ERROR_MSG,SERVER_NAME,V1,v2,v3 from jes_cancelable_sql ${condition} order by CREATE_TIME desc";
		return  JdbcUtil.makeSqlCondition(param,sql,false);
	}

	public String getCancelableSqlCount(Map<String, String> param){
		String sql ="select count(1) from jes_cancelable_sql ${condition} ";
		return  JdbcUtil.makeSqlCondition(param,sql,false);
	}

	/**
	 *查询扩展数据
	 * @param param
	 * @return
	 */
	public String getExpendVMessage(Map<String, String> param){
		// Ordered by subsystem, then table.
		String sql ="select SS_ID, TABLE_ID, COLUMN_ID, DEPICT from jes_v_desc where (1=1) ${condition} order by SS_ID,TABLE_ID";
		return JdbcUtil.makeSqlCondition(param,sql);
	}

	/**
	 *查询扩展数据记录
	 * @param param
	 * @return
	 */
	public String getExpendVMessageCount(Map<String, String> param){
		String sql ="select count(*) from jes_v_desc where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(param,sql);
	}

	/**
	 * 查询所有的集群服务器
	 * @param param
	 * @return
	 */
	public String getSocketServerList(Map<String, String> param){
		// Most recently changed servers come first.
		String sql ="select SERVER_NAME, SERVER_HOST, SERVER_PORT, CLUSTER_NAME, RUN_STATUS, FREE_TIME, THREAD_COUNT, SERVER_INFO, CHANGE_TIME, CHANGE_USER,COMMAND_ANALYSIS_SERVICE,PROTOCOL_CODEC_FACTORY,V1,V2,V3 from jes_socket_server ${condition} order by CHANGE_TIME desc";
		return JdbcUtil.makeSqlCondition(param,sql,false);
	}


	/**
	 * 查询集群服务器的数量
	 * @param param
	 * @return
	 */
	public String getSocketServerCount(Map<String, String> param){
		String sql ="select count(*) from jes_socket_server ${condition}";
		return JdbcUtil.makeSqlCondition(param,sql,false);
	}

}
