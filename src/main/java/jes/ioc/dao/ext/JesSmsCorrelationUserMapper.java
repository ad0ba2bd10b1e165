/*
 * MyBatis mapper for the link table between SMS templates and users. Links are removed per
 * template and inserted one row at a time. The user lookups read names and mobile numbers from
 * jes_user.
 */
package jes.ioc.dao.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSmsCorrelationUser;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface JesSmsCorrelationUserMapper extends JesSmsCorrelationUserMapperDAO{
    /**
     * Removes every link for the template and returns how many rows were deleted.
     */
    @Delete({
        "delete from jes_sms_correlation_user",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int deleteBySmsTemplateId(String smsTemplateId);

    @Insert({
        "insert into jes_sms_correlation_user (CORRELATION_ID, SMS_TEMPLATE_ID,USER_ID)",
        "values (#{correlationId,jdbcType=VARCHAR}, #{smsTemplateId,jdbcType=VARCHAR},#{userId,jdbcType=VARCHAR})"
    })
    int insert(JesSmsCorrelationUser record);
    
    /**
     * The IN subquery returns each linked user once even if linked several times. Each row is a
     * map keyed by column name.
     */
    @Select({"select USER_ID,USER_CNAME,MOBILE from jes_user where USER_ID in (select USER_ID from jes_sms_correlation_user where SMS_TEMPLATE_ID =#{smsTemplateId,jdbcType=VARCHAR})"})
    List<Map<String, String>> getUserList(String smsTemplateId);
    
    @Select({
        "select CORRELATION_ID, SMS_TEMPLATE_ID, USER_ID ",
        "from jes_sms_correlation_user where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<JesSmsCorrelationUser> getSmsCorrelationUserList(String smsTemplateId);
    
    //查询用户ID及其手机号
    @Select({"select USER_ID,MOBILE from jes_user where USER_ID = #{userId,jdbcType=VARCHAR}"})
    List<HashMap<String,String>> selectSmsUsers(String userId);
}
