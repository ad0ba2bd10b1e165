package jes.subsystem.dao;

import jes.pub.entity.JesCancelableSql;

/**
 * jes_cancelable_sql: the records of CancelableSqlExecutor. Owns ResultMapWithBLOBs, which
 * SsDataSourceMapperDao lists the records with.
 */
public interface JesCancelableSqlMapper {

	int insert(JesCancelableSql record);

	int updateByPrimaryKeySelective(JesCancelableSql record);
}
