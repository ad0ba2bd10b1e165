/*
 * Spring MVC controller for the cluster registration table: it lists, edits, deletes and unlocks
 * node records through ClusterRegMapper and DjobLockMapper, and probes nodes to find working
 * addresses. testClusterStatus.html is the probe target, and runTest, testNodeConnect and
 * connectionByIp all judge a node by whether its reply starts with "success". initConnectionServer
 * hands testConnectServerByIp to asynRunner. That method probes every other node through
 * testNodeConnect, which falls back to connectionByIp over each listed host address. Progress is
 * written to the online log under the thread id returned to the browser, and a peer's successful
 * reply supplies this node's inner ip.
 */
package jes.ioc.web.c.ext;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.pub.entity.ClusterNode;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.IdUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.UrlHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ClusterRegController {

	private static final Logger logger = Logger.getLogger(ClusterRegController.class);
	
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	
	@Autowired
	private ClusterService clusterService;
	
	@Autowired
	private DjobLockMapper djobLockMapper;
	
	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	@RequestMapping(value="testClusterStatus.html")
	@ResponseBody
	public String test(HttpServletRequest request){
		// The reply starts with "success" followed by the caller's address as the container sees
		// it; testConnectServerByIp takes the second tab-separated field of this reply as the
		// address a peer used to reach it.
		return StringUtil.safeJoin("success", request.getRemoteAddr());
	}
	
	@RequestMapping(value="runTestClusterStatus.ajax",params="f=BSYS.0107")
	@ResponseBody
	public EasyResult4FormSubmit runTest(HttpServletRequest request,
			@RequestParam(value="host") 		String host,
			@RequestParam(value="port") 		String port,
			@RequestParam(value="webAppName") 	String webAppName,
			@RequestParam(value="innerIp")		String innerIp){
		
		String url = request.getScheme()+"://"+innerIp+":"+port+webAppName+"/testClusterStatus.html";
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		
		try {
			String content = UrlHelper.getUrlContent(url);
			// A non-null reply that does not start with "success" hits neither branch and leaves
			// the result object's initial success value.
			if(null == content)
				result.setSuccess(false);
			else if(content.startsWith("success"))
				result.setSuccess(true);
		} catch (Exception e) {
			logger.warn("runTest(String, String, String) - host="+host+", port="+port+", webAppName="+webAppName, e); //$NON-NLS-1$ //$NON-NLS-2$
			result.setSuccess(false);
		}
		
		return result;
	}
	
	@RequestMapping(value="clusterReg.do",params="f=BSYS.0107")
    public String viewPage(HttpServletRequest request,ModelMap map){
                //第一部分 初始化变量 
    		try{
    			// whoAmI can throw when this node cannot be resolved; the page still renders, with
    			// an empty server name.
    			map.put("serverName",clusterService.whoAmI().getServerName());
    		}catch (Exception e) {
    			map.put("serverName","");
    		}
                // This merge must come first: the map, now holding onlineLogWindow, is the model
                // for the clusterReg.js merge below.
                map.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("vm/pub/onlineLogWindow.js", map));
                //===== END =====
                //第二部分 直接渲染网页
                map.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/clusterReg.js", map));
                //===== END =====
                return "nojsp";
    }
	
	/**
	 * 函数说明：查询所有节点配置信息
	 * @return HashMap<String,Object> 
	 */
	@RequestMapping(value="serverConfig.ajax",params="f=BSYS.0107.query")
	@ResponseBody
	public HashMap<String,Object> getClusterReglist(){
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		List<ClusterNode> listClusterReg = clusterRegMapper.getAll();
		map.put("listClusterReg", listClusterReg);
		return map;
	}
	
	/**
	 * 函数说明：提供给界面设置master
	 * @param host
	 * @param storePath
	 * @return
	 */
	@RequestMapping(value="clusterUpdateMaster.ajax",params="f=BSYS.0107.update")
	@ResponseBody
	@Transactional
	public String updateMaster(@RequestParam("host") 		String host, 
			@RequestParam("storePath") 								String storePath){
		
		ClusterNode node = new ClusterNode();
		int result = 0;
		// A fresh UUID is written before the chosen node is updated, so both writes share this
		// method's transaction.
		String uuid = IdUtil.getUUID();
		clusterRegMapper.updateMasterToUUID(uuid);
		node.setHost(host);
		node.setStorePath(storePath);
		result = clusterRegMapper.updateServernameToMaster(node);
		// Any matched row means the rename took effect.
		if(result>0)
			return "success";
		// 没有该节点时撤销对原master的改名
		TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		return "failure";
	}
	
	@RequestMapping(value="updateClusterReg.ajax",params="f=BSYS.0107.update")
	@ResponseBody
	public String updateClusterReg(@RequestParam("host") 	String host, 
			@RequestParam("port") 							String port,
			@RequestParam("runMode") 						String runMode,
			@RequestParam("storePath") 						String storePath,
			@RequestParam("serverName") 					String serverName,
			@RequestParam("innerIp") 						String innerIp,
			@RequestParam("outterIp") 						String outterIp){

		int result = 0;
		ClusterNode node = new ClusterNode();
		node.setInnerIp(innerIp);
		node.setOutterIp(outterIp);
		// A name of "master", in any case, leaves serverName null so the selective update keeps
		// the stored name; the master name is only assigned through updateMaster.
		if(!serverName.equalsIgnoreCase("master"))
			node.setServerName(serverName);
		node.setStorePath(storePath);
		node.setHost(host);
		node.setPort(port);
		node.setRunMode(runMode);
		
		
		// Change time and user are stamped on every edit, whatever else changed.
		node.setChangeTime(DateUtil.getNowTime());
		node.setChangeUser(LoginManager.getUserId());
		
		// A selective update skips null fields. Zero rows, meaning no record with this host and
		// storePath, gives "failure".
		result = clusterRegMapper.updateByPrimaryKeySelective(node);
		if(result>0)
			return "success";
		else
			return "failure";
	}
	
	/**
	 * 函数说明：重新初始化元数据库连接池
	 */
	@RequestMapping(value="getConnectServer.ajax",params="f=BSYS.0107.connect")
	@ResponseBody
	public EasyResult4FormSubmit getConnectServer(){
		clusterService.reInit();
		return new EasyResult4FormSubmit(true);
	}
	
	/**
	 * 函数说明：解锁某个节点任务，通过host,storePath 一确定唯一记录
	 * 
	 */
	@RequestMapping(value="deBlockServer.ajax",params="f=BSYS.0107")
	@ResponseBody
	public Map<String,String> deBlockServer(@RequestParam("host") 	String host, 
			@RequestParam("storePath") 							String storePath){
		Map<String,String> map = new HashMap<String,String>();
		ClusterNode clusterNode = new ClusterNode();
		clusterNode.setHost(host);
		clusterNode.setStorePath(storePath);
		ClusterNode node = clusterRegMapper.selectByPrimaryKey(clusterNode);
		if (node == null) {
			map.put("result","failure");
			return map;
		}
		// 节点心跳超过1200秒未更新时才允许解锁
		if (DateUtil.getDiffSeconds(node.getHaertTime(), DateUtil.getNowTime()) > 1200) {
			try {
				djobLockMapper.deblockingByServerName(node.getServerName());
				map.put("result","success");
			} catch (Exception e) {
				logger.error("deBlockServer(String, String)", e); //$NON-NLS-1$
				map.put("result","failure");
			}
		}else {
			map.put("result","timeon");
		}
		return map;
	}
	
	/**
	 * 函数说明：删除某个节点的记录
	 * 
	 */
	@RequestMapping(value="deleteClusterReg.ajax",params="f=BSYS.0107")
	@ResponseBody
	public Map<String,String> deleteClusterReg(@RequestParam("host") 	String host, 
			@RequestParam("storePath") 							String storePath){
		Map<String,String> map = new HashMap<String,String>();
		ClusterNode clusterNode = new ClusterNode();
		clusterNode.setHost(host);
		clusterNode.setStorePath(storePath);
		int num=0;
		try {
				// A thrown delete is only logged; num stays 0, so the client sees "timeon", the
				// same answer as when no row matched.
				num = clusterRegMapper.deleteByPrimaryKey(clusterNode);
			} catch (Exception e) {
				logger.error("deleteClusterReg(String, String)", e); //$NON-NLS-1$
			}
		if (num==1) {
			map.put("result","success");
		}else {
			map.put("result","timeon");
		}
		return map;
	}
	
	/**
	 * 函数说明：删除cluster_reg中间件服务器REQ连接服务器的相关配置信息
	 */
	@RequestMapping(value="deleteConnectServer.ajax",params="f=BSYS.0107.deleteConnectServer")
	@ResponseBody
	public int deleteConnectServer(){
		// The affected row count is returned as the response body.
		return clusterRegMapper.deleteConnectServer();
	}
	
	/**
	 * 函数说明：自动初始化网络ip
	 */
	@RequestMapping(value="initConnectionServers.ajax",params="f=BSYS.0107.initConnectionServers")
	@ResponseBody
	public String initConnectionServer(final HttpServletRequest request){
		// A new thread uuid tags every online-log line this run writes; it is returned so the
		// client can find those lines.
		String threadId = LoginManager.getLogin().reInitThreadUuid();
		// 请求结束后容器会回收request，异步任务只带走scheme
		final String scheme = request.getScheme();
		asynRunner.run(new Runnable() {
			@Override
			public void run() {
				//主动测试连接选择ip
				testConnectServerByIp(scheme,threadId);
			}
		});
		return threadId;
	}
	
	/**
	 * 函数说明：测试所有节点，通过远程访问的方式；成功时把返回的ip设置为本节点的内网ip
	 */
	private void testConnectServerByIp(final String scheme,String threadId){
		ClusterNode vo = null;
		// This node's row is kept as vo and never probed; every other row is tested in list order.
		String serverName = clusterService.whoAmI().getServerName();
		List<ClusterNode> nodeList = clusterRegMapper.getAll();
		String result = null;
		for (ClusterNode node : nodeList) {
			//不测试自己本机
			if (!serverName.equals(node.getServerName())) {
				String value = testNodeConnect(scheme, node, threadId);
				// A later successful peer overwrites an earlier one. A "true" reachability answer
				// never counts, because only replies starting with "success" carry an ip.
				if (StringUtil.isNotEmpty(value) && value.startsWith("success")) {
					result = value;
				}
			} else {
				vo = node;
			}
		}
		// Needs at least one peer reply starting with "success" and this node's own row in the
		// list.
		if (StringUtil.isNotEmpty(result) && vo != null  && result.startsWith("success")) {
			String ip = result.split("\t")[1];
			vo.setInnerIp(ip);
			// A full update by primary key writes vo back with only innerIp changed.
			clusterRegMapper.updateByPrimaryKey(vo);
			onlineLogService.insertOnlineLog(threadId, "本节点的内网ip已设置为:"+ip, LoginManager.getUserId());
		}
	}
	
	/**
	 * 函数说明：获取成功连接的ip地址
	 */
	public  String connectionByIp(String hosts, String status, String scheme, String innerIp, String port,
			String webAppName, String serverName, String storePath,String sql,String threadId) {
		String[] ips = hosts.split(";");//这是所有ip，可能不止一个
		String urlContent = null;
		try {
			for (int i = 0; i < ips.length; i++) {
				// A RUNNING node gets the HTTP probe. Any other status gets a reachability check
				// with a 3000 ms timeout, recorded as the text "true" or "false".
				if ("RUNNING".equals(status)) {
					String url = scheme+"://"+ips[i]+":"+port+webAppName+"/testClusterStatus.html";
					urlContent = UrlHelper.getUrlContent(url);
				}else {
					boolean connect = InetAddress.getByName(ips[i]).isReachable(3000);
					urlContent = connect+"";
				}
				// && binds before ||, so the attempt passes on a reply starting with "success" or
				// on a "true" reachability result.
				if (StringUtil.isNotEmpty(urlContent) && urlContent.startsWith("success") || "true".equals(urlContent)) {
					try {
						// The first passing address is saved as inner_ip for the row matching
						// hosts and storePath, and its reply is returned. If the save throws, the
						// loop moves on to the next address.
						JdbcSupportDAO.getJdbcTemplate().update(sql,ips[i],hosts,storePath);
						onlineLogService.insertOnlineLog(threadId, 
								"节点名为:"+serverName+";端口号为:"+port+";路径为:"+webAppName+";尝试使用IP"+ips[i]
										+"连接成功!;已成功将内网IP设置为"+ips[i], LoginManager.getUserId());
						return urlContent;
					} catch (Exception e) {
						logger.error("innerIp保存失败", e);
					}
				}else {
					onlineLogService.insertOnlineLog(threadId, 
							"节点名为:"+serverName+";端口号为:"+port+";路径为:"+webAppName+";尝试使用IP"
							+ips[i]+"连接失败!!", LoginManager.getUserId());
				}
			}
			// Reached after all addresses fail. It also fires after a "true" reachability pass
			// whose save failed, since "true" does not start with "success".
			if (StringUtil.isEmpty(urlContent) || !urlContent.startsWith("success") || "false".equals(urlContent)) {
				onlineLogService.insertOnlineLog(threadId, 
						"节点名为:"+serverName+";host为:"+hosts+";端口号为:"+port+";路径为:"+webAppName
						+"的配置信息有误或者连接超时!!,没有发现能够连接的IP!!", LoginManager.getUserId());
				return urlContent;
			}
		} catch (Exception e) {
			logger.error("测试连接失败!!", e);
			onlineLogService.insertOnlineLog(threadId, 
					"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
		}
		// Returns the last attempt's reply, which may be null.
		return urlContent;
	}
	
	private String testNodeConnect(final String scheme,ClusterNode node,String threadId){
		String hosts = node.getHost();
		String innerIp = node.getInnerIp();
		if(StringUtil.isEmpty(innerIp))
			innerIp = hosts.split(";")[0];//这是所有ip，可能不止一个
		String port = node.getPort();
		String webAppName = node.getWebAppName();
		String serverName = node.getServerName();
		String storePath = node.getStorePath();
		String url = scheme+"://"+innerIp+":"+port+webAppName+"/testClusterStatus.html";
		String sql = "update jes_cluster_reg set inner_ip=? where host=? and store_path=?";
		String value = null;
		String info = "";
		try {
			// Same probe as connectionByIp: HTTP for a RUNNING node, a 3000 ms reachability check
			// otherwise.
			if ("RUNNING".equals(node.getStatus())) {
				value = UrlHelper.getUrlContent(url);
				info = "使用HTTP协议连接成功!!";
			}else {
				boolean connect = InetAddress.getByName(innerIp).isReachable(3000);
				value = connect+"";
				info = "使用TCP协议连接成功,请启动该节点服务,测试HTTP协议能否成功连接!!!";
			}
			if (StringUtil.isNotEmpty(value) && value.startsWith("success") || "true".equals(value)) {
				onlineLogService.insertOnlineLog(threadId, 
						"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+info, LoginManager.getUserId());
				return value;
			}else {
				onlineLogService.insertOnlineLog(threadId, 
						"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
			}
			// Reached only when the first probe failed. connectionByIp retries every host address
			// and may store a new inner ip for that node, but its reply is dropped, and this
			// method returns the first probe's value.
			connectionByIp(hosts, node.getStatus(), scheme, innerIp, port,
					webAppName, serverName, storePath,sql,threadId);
		} catch (Exception e) {
			logger.error("测试连接失败!!", e);
			onlineLogService.insertOnlineLog(threadId, 
					"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
		}
		return value;
	}
}
