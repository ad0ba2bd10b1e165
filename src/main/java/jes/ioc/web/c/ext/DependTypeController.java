/*
 * Backs the dependency-type maintenance screen. The page handler renders a script template. The
 * list handler returns every type from the service. Delete, update and add each turn the service's
 * affected-row count into a success flag, where any count above zero is success and zero is
 * failure.
 */
package jes.ioc.web.c.ext;

import java.util.List;

import jes.ext.entity.DependType;
import jes.ioc.s.ext.DependTypeService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DependTypeController {
	
	@Autowired
	private DependTypeService dependTypeService;
	
	@RequestMapping(value="/dependType.do",params="f=BSYS.0412")
	public String dependType(ModelMap m) {
		// The model itself is passed as the template data, so the template sees every entry the
		// model holds at this point, including this empty-key one.
		m.put("", "");
		m.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/dependtype.js", m));
		return "nojsp";
	}
	
	@RequestMapping(value="/dependTypeList.ajax",params="f=BSYS.0412.dependTypeList")
	@ResponseBody
	public List<DependType> dependTypeList(){
		return dependTypeService.getDependTypeList();
	}
	
	@ResponseBody
	@RequestMapping(value="/delDependType.ajax",params="f=BSYS.0412.delDependType")
	public EasyResult4FormSubmit delDependType(@RequestParam("id") String id){
		return dependTypeService.delDependType(id) > 0
				? 
						new EasyResult4FormSubmit(true)
						:
							new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="/updateDependType.ajax",params="f=BSYS.0412.updateDependType")
	public EasyResult4FormSubmit updateDependType(DependType type){
		return dependTypeService.updateDependType(type) > 0
				? 
						new EasyResult4FormSubmit(true)
						:
							new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="/addDependType.ajax",params="f=BSYS.0412.addDependType")
	public EasyResult4FormSubmit addDependType(DependType type){
		return dependTypeService.addDependType(type) > 0
				? 
						new EasyResult4FormSubmit(true)
						:
							new EasyResult4FormSubmit(false);
	}
	
}
