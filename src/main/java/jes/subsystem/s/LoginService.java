package jes.subsystem.s;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

/**
 * The logins of this node, kept in memory, and in jes_login_reg too when the config
 * BSYS_LOGIN_INDB is Y.
 */
public class LoginService {

	private static final Set<String> LOGIN_IDS = ConcurrentHashMap.newKeySet();

	private static boolean isLoginInDb() {
		return StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"));
	}

	public static void register(Login login) {
		String loginId = login.getLoginId();
		LOGIN_IDS.add(loginId);
		if (isLoginInDb()) {
			String[] parts = Login.parseLoginId(loginId);
			JdbcSupportDAO.getJdbcTemplate().update(
					"insert into jes_login_reg (LOGIN_ID, USER_ID, LOGIN_IP, LOGIN_TIME) values (?, ?, ?, ?)",
					loginId, parts[0], parts[1],
					DateUtil.formatDateTime(new Date(Long.parseLong(parts[2])), DateUtil.TIME_PATTERN));
		}
	}

	public static HashSet<String> getAllLoginId() {
		return new HashSet<String>(LOGIN_IDS);
	}

	/**
	 * Forces a login offline: its session loses the login at its next request.
	 */
	public static void removeLoginId(String loginId) {
		LOGIN_IDS.remove(loginId);
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_login_reg where LOGIN_ID = ?", loginId);
	}

	/**
	 * Whether a login was not forced offline: its jes_login_reg row when BSYS_LOGIN_INDB is Y,
	 * else the memory.
	 */
	public static boolean isOnline(String loginId) {
		if (isLoginInDb()) {
			return JdbcSupportDAO.getJdbcTemplate().queryForInt(
					"select count(*) from jes_login_reg where LOGIN_ID = ?", loginId) > 0;
		}
		return LOGIN_IDS.contains(loginId);
	}
}
