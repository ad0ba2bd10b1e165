package jes.pub.runtime;

/*
 * STAND-IN for the platform's sign-in, an outside system this module does not have. It signs every
 * session in without a password.
 */

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jes.pub.entity.User;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.LoginService;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * A session without a login is signed in as the user named by the request parameter userId, else
 * admin; the user must exist in jes_user. The login is registered with LoginService and bound to
 * the request thread for LoginManager. A login that was forced offline leaves its session, which
 * is then signed in anew.
 */
public class StandInLoginFilter implements Filter {

	private static final String LOGIN_KEY = "jes.login";

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession();
		Login login = (Login) session.getAttribute(LOGIN_KEY);
		if (login != null && !LoginService.isOnline(login.getLoginId())) {
			session.removeAttribute(LOGIN_KEY);
			login = null;
		}
		if (login == null) {
			String userId = request.getParameter("userId");
			if (StringUtil.isEmpty(userId)) {
				userId = "admin";
			}
			List<User> users = JdbcSupportDAO.getJdbcTemplate().query(
					"select u.USER_ID, u.INST_ID, i.PARENT_INST_ID from jes_user u left join jes_inst i on u.INST_ID = i.INST_ID where u.USER_ID = ?",
					new BeanPropertyRowMapper<User>(User.class), userId);
			if (users.isEmpty()) {
				((HttpServletResponse) res).sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown user: " + userId);
				return;
			}
			login = new Login(users.get(0), request.getRemoteAddr());
			session.setAttribute(LOGIN_KEY, login);
			LoginService.register(login);
		}
		LoginManager.setLogin(login);
		try {
			chain.doFilter(req, res);
		} finally {
			LoginManager.setLogin(null);
		}
	}

	@Override
	public void destroy() {
	}
}
