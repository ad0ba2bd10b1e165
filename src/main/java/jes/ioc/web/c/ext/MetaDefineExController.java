/*
 * Serves an admin page for records held by MetaDefineExService and lets the client page through
 * them or delete chosen ones or all of them. The page handler merges a classpath script template
 * with a delete-button script and returns a fixed view name. The ajax handlers pass paging or id
 * arguments straight to the service and return its result. Each mapping matches only when request
 * parameter f carries its listed value.
 */
package jes.ioc.web.c.ext;

import java.util.Map;

import jes.subsystem.s.ButtonService;
import jes.subsystem.s.MetaDefineExService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MetaDefineExController {

	@Autowired
	private MetaDefineExService metaDefineExService;
	@Autowired
	private ButtonService buttonService;

	@RequestMapping(value = "metaDefineEx.do", params = "f=BSYS.0407")
	public String metaDefineEx(ModelMap map) {
		EasyMap params = new EasyMap();
		// The button script is looked up by the keys "BSYS" and "objIds.DelButton" and handed to
		// the template as buttonModel.
		params.putValue("buttonModel",buttonService.getButtonByKey("BSYS","objIds.DelButton").getExtJsSimpleScript());
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/metaDefineEx.js", params));
		return "nojsp";
	}

	@RequestMapping(value = "getMetaDefineEx.ajax", params = "f=BSYS.0407")
	@ResponseBody
	private Map<String, Object> getMetaDefineEx(@RequestParam("start")int start,@RequestParam("limit")int limit) {
		// start and limit are both required, so Spring rejects a request where either is missing
		// or is not an int.
		return metaDefineExService.select(start,limit);
	}

	@RequestMapping(value = "deleteObjIds.ajax", params = "f=BSYS.0407.deleteObjIds")
	@ResponseBody
	public String deleteObjIds(@RequestParam("objIds") String[] objIds) {
		// The service result goes back as plain text through String.valueOf, as it does for the
		// delete-all handler below.
		return String.valueOf(metaDefineExService.deleteObjIds(objIds));
	}
	
	@RequestMapping(value = "deleteAllObjIds.ajax", params = "f=BSYS.0407.deleteAllObjIds")
	@ResponseBody
	public String deleteAllObjIds() {
		return String.valueOf(metaDefineExService.deleteAllObjIds());
	}
}
