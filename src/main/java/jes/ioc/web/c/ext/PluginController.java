/*
 * Builds a flat list of plugin rows for an admin page. pluginList first calls AnalyticalMap on
 * PluginInfoService and then reads four maps from it: plugin definitions by key, plugins per key,
 * user plugin definitions per key, and user plugins under a combined class-and-method key. Each
 * plugin listed under a definition becomes one CustomModel, labelled with its definition's class
 * name and description. Its pluginMethod list holds, for each user definition of the same key, the
 * user plugin stored under "className_methodName". The rows are returned under "customName".
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.PluginInfoService;
import jes.pub.model.CustomModel;
import jes.pub.model.CustomPlugin;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PluginController {
	@Autowired
	private PluginInfoService pluginInfoService;

	@RequestMapping(value = "pluginInfo.do", params = "f=BSYS.0415")
	public String ViewPage(ModelMap map) {
		map.put("", "");
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/plugin.js", map));
		return "nojsp";
	}

	@RequestMapping(value = "pluginList.ajax", params = "f=BSYS.0415.pluginList")
	@ResponseBody
	public Map<String, Object> pluginList() {
	
		// Called ahead of the four map getters below, so they are read after it has run.
		pluginInfoService.AnalyticalMap();
		List<CustomModel> pluginList = new ArrayList<CustomModel>();
		Map<String, Object> result = new HashMap<String, Object>();

		Map<String, List<CustomPlugin>> userPluginName = pluginInfoService.getUserPluginName();
		Map<String, CustomPlugin> userPlugin = pluginInfoService.getUserPlugin();
		Map<String, List<CustomPlugin>> customPlugin = pluginInfoService.getCustomPlugin();

		for (Map.Entry<String, CustomPlugin> entry : pluginInfoService.getCustomPluginName().entrySet()) {
			CustomPlugin pluginDef = entry.getValue();
			List<CustomPlugin> plugins = customPlugin.get(entry.getKey());
			List<CustomPlugin> userPluginNameList = userPluginName.get(entry.getKey());
			String interfaceName = StringUtil.idNameText(pluginDef.getClassName(), pluginDef.getDesc());
			for (CustomPlugin plugin : plugins) {
				CustomModel model = new CustomModel();
				model.setName(plugin.getName());
				model.setClassName(plugin.getClassName());
				model.setDesc(plugin.getDesc());
				model.setInterfaceName(interfaceName);
				List<CustomPlugin> pluginMethods = new ArrayList<CustomPlugin>();
				// With no user definitions for this key, the row keeps an empty method list rather
				// than null.
				if (null != userPluginNameList && userPluginNameList.size() > 0) {
					for (CustomPlugin userPluginDef : userPluginNameList) {
						String className = userPluginDef.getClassName();
						// Example: a user definition with class "A" and a plugin whose method name
						// is "run" look up key "A_run", so each row gets one entry per user
						// definition of its key.
						pluginMethods.add(userPlugin.get(className + "_" + plugin.getMethodName()));
					}
				}
				model.setPluginMethod(pluginMethods);
				pluginList.add(model);
			}

		}

		result.put("customName", pluginList);
		return result;
	}

}
