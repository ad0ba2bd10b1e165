package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.DjobLock;

/**
 * The djob locks the nodes hold (jes_djob_lock), one per DJOB_ID and SS_ID.
 */
public interface DjobLockMapper {

	List<DjobLock> djobLockList();

	/**
	 * Fails with a duplicate key while another run holds the lock.
	 */
	int insert(DjobLock record);

	int deleteByPrimaryKey(DjobLock key);

	/**
	 * Releases every lock the node holds.
	 */
	int deblockingByServerName(String serverName);
}
