/*
 * Extra queries over jes_socket_server. Two are a paged list and its count, whose SQL
 * ExtSqlProvider builds from a parameter map; two are fixed queries that pick a cluster's servers
 * by RUN_STATUS.
 */
package jes.ioc.dao.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSocketServer;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 自定义数据映射接口
 *
 */
public interface JesSocketServerMapperDAO {
	/**
	 * MyBatis applies the RowBounds paging while it reads rows, on top of whatever SQL
	 * ExtSqlProvider.getSocketServerList returns for the map.
	 */
	@ResultMap("BaseResultMap")
	@SelectProvider(type=ExtSqlProvider.class,method="getSocketServerList")
	public List<JesSocketServer> getSocketServerList(RowBounds bounds,Map<String,String> parameterMap);
	
	@SelectProvider(type=ExtSqlProvider.class,method="getSocketServerCount")
	public int getSocketServerCount(RowBounds bounds,Map<String,String> parameterMap);
	
	/**
	 * Servers counted as live in a cluster are those in RUNNING, STOPPING or WAIT_RUNNING; a
	 * server in any other status is left out.
	 */
	@ResultMap("BaseResultMap")
	@Select({"select * from jes_socket_server where CLUSTER_NAME=#{clusterName,jdbcType=VARCHAR}",
		     "and RUN_STATUS in ('RUNNING','STOPPING','WAIT_RUNNING')"})
	public List<JesSocketServer> getSocketByClusterNode(
			@Param("clusterName") String clusterName);
	
	/**
	 * Returns only servers in WAIT_RUNNING or STOPPING, which is getSocketByClusterNode's result
	 * without the RUNNING rows.
	 */
	@ResultMap("BaseResultMap")
	@Select({"select * from jes_socket_server where CLUSTER_NAME=#{clusterName,jdbcType=VARCHAR}",
		     "and RUN_STATUS in ('WAIT_RUNNING','STOPPING')"})
	public List<JesSocketServer> getNeedDisposeSocket(
			@Param("clusterName") String clusterName);
}
