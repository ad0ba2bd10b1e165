/*
 * MyBatis mapper for jes_datasource, which holds the connection and pool settings of each data
 * source tied to an SS_ID, plus one delete on jes_cancelable_sql. updateByPrimaryKey identifies a
 * row by SS_ID and DS_NAME together, while selectByPrimaryKey matches SS_ID only. The parent
 * interface adds a lookup by both keys.
 */
package jes.ioc.dao.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.SsDataSource;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 服务——数据源映射表 jes_datasource 数据层映射
 */
public interface SsDataSourceMapper extends SsDataSourceMapperDao {
	/**
	 * Stores all 12 columns, nulls included. INITIAL_SIZE, MAX_ACTIVE and MAX_WAIT are bound as
	 * VARCHAR like the rest.
	 */
	@Insert({
			"insert into jes_datasource (SS_ID, DS_TYPE, ",
			"NAME_OR_URL, DRIVER_NAME, ",
			"JDBC_USERNAME, JDBC_PASSWORD, ",
			"ENABLE, DS_NAME, VALID_TABLE, INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT)",
			"values (#{ssId,jdbcType=VARCHAR}, #{dsType,jdbcType=VARCHAR}, ",
			"#{nameOrUrl,jdbcType=VARCHAR}, #{driverName,jdbcType=VARCHAR}, ",
			"#{jdbcUsername,jdbcType=VARCHAR}, #{jdbcPassword,jdbcType=VARCHAR}, ",
			"#{enable,jdbcType=VARCHAR}, #{dsName,jdbcType=VARCHAR}, #{validTable,jdbcType=VARCHAR},",
			"#{initialSize,jdbcType=VARCHAR}, #{maxActive,jdbcType=VARCHAR}, #{maxWait,jdbcType=VARCHAR})"
	})
	/**
	 * 向数据库中插入新的记录(不安全的插入方法)
	 */
	int insert(SsDataSource record);

	/**
	 * 向数据库插入记录
	 */
	int insertSelective(SsDataSource record);

	/**
	 * Has no filter and returns every data source of every SS_ID.
	 */
	@ResultMap("BaseResultMap")
	@Select({ "select *", "from jes_datasource" })
	List<SsDataSource> getAll();
	
	/**
	 * #{0} binds the first positional argument. With no result map, each row comes back as a map
	 * keyed by column name as the driver reports it.
	 */
	@Select({ "select *", "from jes_datasource", "where SS_ID=#{0,jdbcType=VARCHAR}" })
	List<Map<String, Object>> getAllMap(String ssId);

	/**
	 * Filters on SS_ID alone, so when one SS_ID has several DS_NAME rows, MyBatis throws
	 * TooManyResultsException. selectByPrimaryKeys narrows the match by both keys.
	 */
	@ResultMap("BaseResultMap")
	@Select({
			"select",
			"SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME,VALID_TABLE, INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT ",
			"from jes_datasource", "where SS_ID = #{ssId,jdbcType=VARCHAR}" })
	/**
	 * 根据主键查找对应的记录
	 */
	SsDataSource selectByPrimaryKey(String ssId);

	/**
	 * 更新数据库记录，由pk进行索引
	 */
	int updateByPrimaryKeySelective(SsDataSource record);

	/**
	 * Matches on SS_ID and DS_NAME, the key of the row. VALID_TABLE is not in the SET list and
	 * keeps its stored value.
	 */
	@Update({ "update jes_datasource", "set DS_TYPE = #{dsType,jdbcType=VARCHAR},", "NAME_OR_URL = #{nameOrUrl,jdbcType=VARCHAR},", 
		"DRIVER_NAME = #{driverName,jdbcType=VARCHAR},",
		"JDBC_USERNAME = #{jdbcUsername,jdbcType=VARCHAR},", 
		"JDBC_PASSWORD = #{jdbcPassword,jdbcType=VARCHAR},",
		"ENABLE = #{enable,jdbcType=VARCHAR},", 
		"DS_NAME = #{dsName,jdbcType=VARCHAR},",
		"INITIAL_SIZE = #{initialSize,jdbcType=VARCHAR},", 
		"MAX_ACTIVE = #{maxActive,jdbcType=VARCHAR},",
		"MAX_WAIT = #{maxWait,jdbcType=VARCHAR}", 
		"where SS_ID = #{ssId,jdbcType=VARCHAR} and DS_NAME = #{dsName,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(SsDataSource record);
	
	/**
	 * Acts on jes_cancelable_sql, not jes_datasource. It deletes every row whose TID matches and
	 * returns how many were removed.
	 */
	@Delete({ 
		"delete",
		" from jes_cancelable_sql", 
		"where TID = #{tid,jdbcType=VARCHAR}" 
	})
	public int removeRecordByTid(String tid);
}
