/*
 * MyBatis mapper for the jes_SOCKET_SERVER table, keyed on SERVER_NAME, with the SQL for
 * single-row delete, insert, select and update written inline as annotations. It extends
 * JesSocketServerMapperDAO, so one injected mapper also carries the paged and status-filtered
 * queries. The selective variants carry no annotation, so MyBatis has to find their statements
 * under the same method ids in its XML mapping.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.JesSocketServer;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * SocketServer表--jes_SOCKET_SERVER 数据层映射
 * 
 */
public interface JesSocketServerMapper extends JesSocketServerMapperDAO {
	/**
	 * Returns the number of rows removed, which is 0 when no row has that SERVER_NAME; no other
	 * column is checked.
	 */
	@Delete({ 
		"delete from jes_SOCKET_SERVER", 
		"where SERVER_NAME = #{serverName,jdbcType=VARCHAR}" 
	})
	/**
	 * 根据主键删除记录
	 */
	int deleteByPrimaryKey(String serverName);

	/**
	 * Writes all 15 columns from the record, so a null field is stored as NULL rather than left to
	 * a column default. The jdbcType on each placeholder lets the driver bind those nulls.
	 * FREE_TIME and THREAD_COUNT are bound as DECIMAL and the rest as VARCHAR.
	 */
	@Insert({ 
		"insert into jes_SOCKET_SERVER (SERVER_NAME, SERVER_HOST, ", 
		"SERVER_PORT, CLUSTER_NAME, ",
		"RUN_STATUS, FREE_TIME, ", 
		"THREAD_COUNT, SERVER_INFO, ",
		"CHANGE_TIME, CHANGE_USER, ", 
		"COMMAND_ANALYSIS_SERVICE, V1, ",
		"V2, V3, PROTOCOL_CODEC_FACTORY)", 
		"values (#{serverName,jdbcType=VARCHAR}, #{serverHost,jdbcType=VARCHAR}, ",
		"#{serverPort,jdbcType=VARCHAR}, #{clusterName,jdbcType=VARCHAR}, ",
		"#{runStatus,jdbcType=VARCHAR}, #{freeTime,jdbcType=DECIMAL}, ",
		"#{threadCount,jdbcType=DECIMAL}, #{serverInfo,jdbcType=VARCHAR}, ",
		"#{changeTime,jdbcType=VARCHAR}, #{changeUser,jdbcType=VARCHAR}, ",
		"#{commandAnalysisService,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
		"#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{protocolCodecFactory,jdbcType=VARCHAR})" 
	})
	/**
	 * 向数据库中插入新的记录(不安全的插入方法)
	 */
	int insert(JesSocketServer record);

	/**
	 * 向数据库插入记录
	 */
	int insertSelective(JesSocketServer record);

	/**
	 * Reads the same 15 columns and maps them through BaseResultMap. MyBatis returns null when no
	 * row matches the name.
	 */
	@ResultMap("BaseResultMap")
	@Select({ 
		"select", "SERVER_NAME, SERVER_HOST, SERVER_PORT, CLUSTER_NAME, RUN_STATUS, FREE_TIME, ",
		"THREAD_COUNT, SERVER_INFO, CHANGE_TIME, CHANGE_USER, COMMAND_ANALYSIS_SERVICE, ",
		"V1, V2, V3, PROTOCOL_CODEC_FACTORY", 
		"from jes_SOCKET_SERVER",
		"where SERVER_NAME = #{serverName,jdbcType=VARCHAR}" 
	})
	/**
	 * 根据主键查找对应的记录
	 */
	JesSocketServer selectByPrimaryKey(String serverName);

	/**
	 * 更新数据库记录，由pk进行索引
	 */
	int updateByPrimaryKeySelective(JesSocketServer record);

	/**
	 * Overwrites every column except SERVER_NAME from the record, so a field left null clears the
	 * stored value. SERVER_NAME only selects the row and cannot be changed by this statement.
	 */
	@Update({ 
		"update jes_SOCKET_SERVER",
		"set SERVER_HOST = #{serverHost,jdbcType=VARCHAR},",
		"SERVER_PORT = #{serverPort,jdbcType=VARCHAR},",
		"CLUSTER_NAME = #{clusterName,jdbcType=VARCHAR},",
		"RUN_STATUS = #{runStatus,jdbcType=VARCHAR},",
		"FREE_TIME = #{freeTime,jdbcType=DECIMAL},",
		"THREAD_COUNT = #{threadCount,jdbcType=DECIMAL},",
		"SERVER_INFO = #{serverInfo,jdbcType=VARCHAR},",
		"CHANGE_TIME = #{changeTime,jdbcType=VARCHAR},",
		"CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
		"COMMAND_ANALYSIS_SERVICE = #{commandAnalysisService,jdbcType=VARCHAR},",
		"V1 = #{v1,jdbcType=VARCHAR},",
		"V2 = #{v2,jdbcType=VARCHAR},", 
		"V3 = #{v3,jdbcType=VARCHAR},",
		"PROTOCOL_CODEC_FACTORY = #{protocolCodecFactory,jdbcType=VARCHAR}",
		"where SERVER_NAME = #{serverName,jdbcType=VARCHAR}" 
	})
	int updateByPrimaryKey(JesSocketServer record);
}
