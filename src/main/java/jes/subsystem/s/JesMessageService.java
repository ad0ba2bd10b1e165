package jes.subsystem.s;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.stereotype.Service;

/**
 * Messages between the users (jes_message).
 */
@Service
public class JesMessageService {
	/** The user the messages of the platform itself come from. */
	private static final String SYSTEM_USER = "admin";

	/**
	 * Sends a message of the platform to a user, in the given sub-system. It opens a thread of its
	 * own: its BASE_MSG_ID is its MSG_ID.
	 */
	public int sendMessage(String userId, String message, String ssId) {
		String msgId = StringUtil.getUUID();
		return JdbcSupportDAO.getJdbcTemplate().update(
				"insert into jes_message (MSG_ID, BASE_MSG_ID, SS_ID, FROM_USER, TO_USER, MSG_BODY, SEND_TIME) values (?,?,?,?,?,?,?)",
				msgId, msgId, ssId, SYSTEM_USER, userId, message, DateUtil.getNowTime());
	}
}
