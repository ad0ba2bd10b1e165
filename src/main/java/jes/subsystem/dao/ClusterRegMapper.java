package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.ClusterNode;

/**
 * The nodes of the cluster (jes_cluster_reg), keyed by HOST and STORE_PATH.
 */
public interface ClusterRegMapper {

	List<ClusterNode> getAll();

	/**
	 * The server names of all nodes.
	 */
	List<String> getServerNameList();

	ClusterNode selectByPrimaryKey(ClusterNode key);

	int insert(ClusterNode record);

	int deleteByPrimaryKey(ClusterNode key);

	int updateByPrimaryKey(ClusterNode record);

	int updateByPrimaryKeySelective(ClusterNode record);

	/**
	 * Renames the node called master to the given name.
	 */
	int updateMasterToUUID(String uuid);

	/**
	 * Names the node of the given host and store path master.
	 */
	int updateServernameToMaster(ClusterNode key);

	/**
	 * Clears the inner IPs that the connection test chose, so that it can choose them again.
	 */
	int deleteConnectServer();
}
