/*
 * Backs the BSYS cancelable SQL screen: the page script, a paged list of recorded executions, a
 * test run, cancellation by tid, and record removal. Listing and removal go through
 * SsDataSourceMapper. Running and cancelling go through CancelableSqlExecutor, which the test
 * handler calls on its own thread. The page is built from a cached status dictionary and a
 * configured test button, both merged into a script template.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.pub.entity.CancelableSql;
import jes.pub.entity.JesCancelableSql;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.CancelableSqlExecutor;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CancelableSqlController {

	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	@Autowired
	private CancelableSqlExecutor cancelableSqlExecutor;
	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private ButtonService buttonService;

	@RequestMapping(value = "cancelableSqlPage.do", method = RequestMethod.GET, params = "f=BSYS.0419")
	public String cancelableSql(ModelMap modelMap) {
		Map<String, Object> params = new HashMap<String, Object>();
		//字典
		Map<?, ?> dictMapFromCache = dictionaryService
				.getDictMapFromCache("BSYS_SQL_EXE_STATUS");
		// The status dictionary is optional. When it is not cached, sqlExeStatus is left out of
		// the template parameters.
		if (null != dictMapFromCache) {
			params.put("sqlExeStatus",
					StringUtil.jsonFromObject(dictMapFromCache));
		}
		//按钮
		String testButtonScript = buttonService.getButtonByKey("BSYS",
				"cancelableSql.TestButton").getExtJsSimpleScript();
		params.put("testButton", testButtonScript);
		
		modelMap.put(
				"jsContent",
				TextTemplateUtil.mergingByClassPath(
						"vm/ext/cancelableSqlPage.js", params));

		return "nojsp4js";
	}

	@RequestMapping(value = "getCancelableSqlData.ajax", params = "f=BSYS.0419")
	@ResponseBody
	public HashMap<String, Object> getCancelableSqlData(
			@RequestParam Map<String, String> map,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// RowBounds(start, limit) skips start rows and returns at most limit rows, so start 20
		// with limit 10 gives rows 21 to 30. The count uses the same filter map, unpaged, for the
		// total.
		List<JesCancelableSql> list = ssDataSourceMapper
				.getCancelableSqlData(new RowBounds(start, limit), map);
		result.put("total", ssDataSourceMapper.getCancelAbleSqlCount(map));
		result.put("cancelableSqlList", list);
		return result;
	}

	@RequestMapping(value = "testCancelSql.ajax", params = "f=BSYS.0419")
	@ResponseBody
	public Object testCancelSql(@RequestParam("desc") String desc,
			@RequestParam("sql") String sql) {

		final CancelableSql cancelableSql = new CancelableSql("TEST", desc,
				sql, "BSYS");
		// The SQL runs on a new thread so the request returns at once. The reply only says that
		// the test began; the run's outcome is not part of it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cancelableSqlExecutor.execSql(cancelableSql);
			}
		}).start();
		return new EasyResult4FormSubmit(true,MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.CancelableSqlController.csks",null,"测试开始",null)+"！");
	}

	@RequestMapping(value = "cancelOpreation.ajax", params = "f=BSYS.0419")
	@ResponseBody
	public boolean cancelOpreation(@RequestParam("tid") String tid) {

		return cancelableSqlExecutor.cancel(tid);
	}

	@RequestMapping(value = "removeRecordByTid.ajax", params = "f=BSYS.0419")
	@ResponseBody
	public String removeRecordByTid(@RequestParam("tids") String[] tids) {
		// Affected rows are summed over all tids. "1" means at least one record was removed, and
		// "-1" means none was, which includes an empty tids array.
		int line = 0;
		for (String tid : tids) {
			line += ssDataSourceMapper.removeRecordByTid(tid);
		}

		if (line > 0) {
			return "1";
		} else {
			return "-1";
		}
	}
}
