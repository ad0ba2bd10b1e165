/*
 * A runnable job that messages the business admins of each sub-system with institution changes
 * still to handle. One query picks the sub-systems, then for each one a second query finds its
 * admins, and every admin gets the same fixed message tagged with that sub-system's ID. The params
 * argument is never read.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.JesScriptService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstChangeInformService extends jes.pub.runtime.Runnable {
	@Autowired
	JesMessageService jesMessageService;
	@Autowired
	JesScriptService jesScriptService;
    @Autowired
    private AsynRunner asynRunner;

	public void run(String params) {
		// A sub-system qualifies when its subject is not GROUP and some jes_inst row was created
		// after its INST_CONFIRM_TIME, or when that time is null. Because this is a join, an empty
		// jes_inst table yields no rows at all, and DISTINCT keeps one row per sub-system.
		String subSystemSql = "SELECT distinct bsy.SS_ID FROM jes_sub_system bsy,jes_inst bi WHERE SS_SUBJECT <> 'GROUP' AND (bi.CREATE_TIME>bsy.INST_CONFIRM_TIME OR bsy.INST_CONFIRM_TIME IS NULL)";// 求出需要处理的子系统
		List<Map<String, Object>> subSystems =JdbcSupportDAO.getJdbcTemplate()
				.queryForList(subSystemSql);
		String busAdminSql = "SELECT USER_ID FROM jes_ss_admin WHERE BUS_ADMIN='Y' AND SS_ID=?";
		String subSystemID = null;
		String message = "核心系统机构表有新增加的机构，请及时处理！！！";
		for (Map<String, Object> subSystem : subSystems) {
			subSystemID = (String) subSystem.get("SS_ID");
			List<Map<String, Object>> busAdmins =JdbcSupportDAO.getJdbcTemplate()
					.queryForList(busAdminSql, subSystemID);
			// A sub-system with no BUS_ADMIN='Y' rows sends nothing, while an admin listed under
			// several sub-systems gets one message for each of them.
			for (Map<String, Object> busAdmin : busAdmins) {
				String userID = (String) busAdmin.get("USER_ID");
				jesMessageService.sendMessage(userID, message, subSystemID);
			}
		}

	}
}
