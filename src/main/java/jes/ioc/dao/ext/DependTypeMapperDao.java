/*
 * Declares an unfiltered, unordered query that returns every vine_depend_type row, mapped through
 * BaseResultMap.
 */
package jes.ioc.dao.ext;

import java.util.List;

import jes.ext.entity.DependType;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DependTypeMapperDao {
	
    @Select({
        "select",
        "DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL",
        "from vine_depend_type"
    })
    @ResultMap("BaseResultMap")
    List<DependType> selectDependeType();

}
