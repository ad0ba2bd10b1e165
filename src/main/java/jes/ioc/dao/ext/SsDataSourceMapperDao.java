/*
 * Further jes_datasource queries, plus paged reads and counts over cancelable SQL records, whose
 * SQL ExtSqlProvider builds from a raw parameter map.
 */
package jes.ioc.dao.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.SsDataSource;
import jes.pub.entity.JesCancelableSql;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface SsDataSourceMapperDao {
	@ResultMap("BaseResultMap")
	@Select({
		"select * from jes_datasource where SS_ID = #{ssId,jdbcType=VARCHAR}",
		"AND DS_NAME = #{dsName,jdbcType=VARCHAR}"
	})
	SsDataSource selectByPrimaryKeys(
			@Param("ssId") String ssId,
			@Param("dsName") String dsName);
	
	/**
	 * Maps rows through the ResultMapWithBLOBs result map of another mapper namespace, referenced
	 * by its full id.
	 */
	@SelectProvider(type=ExtSqlProvider.class,method="getCancelableSqlData")
	@ResultMap("jes.subsystem.dao.JesCancelableSqlMapper.ResultMapWithBLOBs")
	public List<JesCancelableSql> getCancelableSqlData(RowBounds bounds,Map parameterMap);
	
	/**
	 * Removes every data source of the SS_ID, whatever its DS_NAME.
	 */
	@Delete({ 
		"delete",
		" from jes_datasource", 
		"where SS_ID = #{ssId,jdbcType=VARCHAR}" 
	})
	public int deleteDatasource(String ssId);
	
	/**
	 * Takes no RowBounds, so the count covers all rows the provider's SQL matches, not one page.
	 */
	@SelectProvider(type=ExtSqlProvider.class,method="getCancelableSqlCount")
	public int getCancelAbleSqlCount(Map parameterMap);
}
