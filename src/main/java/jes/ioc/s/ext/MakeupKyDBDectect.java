/*
 * A health check that compares each template business-key column's type letter, length and decimal
 * digits with the physical column, read through JDBC metadata. Mismatches are collected across all
 * templates and reported together with percent 100. An SQL failure also sets percent 100, and
 * otherwise the result is percent 0. Each key column uses its own connection, which is closed in
 * that iteration's finally block.
 */
package jes.ioc.s.ext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.JdbcUtil;

import org.springframework.stereotype.Service;

@Service
public class MakeupKyDBDectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键及其类型与数据库不一致";
	}

	@Override
	public DectectResult test() {
		DectectResult dectectResult = new DectectResult();
		String sql = "select a.TEMPLATE_ID,b.TABLE_NAME ,a.COLUMN_ID,a.COLUMN_NAME ," +
				"a.VALUE_TYPE,a.MAX_LENGTH,a.MAX_DIGIT "
				+ " FROM  dis_template_column a ,dis_template_info b WHERE a.TEMPLATE_ID=b.TEMPLATE_ID AND a.BUSINESS_KEY='Y'";
		List<Map<String, Object>> templateDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		List<Map<String, Object>> dataDetectList = new ArrayList<Map<String, Object>>();
		String quote = "\"";
		StringBuffer sb = new StringBuffer();
		for (Map<String, Object> data : templateDatas) {
			String templateId = (String) data.get("TEMPLATE_ID");
			String tableName = (String) data.get("TABLE_NAME");
			Object columnId = data.get("COLUMN_ID");
			// VALUE_TYPE must not be null, because it is compared with equals below and a
			// NullPointerException would escape the SQLException handler.
			Object valueType = data.get("VALUE_TYPE");
			Object maxLength = data.get("MAX_LENGTH");
			Object maxDigit = data.get("MAX_DIGIT");
			String dataType = "";
			Connection connection = null;
			ResultSet pkRSet = null;
			ResultSet resultSet = null;
			try {
				connection = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
				DatabaseMetaData meta = connection.getMetaData();
				String schema = JdbcSupportDAO.getDatabaseInfo().getSchema();
				// 表名按大写查询
				pkRSet = meta.getPrimaryKeys(null, schema, tableName.toUpperCase());
				// The table name is upper-cased, but the column ID is passed as the column pattern
				// exactly as it is stored.
				resultSet = meta.getColumns(null, schema, tableName.toUpperCase(), String.valueOf(columnId));
				// One map is made per key column. Every mismatching metadata row adds this same
				// map, so later rows overwrite its values.
				Map<String, Object> dataDetectMap = new HashMap<>();
				while (resultSet.next()) {
					// dataType is reset once per key column, not once per metadata row, so a row
					// whose type maps to no letter keeps the letter of the row before it.
					if (JdbcUtil.isStringType(resultSet.getInt("DATA_TYPE"))) {
						dataType = "S";
					} else if (JdbcUtil.isIntType(resultSet.getInt("DATA_TYPE"))) {
						if (resultSet.getInt("DATA_TYPE") == -127)
							dataType = "M";
						else if (resultSet.getInt("DATA_TYPE") == 0)
							dataType = "N";
						else
							dataType = "D";
					}
					// A row is flagged when the type letter differs, or when MAX_LENGTH's text
					// differs from COLUMN_SIZE: 20 matches "20", but a null length becomes "null"
					// and is flagged. Decimal digits are compared when both sides give them.
					if (!valueType.equals(dataType) || !String.valueOf(maxLength).equals(resultSet.getString("COLUMN_SIZE"))
							|| (resultSet.getString("DECIMAL_DIGITS") != null && maxDigit != null
							&& !String.valueOf(maxDigit).equals(resultSet.getString("DECIMAL_DIGITS")))) {
						dataDetectMap.put("tableName", tableName);
						dataDetectMap.put("templateId", templateId);
						dataDetectMap.put("columnId", columnId);
						dataDetectMap.put("valueType", valueType);
						dataDetectMap.put("dataType", dataType);
						dataDetectList.add(dataDetectMap);
					}
				}
			} catch (SQLException e) {
				// This message names the failing column, and a later failure or the mismatch
				// summary replaces it.
				dectectResult.setMsg("对应的数据库物理表中没有对应的主键：" + columnId);
				dectectResult.setPercent(100.0);
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e) {
					}
				}
				if (pkRSet != null) {
					try {
						pkRSet.close();
					} catch (SQLException e) {
					}
				}
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		String msg = "";
		if (dataDetectList.size() > 0) {
			for (Map<String, Object> datas : dataDetectList) {
				sb.append("};{");
				String tempStr = datas.get("templateId") + "," + datas.get("columnId") + "," + datas.get("valueType") + ","
						+ datas.get("dataType");
				sb.append(tempStr);
			}
			// sb is "};{A};{B" and dropping two characters leaves "{A};{B". The message then ends
			// as "{A};{B}".
			String dString = sb.substring(2);
			msg = quote + dString + "}\"";
			// With one mismatch the message is the "1条数据不一致" text, then the singular header, then
			// "{T1,C1,S,D}".
			dectectResult.setMsg("补录模板的主键及其类型与数据库中有" + dataDetectList.size() + "条数据不一致"
					+ getStringBySize(dataDetectList.size()) + msg);
			dectectResult.setPercent(100.0);
		} else if (dectectResult.getMsg() == null) {
			dectectResult.setMsg("dis_template_column表中的数据不存在异常数据 ");
			dectectResult.setPercent(0.0);
		}
		return dectectResult;

	}

	/**
	 * test calls this only when the list is non-empty, so num is at least 1 and one of the two
	 * headers is returned.
	 */
	public String getStringBySize(int num) {
		if (num == 1) {
			return "模板ID,列ID,模板中数据类型,物理表中数据类型为:";
		} else if (num > 1) {
			return "模板ID,列ID,模板中数据类型,物理表中数据类型分别为:";
		} else {
			return getStringBySize(num);
		}
	}

}
