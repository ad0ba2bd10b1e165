/*
 * Backs a paged message view. The page handler renders a script template through the
 * "nojspDownload" view. The query handler returns the total row count together with one page of
 * rows, both filtered by the same request parameters. A third handler supplies the subsystem list.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.ExpendVService;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.DictionaryService;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ExpendVController
{
  @Autowired
  ExpendVService expendVService;

  @Autowired
  private DictionaryService dictionaryService;
  
  @Autowired
  private DictionaryMapper dictionaryMapper;

  @RequestMapping(value={"expendV.do"}, params={"f=BSYS.0420"})
  public String showExtendV(ModelMap m)
  {
    m.put("", "");
    m.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/expendV.js", m));

    return "nojspDownload";
  }

  @ResponseBody
  @RequestMapping(value={"selectExpendVMsg.ajax"}, params={"f=BSYS.0420"})
  public Map<String, Object> selectExpendVMessage(@RequestParam Map<String, String> params, @RequestParam("start") int start, @RequestParam("limit") int limit)
  {
    Map <String,Object> result = new HashMap<>();

    result.put("total", this.expendVService.selectCount(params));
    result.put("VMessageList", this.expendVService.selectVMessages(new RowBounds(start, limit), params));

    return result;
  }

  @ResponseBody
  @RequestMapping(value={"getSubSystems.ajax"}, params={"f=BSYS.0420"})
  public List<Map<String, Object>> getSubSystems() {
    return expendVService.selectSubSystem();
  }
  
}
