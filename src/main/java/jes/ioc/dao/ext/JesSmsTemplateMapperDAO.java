/*
 * Declares no methods; JesSmsTemplateMapper extends it.
 */
package jes.ioc.dao.ext;

public interface JesSmsTemplateMapperDAO {
	
}
