/*
 * Backs the scheduled-job registration screen and its AJAX calls. The page handler fills a script
 * template with subsystem choices, a delete-button script, dependency types and a default run
 * configuration. The other handlers read or change job registrations, dependency records, locks,
 * job instances and run logs through the injected services and mappers. Most handlers either wrap
 * one service result in a map under a fixed key or turn an affected-row count into a success flag,
 * where any count above zero means success. Only updateDJobReg checks its input before saving, by
 * requiring that the scheduler JSON parses and can build an instance.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.ext.DependTypeMapper;
import jes.ioc.s.ext.DJobInstanceService;
import jes.ioc.s.ext.DJobRegService;
import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.entity.DjobReg;
import jes.pub.entity.OnlineLog;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.djob.Scheduler;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.dao.SubSystemConfigMapper;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DJobRegController {
	@Autowired
	private DependInfoMapper dependInfoMapper;
	
	@Autowired
	private DependService dependService;
	
	@Autowired
	private DependTypeMapper dependTypeMapper;
	
	@Autowired
	private DJobInstanceService dJobInstanceService;

	@Autowired
	private DJobRegService dJobRegService;
	
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	
	@Autowired
	private ButtonService buttonService;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;

	/**
	 * Every template value is serialised to JSON first, so the script template can embed it as a
	 * literal. The merged script goes into the model under "content" and is rendered by the
	 * "nojsp" view.
	 */
	@RequestMapping(value = "/djobReg.do", params = "f=BSYS.0411")
	public String djobReg(ModelMap m) {
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("ssIds", StringUtil.jsonFromObject(getSsIds()));
		data.put("djobReg_delButton", buttonService.getButtonByKey("BSYS", "djobReg.DelButton").getExtJsSimpleScript());
		data.put("dependTypeList", StringUtil.jsonFromObject(dependInfoMapper.getDependTypeList()));
		// The default run configuration reaches the script as {"type":"loop","offset":1}.
		data.put("runConfig", StringUtil.jsonFromObject(new EasyMap().putValue("type", "loop").putValue("offset", 1)));
		m.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/dJobReg.js", data));
		return "nojsp";

	}

	/**
	 * Returns every subsystem whose SS_SUBJECT is not 'GROUP'. Each row gets an extra SS_ID_NAME
	 * label built by StringUtil.idNameText from its id and name.
	 */
	private List<Map<String, Object>> getSsIds() {
		List<Map<String, Object>> ssList = JdbcSupportDAO.getJdbcTemplate().queryForList("select * from jes_sub_system where SS_SUBJECT!='GROUP'");
		for (Map<String, Object> map : ssList) {
			map.put("SS_ID_NAME", StringUtil.idNameText(
					(String) map.get("SS_ID"), (String) map.get("SS_NAME")));
		}
		// The placeholder row is put first and has an empty SS_ID, so the dropdown starts with no
		// subsystem chosen. It carries only SS_ID and SS_ID_NAME, not the other columns of a real
		// row.
		ssList.add(0, new EasyMap().putValue("SS_ID", "").putValue("SS_ID_NAME", "请选择"));
		return ssList;
	}

	@ResponseBody
	@RequestMapping(value = "/dJobRegList.ajax", params = "f=BSYS.0411.dJobRegList")
	public HashMap<String, Object> dJobRegList() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("dJobs", dJobRegService.getDJobRegList());
		return result;
	}

	/**
	 * One shared response object, created once per controller, is returned for every
	 * scheduler-format failure in updateDJobReg.
	 */
	private final EasyResult4FormSubmit err = new EasyResult4FormSubmit(false,
			"调度配置格式输入错误!!!");

	/**
	 * An empty scheduler config skips validation and is saved as it is. A non-empty one must pass
	 * three checks in order: the JSON must parse into a Scheduler, the parse must give a non-null
	 * object, and getInstance must not throw.
	 */
	@ResponseBody
	@RequestMapping(value = "/updateDJobReg.ajax", params = "f=BSYS.0411.updateDJobReg")
	public EasyResult4FormSubmit updateDJobReg(DjobReg djobReg) {
		if (!StringUtil.isEmpty(djobReg.getSchedulerConfig())) {
			Scheduler scheduler = null;
			try {
				scheduler = StringUtil.objectFormJson(
						djobReg.getSchedulerConfig(), Scheduler.class);
			} catch (Exception e) {
				return err;
			}
			if (scheduler == null) {
				return err;
			}
			try {
				// The return value is discarded. The call only proves that the parsed config can
				// build an instance, so a config that parses but cannot be instantiated is
				// rejected before any write.
				scheduler.getInstance();
			} catch (Exception e) {
				return err;
			}
		}
		// A zero row count, for example when no registration matches the key, yields the "修改失败"
		// failure response.
		return dJobRegService.updateDJobReg(djobReg) > 0 ? new EasyResult4FormSubmit(
				true, "修改成功") : new EasyResult4FormSubmit(false, "修改失败");
	}

	@ResponseBody
	@RequestMapping(value = "/getServerName.ajax", params = "f=BSYS.0411.getServerName")
	public HashMap<String, Object> getServerName() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("serverNames", clusterRegMapper.getServerNameList());
		return result;
	}
	
	/**
	 * Loads the dependency type by its key and runs the SQL stored in its flagIdSql column exactly
	 * as stored. The columns of the returned rows therefore depend entirely on that stored query.
	 */
	@ResponseBody
	@RequestMapping(value="/flagIdList.ajax",params="f=BSYS.0411.flagIdList")
	public List<Map<String, Object>> flagIdList(@RequestParam("dependType") String dependType){
		return JdbcSupportDAO.getJdbcTemplate().queryForList(dependTypeMapper.selectByPrimaryKey(dependType).getFlagIdSql());
	}
	
	/**
	 * The existence check runs before the insert. If a record with the same primary key already
	 * exists, the method returns the "already exists" message and inserts nothing.
	 */
	@ResponseBody
	@RequestMapping(value="/insertDependInfo.ajax",params="f=BSYS.0411.insertDependInfo")
	public EasyResult4FormSubmit insertDependInfo(DependInfo dependInfo){
		DependInfo info = null;
		info = dependInfoMapper.selectByPrimaryKey(dependInfo);
		if(info != null){
			return new EasyResult4FormSubmit(false, "依赖关系已经存在!!!");
		}
		
		return dJobRegService.insertDependInfo(dependInfo) > 0
				? 
						new EasyResult4FormSubmit(true)
						:
							new EasyResult4FormSubmit(false);
	}
	
	/**
	 * Lists dependency records that match all three of ssId, busId and forWhat.
	 */
	@ResponseBody
	@RequestMapping(value="/selectBy3Key.ajax",params="f=BSYS.0411.selectBy3Key")
	public HashMap<String, Object> selectBy3Key(@RequestParam("ssId") String ssId,@RequestParam("busId") String busId,@RequestParam("forWhat") String forWhat){
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("dependInfos", dependInfoMapper.selectBy3Key(ssId, busId, forWhat));
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping(value="/deleteDependInfo.ajax",params="f=BSYS.0411.deleteDependInfo")
	public EasyResult4FormSubmit deleteDependInfo(DependInfoKey dependInfoKey){
		return dJobRegService.deleteDependInfo(dependInfoKey) > 0
				? 
						new EasyResult4FormSubmit(true)
						:
							new EasyResult4FormSubmit(false);
	}
	
	
	/**
	 * The four request values together form the job-instance key. The instance's feedback flag is
	 * then used as the thread id, and the current user's id is added, to filter the online log
	 * entries.
	 */
	@ResponseBody
	@RequestMapping(value="/viewRunLog.ajax",params="f=BSYS.0411.viewRunLog")
	public HashMap<String, Object> viewRunLog(@RequestParam("runningParams") String runningParams,
			@RequestParam("ssId") String ssId,@RequestParam("djobId") String djobId,
			@RequestParam("dataDate") String dataDate){
		HashMap<String, Object> result = new HashMap<String, Object>();
		DjobInstanceKey key = new DjobInstanceKey();
		key.setDataDate(dataDate);
		key.setDjobId(djobId);
		key.setRunningParams(runningParams);
		key.setSsId(ssId);
		DjobInstance ins = dJobInstanceService.getDJObInstanceByKey(key);
		OnlineLog onlineLog = new OnlineLog();
		onlineLog.setThreadId(ins.getFeebackFlag());
		onlineLog.setUserId(LoginManager.getLogin().getUser().getUserId());
		result.put("onlineLogs", dJobRegService.viewOnlineLog(onlineLog));
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value = "/djobLockList.ajax", params = "f=BSYS.0411.djobLockList")
	public HashMap<String, Object> dJobLockList() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("djobLocks", dJobRegService.djobLockList());
		return result;
	}
	
	/**
	 * Passes the four values to DependService.getCheckDependInfo and returns its result under
	 * "dependResults".
	 */
	@ResponseBody
	@RequestMapping(value = "/viewDependInfo.ajax", params = "f=BSYS.0411.viewDependInfo")
	public HashMap<String, Object> viewDependInfo(@RequestParam("id") String id,@RequestParam("dataDate") String dataDate,@RequestParam("ssId") String ssId,@RequestParam("forWhat") String forWhat) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("dependResults", dependService.getCheckDependInfo(id, dataDate, ssId, forWhat));
		return result;
	}
	
	/**
	 * The list is bound from the JSON request body. The service's return value is sent back as a
	 * bare int rather than wrapped in a form-submit result.
	 */
	@ResponseBody
	@RequestMapping(value = "/delDJobInstance.ajax", params = "f=BSYS.0411.delDJobInstance")
	public int delDJobInstance(@RequestBody List<DjobInstance> djobInstance) {
		return dJobInstanceService.deleteDjobInstances(djobInstance);
	}
	
	
}
