/*
 * MyBatis mapper for jes_sms_template keyed by SMS_TEMPLATE_ID, covering insert, update, delete,
 * lookup and two paged listings. Each paged list pairs with a count query. Paging uses RowBounds,
 * which MyBatis applies to the fetched result rather than inside the SQL.
 */
package jes.ioc.dao.ext;

import java.util.List;

import jes.ext.entity.JesSmsTemplate;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface JesSmsTemplateMapper extends JesSmsTemplateMapperDAO {
	
    @Delete({
        "delete from jes_sms_template",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int deleteBySmsTemplateId(String smsTemplateId);

    @Insert({
        "insert into jes_sms_template (SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, ",
        "SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME)",
        "values (#{smsTemplateId,jdbcType=VARCHAR}, #{smsTemplateName,jdbcType=VARCHAR}, ",
        "#{smsTemplateMsg,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
        "#{createTime,jdbcType=VARCHAR})"
    })
    int insert(JesSmsTemplate record);
    
    @Select({
        "select",
        "SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME",
        "from jes_sms_template where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesSmsTemplate selectBySmsTemplateId(String smsTemplateId);

    /**
     * Overwrites every non-key column, CREATE_USER and CREATE_TIME included, so an edit must carry
     * the original creation values.
     */
    @Update({
        "update jes_sms_template",
        "set SMS_TEMPLATE_NAME = #{smsTemplateName,jdbcType=VARCHAR},",
          "SMS_TEMPLATE_MSG = #{smsTemplateMsg,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=CHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR} ",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int updateBySmsTemplateId(JesSmsTemplate record);
    
    /**
     * Returns all templates in no defined order.
     */
    @Select({
        "select",
        "SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME from jes_sms_template"
    })
    @ResultMap("BaseResultMap")
    List<JesSmsTemplate> getAllSmsTemplateList();
    
    /**
     * One search value matches either the id or the name exactly, so "T01" finds a template whose
     * id or name is T01. RowBounds is not a SQL parameter, so #{smsTemplate} binds the String.
     */
    @Select({
        "select",
        "f.SMS_TEMPLATE_ID, f.SMS_TEMPLATE_NAME, f.SMS_TEMPLATE_MSG, f.CREATE_USER, f.CREATE_TIME",
        "from jes_sms_template f where f.SMS_TEMPLATE_ID = #{smsTemplate,jdbcType=VARCHAR}",
        " or f.SMS_TEMPLATE_NAME = #{smsTemplate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<JesSmsTemplate> getListSmsTemplate(RowBounds rowBounds,String smsTemplate);
    
    /**
     * LIKE matches by pattern only when the caller includes wildcards such as %. Without them it
     * acts as an exact id match.
     */
    @Select("select count(*) from jes_sms_template where SMS_TEMPLATE_ID like #{smsTemplateId,jdbcType=VARCHAR}")
    int getSmsTemplateCount(String smsTemplateId);
    
    /**
     * Unfiltered page of all templates. Together with getAllSmsTemplateCount it gives the rows and
     * the total for one page.
     */
    @Select({
        "select",
        "f.SMS_TEMPLATE_ID, f.SMS_TEMPLATE_NAME, f.SMS_TEMPLATE_MSG, f.CREATE_USER, f.CREATE_TIME",
        "from jes_sms_template f"
    })
    @ResultMap("BaseResultMap")
    List<JesSmsTemplate> getAllListSmsTemplate(RowBounds rowBounds);
    
    @Select("select count(*) from jes_sms_template ")
    int getAllSmsTemplateCount();
}
