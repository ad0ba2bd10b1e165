package jes.pub.entity;

import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

/**
 * A SQL handed to CancelableSqlExecutor: the key of the sub-system function that asks for it, what
 * it does, the statement and the sub-system. It gets its own TID, by which it can be cancelled.
 */
public class CancelableSql extends JesCancelableSql {

	/**
	 * Made on the request thread, so the signed-in user is taken as its creator here; the SQL
	 * itself may run on another thread.
	 */
	public CancelableSql(String ssKey, String sqlDesc, String exeSql, String ssId) {
		setTid(StringUtil.getUUID());
		setSsKey(ssKey);
		setSqlDesc(sqlDesc);
		setExeSql(exeSql);
		setSsId(ssId);
		setCreateUser(LoginManager.getUserId());
		setCreateTime(DateUtil.getNowTime());
	}
}
