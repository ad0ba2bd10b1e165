/*
 * A health check that requires every business-key column of each template to be declared as "S"
 * and to be a string column in its physical table. It reads the template key columns, looks up
 * each one through JDBC metadata in the configured schema, and joins all mismatches into one
 * message with percent 100. With no mismatch and no earlier error, it reports percent 0.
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
public class KeyIsStringDectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键字段必须是字符串类型";
	}

	@Override
	public DectectResult test() {
		DectectResult dectectResult = new DectectResult();
		String sql = "select a.TEMPLATE_ID,b.TABLE_NAME ,a.COLUMN_ID,a.COLUMN_NAME,a.VALUE_TYPE "
				+ " FROM  dis_template_column a ,dis_template_info b WHERE a.TEMPLATE_ID=b.TEMPLATE_ID AND a.BUSINESS_KEY='Y'";
		List<Map<String, Object>> templateDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		Connection connection = null;
		ResultSet resultSet = null;
		StringBuffer sb = new StringBuffer();
		String quote = "\"";
		List<Map<String, Object>> dataDectectList = new ArrayList<Map<String, Object>>();
		// Each key column opens its own connection and closes it in the finally block of the same
		// iteration.
		for (Map<String, Object> data : templateDatas){
			String templateId = (String) data.get("TEMPLATE_ID");
			String tableName = (String) data.get("TABLE_NAME");
			Object columnId  = data.get("COLUMN_ID");
			Object valueType = data.get("VALUE_TYPE");
			String dataType = "";
			String typeName = "";
			try {
				connection =  JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
				DatabaseMetaData meta = connection.getMetaData();
				String schema = JdbcSupportDAO.getDatabaseInfo().getSchema();
				// 表名按大写查询
				resultSet = meta.getColumns(null, schema, tableName.toUpperCase(), String.valueOf(columnId));
				// One map is created per key column and is shared by every metadata row returned
				// for that column.
				Map<String, Object> dataDectectMap = new HashMap<String, Object>();
				while (resultSet.next()) {
					// The JDBC type code becomes a letter: string types give S, and integer types
					// give M for -127, N for 0 and D for anything else. Any other type leaves the
					// letter unchanged from the row before.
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
					// A row is listed when the template's VALUE_TYPE or the physical type is not
					// "S"; the physical type's name goes into the message.
					if (!("S".equals(valueType)&&"S".equals(dataType))) {
						dataDectectMap.put("templateId", templateId);
						dataDectectMap.put("columnId", columnId);
						dataDectectMap.put("tableName", tableName);
						dataDectectMap.put("valueType", valueType);
						typeName = resultSet.getString("TYPE_NAME");
						dataDectectMap.put("typeName", typeName);
						dataDectectList.add(dataDectectMap);
					}
				}
			} catch (SQLException e) {
				// A metadata failure sets this message and percent 100, but the loop goes on
				// checking the other columns, and a later failure replaces the message.
				dectectResult.setMsg("对应的数据库物理表中没有对应的主键：" + columnId);
				dectectResult.setPercent(100.0);
			} finally{
				if (connection != null){
					try {
						connection.close();
					} catch (SQLException e) {
					}
				}
				if (resultSet != null){
					try {
						resultSet.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		// Each entry is prefixed with ";" and substring(1) drops the first one. With two
		// mismatches the message therefore ends in "T1,C1,S,NUMBER;T2,C2,N,VARCHAR".
		String msg = "";
		if(dataDectectList.size() > 0){
			for (Map<String, Object>datas : dataDectectList){
				sb.append(";");
				String msgString = datas.get("templateId")+","+datas.get("columnId")+","+datas.get("valueType")+","+datas.get("typeName");
				sb.append(msgString);
			}
			String strTemp = sb.substring(1);
			msg = quote+strTemp+"\"";
			dectectResult.setMsg("补录模板中有" + dataDectectList.size() + "条数据不正确"
					+ getStringBySize(dataDectectList.size())+msg);
			dectectResult.setPercent(100.0);
		} else if (dectectResult.getMsg() == null) {
			dectectResult.setMsg("补录模板的主键字段全是是字符串类型，且物理表中字段类型均为char或者varchar类型 ");
			dectectResult.setPercent(0.0);
		}
		return dectectResult;

	}

	/**
	 * test calls this only when the list is non-empty, so num is at least 1 and either the
	 * singular or the plural header is returned.
	 */
	public String getStringBySize(int num){
		if(num == 1){
			return "模板ID,列ID,dis_template_column中数据类型,物理表中数据类型为:";
		} else if(num > 1){
			return "模板ID,列ID,dis_template_column中数据类型,物理表中数据类型分别为:";
		} else {
			return getStringBySize(num);
		}
	}
}
