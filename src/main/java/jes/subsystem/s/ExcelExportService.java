/*
 * Builds an in-memory HSSF workbook with one sheet, fills it from a query on the system database,
 * then streams it to the HTTP response as an attachment.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * Sends the rows of a query as an Excel (.xls) download.
 */
@Service
public class ExcelExportService {
	private static final Logger logger = Logger.getLogger(ExcelExportService.class);

	/**
	 * Runs the SQL on the system database and writes one sheet: a bold header row of the column
	 * labels, then one row per record, every value as text.
	 */
	public void export(String sql, HttpServletResponse response, String fileName) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		// The file name may hold characters Excel rejects in sheet names, or be too long for one,
		// so createSafeSheetName adapts it for the sheet only; the download keeps the full name.
		final HSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(fileName));
		HSSFFont font = workbook.createFont();
		font.setBold(true);
		final HSSFCellStyle headStyle = workbook.createCellStyle();
		headStyle.setFont(font);
		// The header comes from the result metadata before any row is read, so an empty result
		// still gives a sheet with its header row.
		JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Object>() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException {
				ResultSetMetaData meta = rs.getMetaData();
				int count = meta.getColumnCount();
				HSSFRow head = sheet.createRow(0);
				// JDBC columns count from 1 and POI cells from 0, hence cell i - 1 for column i.
				for (int i = 1; i <= count; i++) {
					HSSFCell cell = head.createCell(i - 1);
					cell.setCellValue(meta.getColumnLabel(i));
					cell.setCellStyle(headStyle);
				}
				int rowNum = 1;
				while (rs.next()) {
					HSSFRow row = sheet.createRow(rowNum++);
					for (int i = 1; i <= count; i++) {
						// getString turns every value, numbers and dates too, into text, and a SQL
						// NULL is passed on as null.
						row.createCell(i - 1).setCellValue(rs.getString(i));
					}
				}
				return null;
			}
		});
		try {
			response.setContentType("application/vnd.ms-excel");
			// The name is URL-encoded as UTF-8 so that non-ASCII names survive in the header;
			// URLEncoder writes spaces as '+'.
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
			workbook.write(response.getOutputStream());
			workbook.close();
		} catch (IOException e) {
			logger.error("export(String, HttpServletResponse, String)", e);
		}
	}
}
