package jes.pub.runtime.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads and writes one BLOB cell of the system database: the column field of the row of a table
 * whose primary key (one column) has the value id.
 */
@Repository
public class SysSpringJdbcDAO {

	private static final Logger logger = Logger.getLogger(SysSpringJdbcDAO.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Sends the cell to the response as a download named field_id.
	 */
	public void downloadFileSingle(String field, String id, String tableName, HttpServletResponse response) {
		byte[] content = jdbcTemplate.queryForObject(
				"select " + field + " from " + tableName + " where " + getKeyColumn(tableName) + " = ?", byte[].class, id);
		response.setContentType("application/octet-stream");
		response.addHeader("Content-Disposition", "attachment;filename=" + field + "_" + id);
		try {
			if (content != null) {
				response.getOutputStream().write(content);
			}
			response.flushBuffer();
		} catch (IOException e) {
			logger.error("downloadFileSingle(String, String, String, HttpServletResponse)", e);
		}
	}

	/**
	 * Replaces the cell with the stream's content; answers the count of rows changed.
	 */
	public int updateFile(String field, String tableName, String id, InputStream in) {
		return jdbcTemplate.update(
				"update " + tableName + " set " + field + " = ? where " + getKeyColumn(tableName) + " = ?",
				ps -> {
					ps.setBinaryStream(1, in);
					ps.setString(2, id);
				});
	}

	private String getKeyColumn(String tableName) {
		return jdbcTemplate.execute((ConnectionCallback<String>) con -> {
			ResultSet rs = con.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase());
			try {
				return rs.next() ? rs.getString("COLUMN_NAME") : null;
			} finally {
				rs.close();
			}
		});
	}
}
