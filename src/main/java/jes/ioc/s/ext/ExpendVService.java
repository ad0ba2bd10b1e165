/*
 * Wraps VMessageMapper so callers can get a total with selectCount and one page with
 * selectVMessages, passing the same filter map to both. It also lists every sub-system straight
 * through the shared JDBC template.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.VMessage;
import jes.ioc.dao.ext.VMessageMapper;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 视图 的 service
 */
@Service
public class ExpendVService {

	@Autowired
	VMessageMapper vMessageMapper;

	/**
	 * 查询消息的数量
	 * */
	public int selectCount(Map<String, String> parameters) {
		return vMessageMapper.selectCount(parameters);
	}

	public List<VMessage> selectVMessages(RowBounds rowBounds,
			Map<String, String> parameters) {
		return vMessageMapper.selectAllVMessage(rowBounds, parameters);
	}

	/**
	 * 查询所有的子系统信息
	 * */
	public List<Map<String, Object>> selectSubSystem() {
		// Reads every jes_sub_system row with no filter or paging, so each returned map holds only
		// that row's SS_ID and SS_NAME columns.
		String sql = "select SS_ID,SS_NAME  from jes_sub_system";
		List<Map<String, Object>> result = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(sql);
		return result;
	}

}
