/*
 * Spring MVC controller for job instances: it pages through them with a count, saves edits through
 * DJobInstanceService, and hands new or restarted runs to ClusterService, returning the outcome as
 * an EasyResult4FormSubmit.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.DJobInstanceService;
import jes.pub.entity.DjobInstance;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.Djob;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.MessagesSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
 * 任务实例修改
 */
@Controller
public class DJobInstanceController {
	
	@Autowired
	private DJobInstanceService dJobInstanceService;
	
	@Autowired
	private ClusterService clusterService;
	
	@ResponseBody
	@RequestMapping(value="dJobInstanceList.ajax",params="f=BSYS.0411.dJobInstanceList")
	public HashMap<String, Object> dJobInstanceList(@RequestParam(value="start") int start,
									@RequestParam(value="limit") int limit,
									@RequestParam Map<String,String> map){
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Count and page use the same map, which, bound with @RequestParam Map, holds every
		// request parameter, including start, limit and f.
		int countDJobInstanceList = dJobInstanceService.countDJobInstanceList(map);
		List<Map<String, String>> dJobInstanceList = dJobInstanceService.dJobInstanceList(start,limit,map);
		result.put("countDJobInstance", countDJobInstanceList);
		result.put("dJobInstances", dJobInstanceList);
		return result;
	}

	@ResponseBody
	@RequestMapping(value="updateDJobIntance.ajax",params="f=BSYS.0411.updateDJobIntance")
	public EasyResult4FormSubmit updateDJobIntance(DjobInstance  djobInstance){
		
		// Succeeds when at least one row was updated.
		return dJobInstanceService.updateDjobInstance(djobInstance)>0 ? new EasyResult4FormSubmit(true) : new EasyResult4FormSubmit(false);
	}
	
	/**
	 * 函数说明：发布一个任务
	 */
	@ResponseBody
	@RequestMapping(value="issuedDjobInstance.ajax",params="f=BSYS.0411.issuedDjobInstance")
	public EasyResult4FormSubmit issuedDjobInstance(@RequestParam Map<String,String> map){
		
		Djob dJob = new Djob();
		String runningParams = "";
		// "请输入正整数" is the field's hint text; while the field still shows it, an empty string is
		// sent as the running parameters.
		if(!map.get("runningParams").equals("请输入正整数"))
			runningParams = map.get("runningParams");
		dJob.setDjobId(map.get("djobId"));
		dJob.setDataDate(map.get("dataDate"));
		dJob.setSsId(map.get("ssId"));
		// The planned server is read from the key "RunningServer" with a capital R.
		dJob.setPlanServer(map.get("RunningServer"));
		dJob.setRunningParams(runningParams);
		dJob.setPlanStart(map.get("planStart"));
		boolean issuedDjob = clusterService.issuedDjob(dJob);
		// Each message falls back to its given Chinese default when the key is not found; the
		// failure text gets "!" appended.
		return new EasyResult4FormSubmit(issuedDjob, issuedDjob?MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DJobInstanceController.fbcg",null,"发布成功",null):MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DJobInstanceController.rwsb",null,"任务发送失败,请联系系统管理员",null)+"!");
	}

	/**
	 * 根据任务id和日期重启某个服务器上失败时的线程
	 * @param djobId     dJob_id
	 * @param dataDate   任务日期
	 * @return boolean 重启任务实例 
	 */
	@ResponseBody
	@RequestMapping(value="restartServer.ajax",params="f=BSYS.0411.restartServer")
	public EasyResult4FormSubmit restartServer(@RequestParam("djobId") String djobId,@RequestParam("dataDate") String dataDate,
			@RequestParam("runningParams") String runningParams,@RequestParam("runningServer") String runningServer){
		
		// dataDate is passed before djobId, the reverse of the request parameter order.
		boolean restartDjobInstance = clusterService.restartDjobInstance(dataDate, djobId, runningParams, runningServer);
		return new EasyResult4FormSubmit(restartDjobInstance);
	}
}
