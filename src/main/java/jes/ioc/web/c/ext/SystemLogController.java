/*
 * Backs a log-browsing page: it renders the page script, serves a folder tree and file listings,
 * streams a chosen file as a download, and manages saved folder paths through SystemlogService.
 * Every endpoint that takes a client path first passes it through inLogFolders, which
 * canonicalizes it and accepts it only inside a folder that logFolders rebuilds on each call.
 * logFolders gathers the three getJesSysInfo paths, JES_DEFAULT_PATH and the saved paths, so
 * saving a path through addScFilePath widens what the other endpoints accept. Root tree nodes come
 * from those same folders, and their ids (full paths) are what the page sends back as node or
 * path.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.ext.SystemlogService;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.utils.IOUtil;
import jes.utils.Log4jUtils;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SystemLogController {

	final private static Logger logger = Logger.getLogger(SystemLogController.class);

	@Autowired
	private SystemlogService systemlogService;

	@RequestMapping(value = "/systemLogManager.do", params = { "f=BSYS.0403" })
	public String go(ModelMap model,
			@RequestParam Map<String, String> datas) {
		Map<String, Object> vars = new HashMap<String, Object>();
		// The service's default path seeds the page so the file grid can load before the user
		// picks a tree node.
		vars.put("path", this.systemlogService.getDefaultFilePath());
		
		// Any non-empty isInst value gives "Y" and an absent or empty one gives "N"; the template
		// receives only this flag, not the raw parameter.
		if(StringUtil.isNotEmpty(datas.get("isInst"))){
			vars.put("instQx", "Y");
		}else {
			vars.put("instQx", "N");
		}
		model.put("content", TextTemplateUtil.mergingByClassPath(
				"vm/ext/systemLogManager.js", vars));
		return "nojspDownload";
	}

	@ResponseBody
	@RequestMapping(value = "/getLogFileInfo.ajax", params = { "f=BSYS.0403" })
	public List<Map<String, String>> getFileInfo(
			@RequestParam(value = "path") String path) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			File file = new File(path);
			// Paths outside the browsed folders get an empty list rather than an error, so the
			// grid simply shows nothing.
			if (!inLogFolders(path)) {
				return list;
			}

			// listFiles returns null when the path is not a readable directory; the loop then
			// throws NullPointerException, which the empty catch below turns into an empty list.
			File[] files = file.listFiles();

			for (File f : files) {
				String filesName = f.getName();

				if (f.isFile()) {
					DecimalFormat df = new DecimalFormat("0.00");
					long filesize = f.length();
					Map<String, String> map = new HashMap<String, String>();
					// Bytes above 1024 become KB and KB above 1024 become M: 1024 gives "1024 B",
					// 2048 gives "2.00 KB" (2048/1024 = 2 is not above 1024), and 3145728 gives
					// "3.00 M" (3072 KB is above 1024).
					map.put("filesize",
							filesize > 1024 ? filesize / 1024 > 1024 ? df
									.format(filesize / 1024.0 / 1024.0)
									+ " M"
									: df.format(filesize / 1024.0) + " KB"
									: filesize + " B");
					map.put("filesName", filesName);
					DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String filetime = format.format(new Date(f.lastModified()));
					map.put("modifytime", filetime);
					// The type is the text after the last dot: "app.log.1" yields "1", and a name
					// with no dot yields the whole name.
					String[] filetype = filesName.split("\\.");
					map.put("filetype", filetype[filetype.length - 1]);
					// The absolute path is what the page later passes back as logfilepath to
					// downLoadLogFile.
					map.put("logfilepath", f.getAbsolutePath());
					list.add(map);
				}
			}
		} catch (NullPointerException e) {
			
		}catch (Exception e) {
			logger.error("getFileInfo(HttpServletRequest, String)", e);
		}

		return list;
	}

	@ResponseBody
	@RequestMapping(value = "/getLogFilesTree.ajax", params = { "f=BSYS.0403" })
	public Iterable<TreeNodeModel> getInstTree(
			HttpServletRequest servletRequest,
			@RequestParam(value = "node") String node) throws IOException {

		File[] files = null;
		if ("root".equals(node)) {
			// For "root" the tree shows each browsed folder itself; the LinkedHashSet keeps its
			// order with duplicates already removed.
			files = logFolders().toArray(new File[0]);
		} else if (inLogFolders(node)) {
			files = new File(node).listFiles();
		}

		TreeModel tModel = new TreeModel();

		// A node outside the browsed folders, or one that cannot be listed, leaves files null and
		// yields an empty tree instead of an exception.
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				TreeNodeModel treeNodeModel = new TreeNodeModel();
				// A filesystem root such as "/" has an empty name, so its path is shown instead.
				treeNodeModel.setText(StringUtil.isEmpty(f.getName()) ? f
						.getPath() : f.getName());
				treeNodeModel.setId(f.getPath());
				treeNodeModel.setLeaf(false);
				tModel.addNode(treeNodeModel, null);
			}
		}

		return tModel;
	}

	@ResponseBody
	@RequestMapping(value = "/getLogFilesTreeByInst.ajax", params = { "f=BSYS.0403" })
	public Iterable<TreeNodeModel> getLogFilesTreeByInst(
			HttpServletRequest servletRequest,
			@RequestParam(value = "node") String node) throws IOException {
		File[] files = null;
		// 取出默认路径 ，再与本机构进行比对， 若 默认路径中的目录等于本机构 ，则加入列表
		String defPath = JesConfig.getConfigValue("JES_DEFAULT_PATH", "0000")
				.trim();

		if ("root".equals(node)) {
			// At root this lists the children of JES_DEFAULT_PATH without checking inLogFolders,
			// since that folder is itself one of the browsed folders.
			files = new File(defPath).listFiles();
		} else if (inLogFolders(node)) {
			files = new File(node).listFiles();
		}

		TreeModel tModel = new TreeModel();

		for (File f : files == null ? new File[0] : files) {
			// At root every child directory is added; below root only children whose path ends
			// with the logged-in user's institution id are kept.
			if ("root".equals(node)
					|| f.getPath().endsWith(
							LoginManager.getLogin().getInstId())) {

				if (f.isDirectory()) {
					TreeNodeModel treeNodeModel = new TreeNodeModel();
					treeNodeModel.setText(StringUtil.isEmpty(f.getName()) ? f
							.getPath() : f.getName());
					treeNodeModel.setId(f.getPath());
					treeNodeModel.setLeaf(false);
					tModel.addNode(treeNodeModel, null);
				}
			}
		}

		return tModel;
	}

	@ResponseBody
	@RequestMapping(value = "/downloadLogFile.ajax", params = { "f=BSYS.0403" })
	public void downLoadLogFile(HttpServletResponse response,
			@RequestParam(value = "logfilepath") String logfilepath,
			@RequestParam(value = "filesName") String filesName)
			throws IOException {
		InputStream input = null;
		OutputStream output = null;
		// 解码
		String fileName = URLDecoder.decode(filesName, "UTF-8");
		File file = new File(URLDecoder.decode(logfilepath, "UTF-8"));
		// A missing file or one outside the browsed folders writes nothing and leaves an empty
		// response.
		if (file.exists() && inLogFolders(file.getPath())) {
			try {
				// Reset clears any headers or buffered output set earlier, so only this file's
				// headers and bytes are sent.
				response.reset();
				response.setContentType("application/bin");
				response.addHeader("Content-Disposition",
						"attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));

				response.addHeader("Content-Length", "" + file.length());
				input = new FileInputStream(file);
				output = response.getOutputStream();

				IOUtil.copy(input, output);
			} catch (IOException e) {
				logger.error("downloadLogFile(HttpServletResponse, String, String)", e);
			} finally {
				// Only the file stream is closed here; the response stream is left to the servlet
				// container.
				if (null != input) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	
	/**
	 * 得到项目启动目录
	 * 根据需要,变量分别为  log4jPath ,jesStartPath ,other 三种
	 * log4jPath 表示  JES 加载log4j日志目录
	 * jesStartPath 为 JES 加载主目录
	 * other 为加载主目录
	 *  
	 * @param sysInfo
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/getJesSysInfo.ajax", params = { "f=BSYS.0403" })
	public String getJesSysInfo(@RequestParam(value = "sysInfo") String sysInfo) {
		// All three answers derive from the directory of the first daily-rolling log4j appender,
		// except "other".
		String jesPath = Log4jUtils.getFirstDailyRollingAppenderDir();
	
		if("log4jPath".equals(sysInfo)){
			// Drops the last 9 characters of that directory; a directory shorter than 9 characters
			// makes substring throw.
			return jesPath.substring(0, jesPath.length()-9);
		}else if("jesStartPath".equals(sysInfo)) {
			// Drops the last 19 characters in the same way.
			return jesPath.substring(0, jesPath.length()-19);
		}else {
			return JesContextLoaderListener.getAppStorePath();
		}
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/viewScFilePath.ajax", params = { "f=BSYS.0403" })
	public List<Map<String, Object>> viewScFilePath() {
		List<Map<String, Object>> li = this.systemlogService.getScFilePath();
		// With nothing saved, one placeholder row with an empty value is returned so the selector
		// still has an entry; logFolders skips blank values, so the placeholder is not a folder.
		if(null == li || 0 == li.size()){
			li = new ArrayList<Map<String, Object>>();
			
			HashMap <String, Object> defaultItem = new HashMap<String,Object>();
			defaultItem.put("OBJECT_ID", "请选择");
			defaultItem.put("OBJECT_VALUE", "");
			li.add(defaultItem);
		}
		
		return li; 
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/addScFilePath.ajax", params = { "f=BSYS.0403" })
	public String addScFilePath(
			@RequestParam(value = "path") String path, 
			@RequestParam(value = "objectId") String objectId) throws IOException {
		// Only paths already inside a browsed folder can be saved, so saving cannot reach new
		// areas outside them.
		if (!inLogFolders(path)) {
			return "路径收藏失败!!";
		}
		return this.systemlogService.addScFilePath(path, objectId);
	}
	
	@ResponseBody
	@RequestMapping(value = "/saveScFilePathByDefault.ajax", params = { "f=BSYS.0403" })
	public String saveScFilePathByDefault(
			@RequestParam(value = "objectId") String objectId) {
		return this.systemlogService.saveScFilePathByDefault(objectId);
	}
	
	@ResponseBody
	@RequestMapping(value = "/deleteScFilePath.ajax", params = { "f=BSYS.0403" })
	public String deleteScFilePath(
			@RequestParam(value = "objectId") String objectId) {
		return this.systemlogService.deleteScFilePath(objectId);
	}

	/**
	 * The folders this page browses: those of the app path menu (getJesSysInfo), the folder of the
	 * institutions' log folders (JES_DEFAULT_PATH) and the saved paths.
	 */
	private Set<File> logFolders() throws IOException {
		List<String> paths = new ArrayList<String>();
		for (String sysInfo : new String[] { "log4jPath", "jesStartPath", "other" }) {
			paths.add(getJesSysInfo(sysInfo));
		}
		paths.add(JesConfig.getConfigValue("JES_DEFAULT_PATH", "0000"));
		List<Map<String, Object>> saved = this.systemlogService.getScFilePath();
		// The null check lets a service that returns null add no saved paths.
		for (int i = 0; null != saved && i < saved.size(); i++) {
			paths.add((String) saved.get(i).get("OBJECT_VALUE"));
		}
		Set<File> folders = new LinkedHashSet<File>();
		for (String path : paths) {
			if (StringUtil.isNotBlank(path)) {
				// Canonical form removes "..", redundant separators and symbolic links, so each
				// entry matches the form inLogFolders compares against.
				folders.add(new File(path.trim()).getCanonicalFile());
			}
		}
		return folders;
	}

	/** Whether the path is one of the folders this page browses or lies inside one of them. */
	private boolean inLogFolders(String path) throws IOException {
		File file = new File(path).getCanonicalFile();
		for (File folder : logFolders()) {
			// Path.startsWith compares whole name elements, so "/logs2/x" is not inside "/logs"
			// while "/logs/x" is.
			if (file.toPath().startsWith(folder.toPath())) {
				return true;
			}
		}
		return false;
	}
}
