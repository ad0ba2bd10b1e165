package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.DjobReg;

/**
 * The registered djobs (jes_djob_reg).
 */
public interface DjobRegMapper {

	List<DjobReg> selectAll();

	DjobReg selectByPrimaryKey(String djobId);

	/**
	 * Writes the fields that are not null.
	 */
	int updateDJobRegById(DjobReg record);

	int deleteByPrimaryKey(String djobId);
}
