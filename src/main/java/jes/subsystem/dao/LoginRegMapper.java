package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.utils.JdbcUtil;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * Online users. The rows carry USER_ID, USER_CNAME, DEPART_NAME and INST_NAME (aliases u, d, inst
 * for the f.&lt;column&gt;:&lt;op&gt; conditions), those of jes_login_reg also LOGIN_ID, LOGIN_IP
 * and LOGIN_TIME.
 */
public interface LoginRegMapper {

	/** The logins registered in jes_login_reg. */
	@SelectProvider(type = Provider.class, method = "onlineUser")
	List<Map<String, String>> getOnlineUser(RowBounds rowBounds, Map<String, String> params);

	@SelectProvider(type = Provider.class, method = "onlineUserCount")
	int getOnlineUserCount(Map<String, String> params);

	/** The users matching the conditions; params' loginIds, if given, is a SQL condition that limits them further. */
	@SelectProvider(type = Provider.class, method = "user")
	List<Map<String, String>> getOnlineUserNative(RowBounds rowBounds, Map<String, String> params);

	@SelectProvider(type = Provider.class, method = "userCount")
	int getOnlineUserNativeCount(Map<String, String> params);

	@SelectProvider(type = Provider.class, method = "user")
	List<Map<String, String>> getOnlineUserNativeQuery(RowBounds rowBounds, Map<String, String> params);

	@Delete("delete from jes_login_reg where LOGIN_ID = #{loginId,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(String loginId);

	/** ids: a list of quoted login ids, as it goes into SQL IN ( ). */
	@Delete("delete from jes_login_reg where LOGIN_ID in (${ids})")
	int deleteByIds(@Param("ids") String ids);

	/** The users whose id or name is like text. */
	@Select("select USER_ID, USER_CNAME, MOBILE from jes_user where USER_ID like #{text,jdbcType=VARCHAR} or USER_CNAME like #{text,jdbcType=VARCHAR} order by USER_ID")
	List<Map<String, String>> searchUsers(String text);

	class Provider {

		private static final String JOIN = " left join jes_department d on u.DEPART_ID = d.DEPART_ID"
				+ " left join jes_inst inst on u.INST_ID = inst.INST_ID";

		private static final String LOGIN_FROM = " from jes_login_reg l inner join jes_user u on l.USER_ID = u.USER_ID" + JOIN;

		public String onlineUser(Map<String, String> params) {
			return JdbcUtil.makeSqlCondition(params, "select l.LOGIN_ID, l.LOGIN_IP, l.LOGIN_TIME, u.USER_ID, u.USER_CNAME,"
					+ " d.DEPART_NAME, inst.INST_NAME" + LOGIN_FROM + " where (1=1) ${condition} order by l.LOGIN_TIME desc");
		}

		public String onlineUserCount(Map<String, String> params) {
			return JdbcUtil.makeSqlCondition(params, "select count(*)" + LOGIN_FROM + " where (1=1)");
		}

		public String user(Map<String, String> params) {
			return JdbcUtil.makeSqlCondition(params, "select u.USER_ID, u.USER_CNAME, d.DEPART_NAME, inst.INST_NAME"
					+ userFrom(params) + " ${condition} order by u.USER_ID");
		}

		public String userCount(Map<String, String> params) {
			return JdbcUtil.makeSqlCondition(params, "select count(*)" + userFrom(params));
		}

		private String userFrom(Map<String, String> params) {
			String loginIds = params.get("loginIds");
			return " from jes_user u" + JOIN + " where (1=1)" + (loginIds == null ? "" : " and (" + loginIds + ")");
		}
	}
}
