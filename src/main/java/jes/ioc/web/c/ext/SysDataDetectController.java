/*
 * Keeps a static, ordered list of Dectect checks and exposes it to a page, to single runs by index
 * and to an export. The list starts with a memory check and a file check added when the class
 * loads. init then appends each check returned by DectectService once injection is done. Every
 * check's id is its position in the list, and the single-run handler takes that position as its
 * testId.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import jes.ext.util.FileDectect;
import jes.ext.util.MemoryDectect;
import jes.ioc.s.ext.DectectService;
import jes.ioc.s.ext.SysDataDetectService;
import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SysDataDetectController {
	
	@Autowired
	private SysDataDetectService sysDataDetectService;
	@Autowired
	private DectectService dectectService;
	/**
	 * Being static, the list and the ids assigned to it are shared by every instance of this
	 * controller.
	 */
	private static List<Dectect> testList = new LinkedList<Dectect>();
	
	static{
		
		// setId receives the size before the add, and the value it returns is what gets stored. So
		// the memory check gets id 0, the file check 1, and the first Spring check 2, matching
		// their list indexes.
		testList.add(new MemoryDectect().setId(testList.size()));
		testList.add(new FileDectect().setId(testList.size()));
	}
	@PostConstruct
	public void init(){
		
		for(Dectect thisTest : this.dectectService.getAllDectectInSpring()){
			testList.add(thisTest.setId(testList.size()));
		}
		
	}
	

	@RequestMapping(value = "sysDataDetect.do", params = "f=BSYS.0405")
	public String viewToSysData(ModelMap map) {
		
		Map<String,Object> params = new HashMap<String,Object>();
		// The whole list is serialized to JSON and handed to the template as tList.
		params.put("tList", StringUtil.jsonFromObject(testList));
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/sysDataDetect.js", params));
		return "nojspDownload";
	}
	
	
	@RequestMapping(value = "doSingleSysDectect.ajax", params = "f=BSYS.0405")
	@ResponseBody
	private DectectResult getSpace(@RequestParam("testId")int testId) {
		// testId is used directly as the list index, so a value outside 0 to size minus 1 makes
		// get throw IndexOutOfBoundsException.
		return testList.get(testId).test();
	}
	
	@RequestMapping(value = "exportExcel.ajax", params = "f=BSYS.0405.exportExcel")
	@ResponseBody
	public void exportExcel(HttpServletResponse response){
		// The export is given the response and the full list, and this method returns nothing
		// itself.
		this.sysDataDetectService.export(response, testList);
	}

}
