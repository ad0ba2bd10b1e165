/*
 * Declares no methods; JesSmsCorrelationUserMapper extends it.
 */
package jes.ioc.dao.ext;

public interface JesSmsCorrelationUserMapperDAO {
	
}
