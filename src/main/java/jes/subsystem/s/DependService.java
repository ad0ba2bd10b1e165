package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.ext.DependTypeMapper;
import jes.pub.entity.DependInfo;
import jes.subsystem.dao.DependInfoMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Checks depend infos. The DEPEND_SQL of a depend type counts what shows that the flag id is done
 * for the data date, with three parameters: the sub-system, the flag id and the data date; a
 * depend info is met when the count is above 0.
 */
@Service
public class DependService {

	@Autowired
	private DependInfoMapper dependInfoMapper;

	@Autowired
	private DependTypeMapper dependTypeMapper;

	/**
	 * Checks the depend infos of busId (of the kind forWhat, e.g. DJOB) for the data date.
	 * 
	 * @return one map per depend info: dependType, flagId, dependDesc and met (Y or N)
	 */
	public List<Map<String, Object>> getCheckDependInfo(String busId, String dataDate, String ssId, String forWhat) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		for (DependInfo info : dependInfoMapper.selectBy3Key(ssId, busId, forWhat)) {
			String dependSql = dependTypeMapper.selectByPrimaryKey(info.getDependType()).getDependSql();
			Integer count = JdbcSupportDAO.getJdbcTemplate().queryForObject(dependSql, Integer.class, ssId,
					info.getFlagId(), dataDate);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("dependType", info.getDependType());
			result.put("flagId", info.getFlagId());
			result.put("dependDesc", info.getDependDesc());
			result.put("met", count != null && count > 0 ? "Y" : "N");
			results.add(result);
		}
		return results;
	}

	/**
	 * True when every depend info of busId is met for the data date.
	 */
	public boolean isDependMet(String busId, String dataDate, String ssId, String forWhat) {
		for (Map<String, Object> result : getCheckDependInfo(busId, dataDate, ssId, forWhat)) {
			if (!"Y".equals(result.get("met"))) {
				return false;
			}
		}
		return true;
	}
}
