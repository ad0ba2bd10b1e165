/*
 * Manages the BSYS subsystem's saved file paths, which are rows of jes_favorite where object_type
 * FILE_PATH marks an ordinary saved path and DEFAULT_PATH marks the default one. New paths are
 * inserted through the favorite mapper under the logged-in user. Listing, default switching,
 * deletion and default lookup run plain SQL through the shared JdbcTemplate. A default row also
 * carries the suffix _(已设置为默认路径) on its OBJECT_ID, which saveScFilePathByDefault both adds and
 * strips. Database errors are logged and returned as null, an empty string or a Chinese status
 * message rather than thrown.
 */
package jes.ioc.s.ext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Favorite;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FavoriteMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class SystemlogService {
	private static final Logger logger = Logger
			.getLogger(SystemlogService.class);
	@Autowired
	private FavoriteMapper favoriteMapper;

	/**
	 * Lists both ordinary and default BSYS paths. FULL_PATH is OBJECT_ID, a space, then
	 * OBJECT_VALUE: id "docs" with value "/data/docs" gives "docs /data/docs". Callers get null,
	 * not an empty list, when nothing matches or the query fails.
	 */
	public List<Map<String, Object>> getScFilePath() {
		String sql = "select  OBJECT_ID,OBJECT_VALUE,concat(OBJECT_ID,concat(' ',OBJECT_VALUE)) AS FULL_PATH from jes_favorite where SS_ID=? and (object_type='FILE_PATH' or object_type='DEFAULT_PATH')";
		try {
			List<Map<String, Object>> result = JdbcSupportDAO
					.getJdbcTemplate().queryForList(sql,
							new Object[] { "BSYS" });
			if (result == null || result.size() <= 0) {
				return null;
			}
			return result;
		} catch (EmptyResultDataAccessException e) {
			return null;
		} catch (Exception e) {
			logger.error(sql + "sql执行错误", e);
			return null;
		}
	}

	/**
	 * objectId must be non-null because it is trimmed. The new row is an ordinary FILE_PATH with
	 * an empty folder. A failed insert leaves result at 0, so an error and a zero-row insert both
	 * return the failure message.
	 */
	public String addScFilePath(String filePath, String objectId) {
		String userId = LoginManager.getLogin().getUser().getUserId();
		Favorite favorite = new Favorite();
		favorite.setSsId("BSYS");
		favorite.setObjectId(objectId.trim());
		favorite.setFolder("");
		favorite.setObjectValue(filePath);
		favorite.setObjectType("FILE_PATH");
		favorite.setUserId(userId);
		int result = 0;
		try {
			result = favoriteMapper.insert(favorite);
		} catch (Exception e) {
			logger.error("sql执行错误", e);
		}
		if (result > 0)
			return "路径收藏成功!!";
		else
			return "路径收藏失败!!";
	}

	// 保存
	public String saveScFilePathByDefault(String objectId) {
		// 已是默认路径时去掉后缀，以免下面先还原它后找不到它
		String baseObjectId = objectId.trim().replaceFirst("_\\(已设置为默认路径\\)$", "");
		// 将原来的 去掉
		StringBuilder clearDefaultSql = new StringBuilder(
				"update jes_favorite  set OBJECT_TYPE='FILE_PATH',OBJECT_ID=");
		// Restores each old default's bare id as substr(object_id, 1, indexOf(suffix) - 1). For
		// "docs_(已设置为默认路径)" the suffix starts at position 5, so the first 4 characters, "docs",
		// are kept, and the type goes back to FILE_PATH.
		clearDefaultSql.append(
				FuncJdbcUtil.substr("object_id", "1", FuncJdbcUtil.indexOf(
						"object_id", "'_(已设置为默认路径)'", 1) + "-1")).append("  ");
		clearDefaultSql.append("where OBJECT_TYPE='DEFAULT_PATH' and SS_ID='BSYS'");

		// 某一条查询是默认路径
		StringBuilder setDefaultSql = new StringBuilder(
				"update jes_favorite  set OBJECT_TYPE='DEFAULT_PATH',OBJECT_ID=? ");
		setDefaultSql.append("where OBJECT_ID=? and SS_ID='BSYS'");

		String[] sql = { clearDefaultSql.toString(), setDefaultSql.toString() };
		try {
			// The clear runs first so that the previous default is reset before the chosen row is
			// marked. The set then finds the row by its bare id and writes it back with the suffix
			// appended.
			JdbcSupportDAO.getJdbcTemplate().update(sql[0]);
			JdbcSupportDAO.getJdbcTemplate().update(sql[1],
					new Object[] { baseObjectId + "_(已设置为默认路径)", baseObjectId });
			return "设置成功!!";
		} catch (Exception e) {
			logger.error(Arrays.toString(sql) + "sql执行错误", e);
			return "设置默认路径失败";
		}
	}

	/**
	 * Deletes the row whether it is an ordinary path or the default. A default row has to be named
	 * by its suffixed id. Success needs at least one deleted row, so an unknown id and an SQL
	 * error both return the failure message.
	 */
	public String deleteScFilePath(String objectId) {
		String sql = "delete from jes_favorite where object_id=? and ss_id='BSYS' and (object_type='FILE_PATH' or object_type='DEFAULT_PATH')";
		int result = 0;
		try {
			result = JdbcSupportDAO.getJdbcTemplate().update(sql,
					new Object[] { objectId });
		} catch (Exception e) {
			logger.error(sql + "sql执行错误", e);
		}
		if (result > 0)
			return "成功删除收藏路径!!";
		else
			return "删除路径失败!!";
	}

	/**
	 * queryForObject throws EmptyResultDataAccessException when there is no row, which is handled
	 * as "". It throws a size exception when several DEFAULT_PATH rows exist; that falls to the
	 * generic catch, is logged, and also gives "". A null or empty stored value also becomes "",
	 * so callers never receive null.
	 */
	public String getDefaultFilePath() {
		String sqlStr = "select OBJECT_VALUE from jes_favorite where OBJECT_TYPE='DEFAULT_PATH' and SS_ID='BSYS'";
		String defaultFile = null;
		try {
			defaultFile = JdbcSupportDAO.getJdbcTemplate().queryForObject(
					sqlStr, new Object[] {}, String.class);
		} catch (EmptyResultDataAccessException e) {
			return "";
		} catch (Exception e) {
			logger.error(sqlStr + "sql执行错误", e);
			return "";
		}
		if (StringUtil.isNotEmpty(defaultFile)) {
			return defaultFile;
		} else {
			return "";
		}
	}
}
