/*
 * Serves a thread-pool monitor page: it renders the page script with a test button, reports each
 * of AsynRunner's three pools (owl, calc, asyn), exposes a pool's waiting-task iterator, floods
 * the owl pool with sleeping test tasks, and pages the current user's online log for one day. Pool
 * endpoints read the maps AsynRunner returns, and log endpoints force the logged-in user's id into
 * the query.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ThreadMonitorController{
	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private OnlineLogService logService;
	
	@Autowired
	private ButtonService buttonService;

	@RequestMapping(value = "/threadMonitor.do", params = { "f=BSYS.0416" })
	public String showAsynRuner(ModelMap map) {
		HashMap<String, Object> templateVars = new HashMap<String, Object>();
		// The button's ExtJS snippet is injected into the template, so the test button appears
		// only where the button service defines it.
		templateVars.put("THREADMONITOR_TESTBUTTON",buttonService.getButtonByKey("BSYS", "threadMonitor.TestButton").getExtJsSimpleScript());
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/ext/threadMonitor.js",templateVars));
		return "nojsp4js";
	}

	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping(value = "/viewThreadCount.ajax", params = { "f=BSYS.0416.viewThreadCount" })
	public List<Map<String, Object>> viewThreadCount() {
		List list = new ArrayList();
		// The returned map is changed in place with name and chineseName before being sent; name
		// is the key getWaitTask accepts.
		Map map4Asyn = this.asynRunner.getExecuteService4Asyn();
		map4Asyn.put("name", "asyn");
		map4Asyn.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.qt", null, "前台异步计算线程池", null));
		Map map4calc = this.asynRunner.getExecuteService4Calc();
		map4calc.put("name", "calc");
		map4calc.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.ht", null, "后台计算线程池", null));
		Map map4Owl = this.asynRunner.getExecuteService4Owl();
		map4Owl.put("name", "owl");
		map4Owl.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.rw", null, "owl任务线程池", null));
		// Pools are listed owl, calc, asyn, the reverse of the order they are read.
		list.add(map4Owl);
		list.add(map4calc);
		list.add(map4Asyn);
		return list;
	}

	@ResponseBody
	@RequestMapping(value = "/testThreadCount.ajax", params = { "f=BSYS.0416" })
	public Object testThreadCount() {
		for (int i=0;i<100;i++){
		// Submits 100 tasks, each sleeping 10 to 19 seconds (nextInt(10) gives 0 to 9), to fill
		// the owl pool so the monitor shows busy and queued threads.
		this.asynRunner.runOwl(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000*(10+new Random().nextInt(10)));
				} catch (InterruptedException e) {
				}
			}
		},MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.lz", null, "这是一测试 的例子", null));
		}
		return "ok";
	}

	
	@ResponseBody
	@RequestMapping(value = "/getWaitTask.ajax", params = { "f=BSYS.0416.getWaitTask" })
	public Object getWaitTask(@RequestParam(value = "threadName") String threadName) {
		Iterator iterator  = null;
		// A name other than asyn, calc or owl leaves the iterator null and the response empty.
		if(threadName.equals("asyn")){
			iterator = (Iterator) this.asynRunner.getExecuteService4Asyn().get("waitTaskIterator");
		}else if(threadName.equals("calc")){
			iterator = (Iterator) this.asynRunner.getExecuteService4Calc().get("waitTaskIterator");
		}else if(threadName.equals("owl")){
			iterator = (Iterator) this.asynRunner.getExecuteService4Owl().get("waitTaskIterator");
		}
		return iterator;
	}

	/**
	 * 根据用户和日期，得到用户的线程记录
	 * @param date
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/getThreadIds.ajax", params = { "f=BSYS.0416.getThreadIds" })
	public List<HashMap<String, String>> getThreadIds(@RequestParam(value = "date") String date) {
		//当前用户 
		String userId = LoginManager.getLogin().getUser().getUserId(); 
		// 当前日期 
		String day = date;
		//如果当前时间没有传过来,则取当前时间  
		if(date.equals("")){
			// An empty date means today; the query then covers day up to the following day.
			day = DateUtil.getToday(); 
		}
		String nextOffsetDay = DateUtil.getNextOffsetDay(1,day);
		return this.logService.getThreadIds(userId,day,nextOffsetDay);
	}	
	
	
	@ResponseBody
	@RequestMapping(value = "/getOnlineListLog.ajax", params = { "f=BSYS.0416.getOnlineListLog" })
	public HashMap<String,Object> getOnlineListLog(@RequestParam  Map<String, String> map,@RequestParam(value = "start") int start,	@RequestParam(value = "limit") int limit) {
		HashMap<String,Object> result = new HashMap<String,Object>();
		String date = map.get("date");
		if(null == date || date.equals("")){
			date = DateUtil.getToday();
		}
		// These filter keys are added to the request map itself, so they override any client
		// values under the same keys; the user filter always restricts results to the logged-in
		// user.
		map.put("f.log_time:gt", date);
		map.put("f.log_time:lt", DateUtil.getNextOffsetDay(1,date));
		map.put("f.user_id:eq", LoginManager.getLogin().getUser().getUserId());
		// Rows are paged by start and limit, while total counts every row matching the same
		// filters for the pager.
		result.put("onlineLog", this.logService.getOnlineLogList(map,start,limit));
		result.put("total", this.logService.countOnlineLogList(map));
		return result;
	}
}
