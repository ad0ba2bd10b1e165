package jes.pub.runtime;

/**
 * The login of the request the current thread serves (bound by the sign-in filter).
 */
public class LoginManager {

	private static final ThreadLocal<Login> LOGIN = new ThreadLocal<Login>();

	public static Login getLogin() {
		return LOGIN.get();
	}

	/**
	 * The signed-in user's id, null outside a request.
	 */
	public static String getUserId() {
		Login login = LOGIN.get();
		return login == null ? null : login.getUser().getUserId();
	}

	public static void setLogin(Login login) {
		if (login == null) {
			LOGIN.remove();
		} else {
			LOGIN.set(login);
		}
	}
}
