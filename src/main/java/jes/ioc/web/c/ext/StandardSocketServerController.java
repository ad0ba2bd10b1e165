/*
 * Manages socket server records stored through JesSocketServerMapper and starts or stops servers
 * through SocketServerService. The page handler puts clusters, the run-status dictionary and the
 * analysis service names into the model and merges them into a script template. Start and stop
 * return the service result serialized to JSON. The list, add, modify and delete handlers work
 * directly on the mapper, and the last three answer with a localized message.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSocketServer;
import jes.ioc.dao.ext.JesSocketServerMapper;
import jes.ioc.s.ext.SocketServerService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.MessagesSupport;
import jes.tool.socketServer.StandardSocketServer;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class StandardSocketServerController {

	/**
	 * The logger is named after StandardSocketServer, so entries from this controller appear under
	 * that class name.
	 */
	private static final Logger logger = Logger.getLogger(StandardSocketServer.class);

	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private JesSocketServerMapper jesSocketServerMapper;
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	@Autowired
	private SocketServerService socketServerService;
	


	@RequestMapping(value = "minaSocketServer.do", params = "f=BSYS.0501")
	public String minaSocketServer(ModelMap map) {
		
		List<?> allCluster = clusterRegMapper.getAll();
		// The same dictionary is read twice, once as a list and once as a map, and both go to the
		// template.
		List<?> runStatusList = dictionaryService.getDictListFromCache("BSYS_SOCKET_RUN_STATUS");
		Map<?, ?> runStatusMap = dictionaryService.getDictMapFromCache("BSYS_SOCKET_RUN_STATUS");
		map.put("serviceNames", socketServerService.getSocketAnalysisNames());
		map.put("runStatusList",  runStatusList);
		map.put("runStatusMap",  runStatusMap);
		map.put("allCluster", allCluster);
		// The template receives the whole model map, so every entry put above is visible to it.
		map.put("content", TextTemplateUtil.mergingByClassPath("/vm/ext/socket/socketServer.js",map));
		return "nojsp";
	}
	
	
	@RequestMapping(value = "startSocketServer.do", params = "f=BSYS.0501")
    @ResponseBody
	public String  startSocketServer(@RequestParam("serverName")String serverName)
	{
		return StringUtil.jsonFromObject(socketServerService.startSocketServer(serverName));
	}
	
	
	@RequestMapping(value = "stopSocketServer.do", params = "f=BSYS.0501")
	@ResponseBody
	public String stopSocketServer(@RequestParam("serverName")String serverName)
	{
		return  StringUtil.jsonFromObject(socketServerService.stopSocketServer(serverName));
	}

	@RequestMapping(value = "getSocketServerList.ajax", params = "f=BSYS.0501")
	@ResponseBody
	public Map<String, Object> getSocketServerList(@RequestParam Map<String, String> map,@RequestParam("start") int start,
			@RequestParam("limit") int  limit) {
		Map<String, Object> result=new HashMap<String, Object>();
		// Example: start 20 and limit 10 skip the first twenty rows and return at most ten. The
		// same RowBounds is also passed to the count query.
		RowBounds rb=new RowBounds(start, limit);
		List<JesSocketServer> selectSocketServerList = jesSocketServerMapper.getSocketServerList(rb,map);
		result.put("total", jesSocketServerMapper.getSocketServerCount(rb,map));
		result.put("list", selectSocketServerList);
		return result;
	}
	@RequestMapping(value = "addSocketServer.ajax", params = "f=BSYS.0501")
    @ResponseBody
	public EasyResult4FormSubmit addSocketServer(JesSocketServer socketServer) {
		// A new record always gets a generated UUID as serverName and starts with run status
		// NO_RUNNING, whatever the client sent.
		socketServer.setServerName(StringUtil.getUUID());
		socketServer.setRunStatus("NO_RUNNING");
		try{
			jesSocketServerMapper.insertSelective(socketServer);
		}catch(Exception e){
			// Any exception from the insert is logged with its stack trace and answered with the
			// save-failed message instead of being thrown.
			logger.error("",e);
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bcsb", null, "保存失败,请查看日志", null)+"！");
		}
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bccg", null, "保存成功", null)+"！");
	}
	

	@RequestMapping(value = "modifySocketServer.ajax", params = "f=BSYS.0501")
	@ResponseBody
	public EasyResult4FormSubmit modifySocketServer(JesSocketServer socketServer) {
		// changeTime is stamped with the current time before the update, overriding any value that
		// came from the form.
		socketServer.setChangeTime(DateUtil.getNowTime());
		try{
			jesSocketServerMapper.updateByPrimaryKeySelective(socketServer);
		}catch(Exception e){
			logger.error("",e);
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bcsb", null, "保存失败,请查看日志", null)+"！");
		}
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bccg", null, "保存成功", null)+"！");
	}
	
	@RequestMapping(value = "deleteSocketServer.ajax", params = "f=BSYS.0501")
	@ResponseBody
	public EasyResult4FormSubmit deleteSocketServer(JesSocketServer socketServer) {
		// Only serverName from the bound object is used. Zero affected rows, as with an unknown
		// name, yields the delete-failed message.
		int affectedRows=jesSocketServerMapper.deleteByPrimaryKey(socketServer.getServerName());
		if(affectedRows>0){
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.sccg", null, "删除成功", null)+"！");
		}
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.scsb", null, "删除失败", null)+"！");
	}

}
