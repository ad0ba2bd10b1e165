/*
 * Lists and manages logged-in users, either through database-backed login records or through the
 * in-memory login id set of LoginService, chosen by the BSYS_LOGIN_INDB setting. In memory mode,
 * login ids are parsed into user id, IP and login time; user rows are fetched by native query and
 * joined back, giving one row per login. The controller also serves the department list, an
 * institution tree limited to the caller's own subtree for non-administrators, user name search,
 * and forced logout of one or several login ids.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.LoginRegService;
import jes.pub.entity.User;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.LoginService;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 获取在线用户列表
 */
@Controller
public class LoginRegController {
	
	@Autowired
	private LoginRegService loginRegService;
	
	@Autowired
	private InstTreeService instTreeService;
	
	/**
	 * 在线用户查询
	 * @param m
	 * @return 
	 * String
	 */
	@RequestMapping(value = "userOnline.do",params = "f=BSYS.0408")
	public String onlineManager(ModelMap m) {
		m.put("", "");
		String js = TextTemplateUtil.mergingByClassPath("vm/ext/loginReg.js", m);
		m.put("content", js);
		return "nojsp";
	}
	
	/**
	 * 获取在线用户
	 * @param start
	 * @param limit
	 * @param paramMap
	 * @return 
	 * HashMap<String,Object>
	 */
	@ResponseBody
	@RequestMapping(value = "getOnlineUser.ajax" ,params = "f=BSYS.0408.getOnlineUser")
	public HashMap<String,Object> getOnlineUser(@RequestParam("start") int start ,@RequestParam("limit") int limit ,@RequestParam Map<String, String> paramMap){
		HashMap<String,Object> result = new HashMap<String,Object>();
		int totalCount = -1;
		List<?> loginRegList = null;
		//判断登录用户信息是否放在数据表中
		if(StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))){
			loginRegList = loginRegService.getOnlineUser(start ,limit,paramMap);
			totalCount = loginRegService.getOnlineUserCount(paramMap);
			result.put("loginRegs",loginRegList);
		}else{
			// 查询条件为空,赋值在线用户数量到 Map
			if ((null == paramMap.get("f.u.USER_CNAME:like")
					&& (null == paramMap.get("f.d.DEPART_ID:eq")) && (null == paramMap
					.get("f.inst.INST_ID:eq")))
					|| ((StringUtil.isEmpty(paramMap.get("f.u.USER_CNAME:like")))
							&& (StringUtil.isEmpty(paramMap.get("f.d.DEPART_ID:eq"))) && (StringUtil.isEmpty(paramMap
							.get("f.inst.INST_ID:eq"))))) {
				loginRegList = getListLoginByLoginId(start, limit, paramMap);
				
			} else {
				//按查询条件检索在线用户
				List<Map<String, String>> onlineUserLists = loginRegService.getOnlineUserNativeQuery(start,limit,paramMap);
				HashMap<String, Map<String,String>> userMap = new HashMap<String, Map<String,String>>();
				for(Map<String,String> onlineUserMap:onlineUserLists){
					userMap.put(onlineUserMap.get("USER_ID") , onlineUserMap);
				}
				loginRegList = getLoginReg(LoginService.getAllLoginId(), userMap);
			}
			// In the unfiltered case, paramMap now also holds the "loginIds" clause written by
			// getListLoginByLoginId, so the count sees it too.
			totalCount = loginRegService.getOnlineUserNativeCount(paramMap);
			result.put("loginRegs",loginRegList);
		}
		result.put("loginRegCount", totalCount);
		return result;
	}
	
	/**
	 * 获取部门数据
	 * @return 
	 * HashMap<String,Object>
	 */
	@RequestMapping(value="listDepart.ajax" ,params = "f=BSYS.0408.listDepart")
	@ResponseBody
	public HashMap<String,Object> listDepart(){
		HashMap<String,Object> result = new HashMap<String,Object>();
		// Every department is returned, unfiltered, as DEPART_ID and DEPART_NAME rows.
		result.put("listDepart", JdbcSupportDAO.getJdbcTemplate().queryForList("select DEPART_ID, DEPART_NAME from jes_department"));
		return result;
	}
	
	/**
	 * 获取机构树结构
	 * @return 
	 * TreeModel
	 */
	@RequestMapping(value="getInstsTree.ajax",params = "f=BSYS.0408.getInstsTree")
	@ResponseBody
	public TreeModel allTree() {
		User user = LoginManager.getLogin().getUser();
		// Users who are neither headquarters nor real administrators get only the tree below their
		// own institution.
		if(!user.isHeadquarter() && !user.isRealAdmin()){ // 不是总管理员
			return instTreeService.makeLowerInstTree(user.getInstId());
		}else{ // 是总管理员
			return instTreeService.makeInstTree();
		}
	}
	
	/**
	 * 用户列表检索
	 * @param userCname
	 * @return 
	 * List<Map<String,String>>
	 */
	@ResponseBody
	@RequestMapping(value="searchUsers.ajax" ,params = "f=BSYS.0408.searchUsers")
	public List<Map<String, String>> searchUsers(@RequestParam("query") String userCname){
		// A blank query returns null instead of searching.
		if (StringUtil.isBlank(userCname)) {
			return null;
		}

		return loginRegService.searchUsers(userCname);
	}
	
	/**
	 * 强制用户下线
	 * @param loginId
	 * @return 
	 * String
	 */
	@ResponseBody
	@RequestMapping(value = "offline.ajax" ,params = "f=BSYS.0408.offline")
	public String offLine(@RequestParam("loginId") String loginId){
		int resolverCount = 0;
		// In database mode, success depends on the number of rows the service reports; in memory
		// mode, removal is always reported as success.
		if(StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))){
			resolverCount = loginRegService.offLine(loginId);
		}else{
			LoginService.removeLoginId(loginId);
			resolverCount = 1;
		}
		return StringUtil.jsonFromObject(resolverCount>0?true:false);
	}
	
	/**
	 * 批量强制用户下线
	 * @param loginIds
	 * @return 
	 * String
	 */
	@ResponseBody
	@RequestMapping(value = "offlineMult.ajax" ,params = "f=BSYS.0408.offlineMult")
	public String offlineMult(@RequestParam("loginIds") String loginIds){
		int resolverCount = 0;
		if(StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))){
			StringBuffer buf=new StringBuffer();
			buf.append("''");//防止集合为空
			String[] usersplies=loginIds.split(",");
			for(String user:usersplies){
				buf.append(",'");
				// Example: "a,b'c" becomes "'','a','b''c'"; single quotes are doubled so each id
				// stays one SQL literal.
				buf.append(user.replace("'", "''"));
				buf.append("'");
			}
			resolverCount = loginRegService.offlineMult(buf.toString());
		}else{
			String[] loginIdArray = loginIds.split(",");
			for(String loginId:loginIdArray){
				LoginService.removeLoginId(loginId);
			}
			resolverCount = 1;
		}
		// Memory mode always reports "success"; database mode reports "failure" when no row was
		// affected.
		return StringUtil.jsonFromObject(resolverCount>0?"success":"failure");
	}

	/**
	 * 将某些在线用户加入rSet 针对非数据库方式
	 * 
	 * @param start
	 * @param limit
	 */
	public List<Object> getListLoginByLoginId(int start, int limit,Map<String, String> paramMap) {
		// 通过loginId获取userId
		HashSet<String> loginIds = LoginService.getAllLoginId();
		// Example: users a and b give "u.user_id in ('','a','b')".
		String userSqlTemp = "u.user_id in (''";
		StringBuffer buf = new StringBuffer();
		int sqlLength = 0;
		for (String loginId : loginIds) {
			sqlLength++;
			// 每满990个用户ID另起一个in子句
			if (sqlLength == 990) {
				buf.append(userSqlTemp + ") ");
				userSqlTemp = " or u.user_id in (''";
				sqlLength = 0;
			}
			String userId = Login.parseUserIdByLoginId(loginId);
			userSqlTemp += ",'" + userId + "'";
		}
		buf.append(userSqlTemp);
		buf.append(")");
		// The clause is passed to the service query through paramMap under "loginIds", which also
		// changes the caller's map.
		paramMap.put("loginIds", buf.toString());
		List<Map<String, String>> onlineUserLists = loginRegService.getOnlineUserNative(start,limit,paramMap);
		HashMap<String, Map<String,String>> userMap = new HashMap<String, Map<String,String>>();
		for(Map<String,String> onlineUserMap:onlineUserLists){
			userMap.put(onlineUserMap.get("USER_ID") , onlineUserMap);
		}
		return getLoginReg(loginIds, userMap);
	}
	
	
	/**
	 * 将某些在线用户加入rSet 针对非数据库方式的封装
	 * @param loginIds
	 * @param userMap
	 * @return 
	 * List<Object>
	 */
	public List<Object> getLoginReg(HashSet<String> loginIds, HashMap<String, Map<String,String>> userMap){
		List<Object> onlineUsers = new ArrayList<Object>();
		for (String loginId : loginIds) {
			// 解析登录ID
			String[] loginIdParts = Login.parseLoginId(loginId);
			// Index 0 of the parsed login id is the user id, 1 the IP and 2 the login time in
			// milliseconds.
			Map<String, String> onlineUser = userMap.get(loginIdParts[0]);
			if (onlineUser != null) {
				// Copying keeps one login's LOGIN_ID, time and IP from overwriting the shared row
				// of another login by the same user.
				onlineUser = new HashMap<String, String>(onlineUser); // one row per login of the user
				onlineUser.put("LOGIN_ID", loginId);
				// Example: "1700000000000" is formatted as a "yyyy-MM-dd HH:mm:ss" timestamp; a
				// non-numeric part throws NumberFormatException.
				onlineUser.put("LOGIN_TIME", DateUtil.formatDateTime(new Date(Long.parseLong(loginIdParts[2])),"yyyy-MM-dd HH:mm:ss"));
				onlineUser.put("LOGIN_IP", loginIdParts[1]);
				onlineUsers.add(onlineUser);
			}
		}
		return onlineUsers;
	}
}
