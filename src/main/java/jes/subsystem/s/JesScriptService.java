package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Service;

/**
 * Runs SQL scripts on the system database.
 */
@Service
public class JesScriptService {

	/**
	 * Runs the statements of a script, separated by ';', in one batch; answers the update count
	 * of each.
	 */
	public int[] execute(String script) {
		List<String> statements = new ArrayList<String>();
		ScriptUtils.splitSqlScript(script, ';', statements);
		return JdbcSupportDAO.getJdbcTemplate().batchUpdate(statements.toArray(new String[statements.size()]));
	}
}
