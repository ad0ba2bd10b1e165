/*
 * Finds business-key columns of supplementary-entry templates that are not shown in the list view,
 * using rows of dis_template_column with BUSINESS_KEY='Y' and DISPLAY_IN_LIST='N'. test() reports
 * percent 100 plus a quoted detail string when any row matches, otherwise 0.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.springframework.stereotype.Service;

@Service
public class MakeupKyMdectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键未配置在列表显示";
	}

	@Override
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("select TEMPLATE_ID,COLUMN_ID,COLUMN_NAME from dis_template_column where BUSINESS_KEY='Y'and DISPLAY_IN_LIST ='N'");
		String value="\"";
		StringBuffer sv = new StringBuffer();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				// Each row is prefixed with ';' and the first one is cut off below, so rows
				// (T1,C1,N1) and (T2,C2,N2) become "T1,C1,N1;T2,C2,N2" including the quotes.
				sv.append(";");
				sv.append(map.get("TEMPLATE_ID")+",");
				sv.append(map.get("COLUMN_ID")+","+map.get("COLUMN_NAME"));
			}
			value=value+sv.substring(1);
			value=value+"\"";
		}
		if (list.size() > 0) {
			dr.setMsg("补录模板的主键有"+list.size()+"条记录没有配置在列表中显示。 "+getStringBySize(list.size())+value);
			dr.setPercent(100.0);
		} else {
			dr.setMsg("补录模板的主键已经全部配置在列表显示");
			dr.setPercent(0.0);
		}
		return dr;
	}

	public  String getStringBySize(int size){
		// Chooses the singular label for one row and the plural label for more; test() only calls
		// it with a positive count.
		if(size==1){
			return "补录模板编号,列ID,列名为:";
		}else if (size>1){
			return "补录模板编号,列ID,列名分别为:";
		}else {
			return getStringBySize(size);
		}
	}
	
}
