/*
 * Lists the tasks held by SchedulerTaskRunner for a scheduler page and works out when each one
 * runs next. The page handler merges a classpath script into jsContent. schedulerTaskList turns
 * each task into a map of string fields and calls getNextExcuteTime for every task.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.AbstractScheduledTask;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.Frequence;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SchedulerTaskViewController {
	@Autowired
	private SchedulerTaskRunner schedulerTaskRunner;
	
	@RequestMapping(value = "schedulerTask.do", params = "f=BSYS.0415")
	public String scheduler(ModelMap map) {
		map.put("", "");
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/ext/schedulerTask.js", map));
		return "nojsp4js";
	}

	@RequestMapping(value = "schedulerTaskList.ajax", params = "f=BSYS.0415.schedulerTaskList")
	@ResponseBody
	public List<Map<String, String>> schedulerTaskList() {
		List<Map<String, String>> rows=new ArrayList<Map<String,String>>();
		for(AbstractScheduledTask task:this.schedulerTaskRunner.getTasks().values()){
			Map<String, String> row=new HashMap<String, String>();
			row.put("taskId", task.getTaskId());
			row.put("lastRunDate", task.getLastRunDate());
			// The frequency type is shown by its getCnName text and the status by its enum
			// constant name.
			row.put("frequenceType", task.getFrequenceType().getCnName());
			row.put("status", task.getStatus().name());
			row.put("offsetDay", String.valueOf(task.getOffsetDay()));
			row.put("startTime", task.getStartTime());
			row.put("nextExcuteTime", getNextExcuteTime(task));
			row.put("info", task.getInfo());
			rows.add(row);
		}
		return rows;
	}
	/**
	 * Starts from the last run date, or today when the task has never run, and builds a Frequence
	 * for the task's frequency type. A task that never ran takes that period's data date;
	 * otherwise the next period's date is used. The result is then moved back by offsetDay days,
	 * so an offsetDay of 1 gives the day before the computed data date.
	 */
	private String getNextExcuteTime(AbstractScheduledTask task){
		String nextDataDate = null;//下一次执行日期
		String lastRunDate = task.getLastRunDate();
		if(lastRunDate==null){
			lastRunDate = DateUtil.getToday();
		}
		Frequence frequence = Frequence.getInstance(lastRunDate, task.getFrequenceType());
		// Reads the task's own value again, because the local lastRunDate may already have been
		// replaced by today.
		if(task.getLastRunDate()== null)
		{
			//任务没有执行过，则下一次执行的时间为当前时间+偏移后的时间
			nextDataDate = frequence.getDataDate();
		}else
		{
			nextDataDate = frequence.next().getDataDate();//未偏移
		}
		return DateUtil.getOffsetDay(-task.getOffsetDay(), nextDataDate);
	}
}
