package jes.pub.runtime;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import jes.pub.entity.User;
import jes.subsystem.s.LoginService;
import jes.utils.IdUtil;

/**
 * One signed-in session. Its login id is <code>userId|ip|loginTimeMillis</code>; the login leaves
 * LoginService when the session drops it (sign-out, forced offline, session timeout).
 */
public class Login implements HttpSessionBindingListener {

	private static final String SEPARATOR = "|";

	private final User user;
	private final String loginId;

	public Login(User user, String ip) {
		this.user = user;
		this.loginId = user.getUserId() + SEPARATOR + ip + SEPARATOR + System.currentTimeMillis();
	}

	public User getUser() {
		return user;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getInstId() {
		return user.getInstId();
	}

	/**
	 * A new thread id for this login's online log.
	 */
	public String reInitThreadUuid() {
		return IdUtil.getUUID();
	}

	/**
	 * Splits a login id into user id, IP and login time (milliseconds).
	 */
	public static String[] parseLoginId(String loginId) {
		return loginId.split("\\" + SEPARATOR);
	}

	public static String parseUserIdByLoginId(String loginId) {
		return parseLoginId(loginId)[0];
	}

	@Override
	public void valueBound(HttpSessionBindingEvent event) {
	}

	@Override
	public void valueUnbound(HttpSessionBindingEvent event) {
		LoginService.removeLoginId(loginId);
	}
}
