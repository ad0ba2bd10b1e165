package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The meta definitions of the objects of the sub-systems (jes_meta_define), one per object id.
 */
@Service
public class MetaDefineExService {

	/**
	 * One page of the definitions, by object id: "rows" holds the rows, "total" the count of all.
	 */
	public Map<String, Object> select(int start, int limit) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select OBJ_ID, OBJ_NAME, OBJ_TYPE, SS_ID, DEFINE_TIME from jes_meta_define order by OBJ_ID limit ? offset ?",
				limit, start);
		result.put("rows", list);
		result.put("total", JdbcSupportDAO.getJdbcTemplate().queryForInt("select count(*) from jes_meta_define"));
		return result;
	}

	/**
	 * Deletes the definitions of these objects; answers how many were deleted.
	 */
	public int deleteObjIds(String[] objIds) {
		int count = 0;
		for (String objId : objIds) {
			count += JdbcSupportDAO.getJdbcTemplate().update("delete from jes_meta_define where OBJ_ID = ?", objId);
		}
		return count;
	}

	/**
	 * Deletes every definition; answers how many were deleted.
	 */
	public int deleteAllObjIds() {
		return JdbcSupportDAO.getJdbcTemplate().update("delete from jes_meta_define");
	}
}
