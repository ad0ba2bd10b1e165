/*
 * Paged listing and row count of jes_v_desc records, both built by ExtSqlProvider from the same
 * kind of parameter map.
 */
package jes.ioc.dao.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.VMessage;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface VMessageMapperDAO {
	/**
	 * 分页查询表记录,<br/>
	 * 返回的字段个数包括列id和列说明字段.
	 * @param bounds
	 * @param parameterMap
	 * @return
	 */
	@SelectProvider(type=ExtSqlProvider.class,method="getExpendVMessage")
	@ResultMap("BaseResultMap")
	public List<VMessage> selectAllVMessage(
			RowBounds bounds,
			Map<String,String> parameterMap);
	
	/**
	 * 查询表行数.
	 * @param parameterMap
	 * @return
	 */
	@SelectProvider(type=ExtSqlProvider.class,method="getExpendVMessageCount")
	public int selectCount(Map<String,String> parameterMap);
}
