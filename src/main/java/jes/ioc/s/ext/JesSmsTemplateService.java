/*
 * Manages SMS templates together with their correlated users, which are kept in two separate
 * mappers. save and delete change the user table only after the template row itself changed, while
 * update touches the template row alone. Paged lists turn offset and limit into a RowBounds, and
 * each paged list has a count method to match.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.UUID;

import jes.ext.entity.JesSmsCorrelationUser;
import jes.ext.entity.JesSmsTemplate;
import jes.ioc.dao.ext.JesSmsCorrelationUserMapper;
import jes.ioc.dao.ext.JesSmsTemplateMapper;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JesSmsTemplateService {
	// 记录运行信息
	private static final Logger logger = Logger.getLogger(JesSmsTemplateService.class);
	@Autowired
	private JesSmsCorrelationUserMapper jesSmsCorrelationUserMapper;
	@Autowired
	private JesSmsTemplateMapper jesSmsTemplateMapper;

	public int save(JesSmsTemplate jesSmsTemplate) {
		int result = jesSmsTemplateMapper.insert(jesSmsTemplate);
		// Users are inserted only when the template insert reported at least one row. Each user
		// gets a fresh 32-character hex ID, which is a UUID with its dashes removed. The
		// template's user list must not be null, because the loop iterates it directly.
		if(result>0) {
			for (JesSmsCorrelationUser jesSmsCorrelationUser : jesSmsTemplate.getSmsCorrelationUserList()) {
				jesSmsCorrelationUser.setCorrelationId(UUID.randomUUID().toString().replace("-",""));
				jesSmsCorrelationUserMapper.insert(jesSmsCorrelationUser);
			}
		}
		return result;
	}

	public int delete(String smsTemplateId) {
		int result = jesSmsTemplateMapper.deleteBySmsTemplateId(smsTemplateId);
		// Correlated users are removed only when a template row was deleted, so an unknown ID
		// leaves both tables untouched.
		if(result>0) {
			jesSmsCorrelationUserMapper.deleteBySmsTemplateId(smsTemplateId);
		}
		return result;
	}

	public JesSmsTemplate getSmsTemplate(String smsTemplateId) {
		List<JesSmsCorrelationUser> smsCorrelationUserList = jesSmsCorrelationUserMapper.
				getSmsCorrelationUserList(smsTemplateId);
		JesSmsTemplate smsTemplate = jesSmsTemplateMapper.selectBySmsTemplateId(smsTemplateId);
		// The user list is attached only when it is non-empty. Otherwise the template keeps
		// whatever list the mapper gave it.
		if(smsCorrelationUserList!=null&&smsCorrelationUserList.size()>0){
			smsTemplate.setSmsCorrelationUserList(smsCorrelationUserList);
		}
		return smsTemplate;
	}

	/**
	 * Only the template row changes here, and its correlated users are left as they are.
	 */
	public int update(JesSmsTemplate jesSmsTemplate) {
		return jesSmsTemplateMapper.updateBySmsTemplateId(jesSmsTemplate);
	}

	public List<JesSmsTemplate> getAllSmsTemplateList() {
		return jesSmsTemplateMapper.getAllSmsTemplateList();
	}

	public List<JesSmsTemplate> getListSmsTemplate(int offset, int limit, String smsTemplateId) {
		return jesSmsTemplateMapper.getListSmsTemplate(new RowBounds(offset,limit),smsTemplateId);
	}

	public int getSmsTemplateCount(String smsTemplateId) {
		return jesSmsTemplateMapper.getSmsTemplateCount(smsTemplateId);
	}

	public List<JesSmsTemplate> getAllListSmsTemplate(int offset, int limit) {
		return jesSmsTemplateMapper.getAllListSmsTemplate(new RowBounds(offset,limit));
	}

	public int getAllSmsTemplateCount() {
		return jesSmsTemplateMapper.getAllSmsTemplateCount();
	}

}
