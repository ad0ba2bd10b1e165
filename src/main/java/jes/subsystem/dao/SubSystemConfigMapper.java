/*
 * Reads one config value by key; JesConfig turns a null into its default.
 */
package jes.subsystem.dao;

import org.apache.ibatis.annotations.Select;

public interface SubSystemConfigMapper {

	@Select("select CONFIG_VALUE from jes_sub_system_config where CONFIG_KEY = #{configKey,jdbcType=VARCHAR}")
	String getConfigValue(String configKey);
}
