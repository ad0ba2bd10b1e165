/*
 * Reads the depend types and infos, and inserts or deletes one info by its key.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.ext.entity.DependType;
import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;

import org.apache.ibatis.annotations.Param;

/**
 * The depend infos (vine_depend_info) and their types (vine_depend_type).
 */
public interface DependInfoMapper {

	List<DependType> getDependTypeList();

	List<DependInfo> selectBy3Key(@Param("ssId") String ssId, @Param("busId") String busId,
			@Param("forWhat") String forWhat);

	DependInfo selectByPrimaryKey(DependInfoKey key);

	int insert(DependInfo record);

	int deleteByPrimaryKey(DependInfoKey key);
}
