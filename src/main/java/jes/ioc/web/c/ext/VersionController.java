/*
 * Builds the version list shown for the application: one "JES" entry from version files under
 * WEB-INF/classes/version, then one entry for each library in WEB-INF/lib whose name contains
 * "jes-". VersionService reads the version data from each location; any exception is logged and
 * whatever entries were built so far are returned.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.s.ext.VersionService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VersionController {
	
	final private static Logger logger = Logger.getLogger(VersionController.class);
	
	final private static String SUBJARPATH = "/WEB-INF/lib";
	
	final private static String JESSIGN = "jes-";
	
	@Autowired
	private VersionService versionService;
	/**
	 * 
	 * @category 显示相关jar包的版本信息
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/versionInfo.ajax", params = { "f=BSYS.main.versionInfo" })
	public List<Map<String, Object>> versionInfo(HttpServletRequest request) {
		
		List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
		// Backslashes become forward slashes so the paths built below are uniform on Windows too.
		String webRoot = request.getSession().getServletContext().getRealPath("/").replaceAll("\\\\", "/");
		try {
			String classesPath = webRoot + "/WEB-INF/classes/" + "version/";
			List<?> jesVersions = this.versionService.jesVersionInfo(classesPath);
			// The JES entry is added only when at least one version record was found.
			if(jesVersions.size()>0){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", "JES");
				map.put("versions", jesVersions);
				list.add(map);
			}
			
			File file = new File(webRoot + SUBJARPATH);
			// Without a lib folder only the JES entry, if any, is returned.
			if(!file.exists()){
				return list;
			}
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File jarFile = files[i];
				// The match is a substring test, so "my-jes-util.jar" also qualifies.
				if(jarFile.getName().contains(JESSIGN)){
					Map<String, Object> map = new HashMap<String, Object>();
					String jarPath = (webRoot + SUBJARPATH + File.separator +  jarFile.getName()).replaceAll("\\\\", "/");
					map.put("name", jarFile.getName());
					map.put("versions", this.versionService.jarVersionInfo(jarPath));
					list.add(map);
				}
			}
		} catch (Exception e) {
			logger.error("jarInfoList(HttpServletRequest)", e);
		}
		return list;
	}
	
}
