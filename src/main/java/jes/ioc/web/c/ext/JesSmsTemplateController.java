/*
 * Handles the SMS template screen: a page carrying the current user's ids, paged template listing
 * with an optional filter, the recipients of one template, create or update of a template with its
 * recipient list, and deletion. Creation hands the service a template that carries its recipient
 * links. Update edits name and message through the service, but replaces the link rows directly
 * through the mapper: it deletes them all, then inserts one fresh row per user id. Recipients and
 * template ids arrive as comma-separated strings.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.ext.entity.JesSmsCorrelationUser;
import jes.ext.entity.JesSmsTemplate;
import jes.ioc.dao.ext.JesSmsCorrelationUserMapper;
import jes.ioc.s.ext.JesSmsTemplateService;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 短信模板设置[Controller层]
 */
@Controller
public class JesSmsTemplateController {
	private static final Logger logger = Logger.getLogger(JesSmsTemplateController.class);
	@Autowired
    private JesSmsTemplateService jesSmsTemplateService;
	@Autowired
	private JesSmsCorrelationUserMapper jesSmsCorrelationUserMapper;
	
	/**
	 * 短信模板页面
	 */
	@RequestMapping(value = "smsTemplate.do", params = "f=BSYS.0203")
	public String gotoPage(ModelMap m, @RequestParam("ssId") String ssId) {
		User user = LoginManager.getLogin().getUser();
		// The page receives the user id and institution id of the logged-in user.
		m.put("userId", user.getUserId());
		m.put("instId", user.getInstId());
		return "smsTemplate";
	}
	
	/**
	 * 短信模板列表
	 * @param start
	 * @param limit
	 * @param smsTemplate
	 * @return Object
	 */
	@ResponseBody
	@RequestMapping(value="querySmsTemplate.ajax", params = "f=BSYS.0203")
	public Object querySmsTemplate(@RequestParam("start")int start, 
								   @RequestParam("limit")int limit, 
			                       @RequestParam(value = "smsTemplate", required=false)String smsTemplate)
	{
		Map<String, Object> resultMap = new HashMap<String,Object>();
		List<JesSmsTemplate> listSmsTemplate = new ArrayList<JesSmsTemplate>();
		int count = 0;
		// An empty filter lists all templates; otherwise both the page and the total count use the
		// same filter, so paging stays consistent.
		if(StringUtil.isEmpty(smsTemplate)){
			listSmsTemplate = jesSmsTemplateService.getAllListSmsTemplate(start,limit);
			count = jesSmsTemplateService.getAllSmsTemplateCount();
		}else{
			listSmsTemplate = jesSmsTemplateService.getListSmsTemplate(start,limit,smsTemplate);
			count = jesSmsTemplateService.getSmsTemplateCount(smsTemplate);
		}
		resultMap.put("smsTemplateList", listSmsTemplate);
		resultMap.put("total", count);
		return resultMap;
	}
	
	/**
	 * 短信模板用户列表
	 * @param smsTemplateId
	 * @return Map<String, Object>
	 */
	@ResponseBody
	@RequestMapping(value="querySmsTemplateId.ajax", params = "f=BSYS.0203")
	public Map<String, Object> querySmsTemplateId(@RequestParam(value = "smsTemplateId", required=false)String smsTemplateId)
	{
		Map<String, Object> resultMap = new HashMap<String,Object>();
		// The template id is optional, so the mapper may be called with null.
		List<Map<String, String>> userList = jesSmsCorrelationUserMapper.getUserList(smsTemplateId);
		resultMap.put("userList", userList);
		return resultMap;
	}
	
	/**
	 * 保存、修改短信模板及接收用户
	 * @param m
	 * @param ssId
	 * @return EasyResult4FormSubmit
	 */
	@RequestMapping(value="sendSmsTemplate.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public Object saveSmsTemplate(ModelMap m, 
								  @RequestParam("ssId") String ssId, 
								  @RequestParam("userStr") String userStr,
								  @RequestParam("smsTemplateId") String smsTemplateId,
								  @RequestParam("smsTemplateName") String smsTemplateName,
								  @RequestParam("smsTemplateMsg") String smsTemplateMsg,
								  @RequestParam("userStrType") String userStrType){
		EasyResult4FormSubmit result = null;	
		// userStrType selects "save" or "update"; any other value leaves result null.
		if("save".equals(userStrType)){
			try {
				JesSmsTemplate stemplate = jesSmsTemplateService.getSmsTemplate(smsTemplateId);
				//保存操作
				if(StringUtil.isEmpty(stemplate)){
					// "u1,u2" becomes two links; an empty userStr still splits into one element,
					// an empty user id.
					String[] userStrTemp = userStr.split(",");
					List<JesSmsCorrelationUser> smsCorrelationUsers = new ArrayList<JesSmsCorrelationUser>();
			    	for(int i=0; userStrTemp.length>i; i++){
			    		// No correlation id is set on these links, unlike the update branch.
			    		JesSmsCorrelationUser jCorrelationUser = new JesSmsCorrelationUser();
			    		jCorrelationUser.setUserId(userStrTemp[i]);
			    		jCorrelationUser.setSmsTemplateId(smsTemplateId);
			    		smsCorrelationUsers.add(jCorrelationUser);
			    	}
					JesSmsTemplate jesSmsTemplate = new JesSmsTemplate();
					jesSmsTemplate.setSmsTemplateId(smsTemplateId);
					jesSmsTemplate.setSmsTemplateName(smsTemplateName);
					jesSmsTemplate.setSmsTemplateMsg(smsTemplateMsg);
					// Creation time is today's date, and the creator is the logged-in user.
					jesSmsTemplate.setCreateTime(DateUtil.getToday());
					jesSmsTemplate.setCreateUser(LoginManager.getUserId());
					jesSmsTemplate.setSmsCorrelationUserList(smsCorrelationUsers);
					jesSmsTemplateService.save(jesSmsTemplate);
					result = new EasyResult4FormSubmit(true,"保存成功！");
				}else{
					result = new EasyResult4FormSubmit(false,"模板ID已存在，请重新填写！");
				}
			} catch (Exception e) {
				// The failure is logged only at debug level, and the client gets a generic failure
				// message.
				logger.debug(e);
				result = new EasyResult4FormSubmit(false,"保存失败！");
			}
		}else if("update".equals(userStrType)){
			try {
				JesSmsTemplate jesSmsTemplate = jesSmsTemplateService.getSmsTemplate(smsTemplateId);
				jesSmsTemplate.setSmsTemplateName(smsTemplateName);
				jesSmsTemplate.setSmsTemplateMsg(smsTemplateMsg);
				// Old recipient links are deleted before the new list is inserted, so the list is
				// replaced, not merged.
				jesSmsCorrelationUserMapper.deleteBySmsTemplateId(smsTemplateId);
				jesSmsTemplateService.update(jesSmsTemplate);
		    	String[] userStrTemp = userStr.split(",");
		    	for(int i=0; userStrTemp.length>i; i++){
		    		JesSmsCorrelationUser jCorrelationUser = new JesSmsCorrelationUser();
		    		// A random UUID without hyphens gives a 32-character hex id.
		    		jCorrelationUser.setCorrelationId(UUID.randomUUID().toString().replace("-", ""));
		    		jCorrelationUser.setUserId(userStrTemp[i]);
		    		jCorrelationUser.setSmsTemplateId(smsTemplateId);
		    		jesSmsCorrelationUserMapper.insert(jCorrelationUser);
		    	}
				result = new EasyResult4FormSubmit(true,"更新成功！");
			} catch (Exception e) {
				logger.debug(e);
				result = new EasyResult4FormSubmit(false,"更新失败！");
			}
		}
		return result;
	}
	
	/**
	 * 删除短信模板
	 * @param templateId
	 * @return String
	 */
	@ResponseBody
	@RequestMapping(value="deleteSmsTemplate.ajax", params = "f=BSYS.0203")
	public String deleteSmsTemplate(@RequestParam("templateId")String templateId) {
		try{
			// The ids are deleted one at a time; the first exception stops the loop and answers
			// "fail", while earlier deletions already made are not undone here.
			String[] templateIds = templateId.split(",");
			for(int i=0; templateIds.length>i; i++){
				jesSmsTemplateService.delete(templateIds[i]);
			}
			return "success";
		}catch(Exception e){
			return "fail";
		}
	}
}
