/*
 * Serves the BSYS automatic task screen through AutoTaskService: the page script, the task list,
 * one task by id, edits, and creation. An edit copies only enableFlag, serverName, taskId and
 * taskRunner from the request into a fresh AutoTask. Creation first looks up the id and refuses
 * duplicates. Results come back as plain strings or as EasyResult4FormSubmit objects carrying
 * localized messages.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.s.ext.AutoTaskService;
import jes.pub.entity.AutoTask;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.MessagesSupport;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AutoTaskController {
	@Autowired
	private AutoTaskService autoTaskService;

	@RequestMapping(value = "autoTask.do", params = "f=BSYS.0409")
	public String autoTask(ModelMap map) {
		// The model map itself is passed as the template parameters, so this empty entry is
		// present when the script is merged.
		map.put("", "");
		map.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/autoTask.js", map));
		return "nojsp";

	}

	@RequestMapping(value = "getAutoTaskList.ajax", params = "f=BSYS.0409.getAutoTaskList")
	@ResponseBody
	public HashMap<String, Object> getAutoTaskList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("autoTasks", autoTaskService.autoTaskList());
		return map;
	}

	@RequestMapping(value = "autoTaskById.ajax", params = "f=BSYS.0409.autoTaskById")
	@ResponseBody
	public AutoTask autoTaskById(@RequestParam("taskId") String taskId) {
		return autoTaskService.autoTaskById(taskId);

	}

	@RequestMapping(value = "updateAutotask.ajax", params = "f=BSYS.0409.updateAutotask")
	@ResponseBody
	public String updateAutoTask(@RequestParam Map<String, String> map) {
		// Fields other than the four copied ones stay unset on this object. The reply is "success"
		// when at least one row changed and "false" otherwise.
		AutoTask autoTask = new AutoTask();
		autoTask.setEnableFlag(map.get("enableFlag"));
		autoTask.setServerName(map.get("serverName"));
		autoTask.setTaskId(map.get("taskId"));
		autoTask.setTaskRunner(map.get("taskRunner"));

		return autoTaskService.updateAutoTask(autoTask) > 0 ? "success"
				: "false";
	}

	@ResponseBody
	@RequestMapping(value = "addAutotask.ajax", params = "f=BSYS.0409.addAutotask")

	public EasyResult4FormSubmit addAutoTask(@RequestParam Map<String, String> map) {

		// An existing task with this id gives the same 新增失败 message as a failed insert, so the
		// reply does not say which one happened.
		AutoTask record = autoTaskService.selectAutoTask(map.get("taskId"));
		if (record == null) {
			AutoTask autoTaskInfo = new AutoTask();
			autoTaskInfo.setTaskId(map.get("taskId"));
			// A new task always starts with run lock "N". Every other field comes straight from
			// the form, and a missing parameter leaves that field null.
			autoTaskInfo.setRunLock("N");
			autoTaskInfo.setTaskConfig(map.get("taskConfig"));
			autoTaskInfo.setTaskInstance(map.get("taskInstance"));
			autoTaskInfo.setEnableFlag(map.get("enableFlag"));
			autoTaskInfo.setServerName(map.get("serverName"));
			autoTaskInfo.setTaskRunner(map.get("taskRunner"));
			autoTaskInfo.setTaskDesc(map.get("taskDesc"));
			autoTaskInfo.setTaskType(map.get("taskType"));
			autoTaskInfo.setTaskName(map.get("taskName"));

			return autoTaskService.addAutoTask(autoTaskInfo) > 0 ? new EasyResult4FormSubmit(
					true, MessagesSupport.getMessage(
					"jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzcg",
					null, "新增成功", null) + "！") : new EasyResult4FormSubmit(
					false, MessagesSupport
							.getMessage(
							"jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzsb",
							null, "新增失败", null) + "！");
		} else {
			return new EasyResult4FormSubmit(false,
					MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzsb",null,"新增失败",null)+"！");
		}
	}

}
