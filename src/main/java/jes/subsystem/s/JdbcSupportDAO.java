package jes.subsystem.s;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Static access to the system database. Declared in applicationContext.xml ahead of the scanned
 * beans, which hands it the JdbcTemplate at start.
 */
public class JdbcSupportDAO {

	private static JdbcTemplate jdbcTemplate;

	public void setJdbcTemplate(JdbcTemplate template) {
		jdbcTemplate = template;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public static DatabaseInfo getDatabaseInfo() {
		return jdbcTemplate.execute((ConnectionCallback<DatabaseInfo>) DatabaseInfo::new);
	}

	/**
	 * The kind of the system database by its product name: Oracle, DB2, anything else mysql.
	 */
	public static DBType getDbType() {
		String productName = getDatabaseInfo().getProductName().toUpperCase();
		if (productName.contains("ORACLE")) {
			return DBType.oracle;
		}
		if (productName.contains("DB2")) {
			return DBType.db2;
		}
		return DBType.mysql;
	}

	/**
	 * The first column of the first row as a string, null when there is no row.
	 */
	public static String queryForString(String sql) {
		return jdbcTemplate.query(sql, (ResultSetExtractor<String>) rs -> rs.next() ? rs.getString(1) : null);
	}
}
