package jes.pub.runtime;

import jes.subsystem.dao.SubSystemConfigMapper;

/**
 * The platform's configuration (table jes_sub_system_config). Declared in applicationContext.xml,
 * which hands it the mapper at start.
 */
public class JesConfig {

	private static SubSystemConfigMapper subSystemConfigMapper;

	public void setSubSystemConfigMapper(SubSystemConfigMapper mapper) {
		subSystemConfigMapper = mapper;
	}

	/**
	 * The value configured for key, defaultValue where the key is absent.
	 */
	public static String getConfigValue(String key, String defaultValue) {
		String value = subSystemConfigMapper.getConfigValue(key);
		return value == null ? defaultValue : value;
	}
}
