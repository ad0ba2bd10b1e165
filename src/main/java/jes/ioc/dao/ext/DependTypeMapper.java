/*
 * MyBatis mapper for single-row access to vine_depend_type keyed by DEPEND_TYPE. It adds delete,
 * insert, select and update to the list query it inherits.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.DependType;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DependTypeMapper extends DependTypeMapperDao{
    /**
     * Returns the number of rows deleted, or 0 when no row has the given type.
     */
    @Delete({
        "delete from vine_depend_type",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String dependType);

    @Insert({
        "insert into vine_depend_type (DEPEND_TYPE, DEPEND_SQL, ",
        "FLAG_ID_SQL, DEPEND_LEVEL)",
        "values (#{dependType,jdbcType=VARCHAR}, #{dependSql,jdbcType=VARCHAR}, ",
        "#{flagIdSql,jdbcType=VARCHAR}, #{dependLevel,jdbcType=DECIMAL})"
    })
    int insert(DependType record);

    /**
     * Without an annotation, MyBatis resolves this method by its statement id in the mapper XML.
     * The same holds for updateByPrimaryKeySelective.
     */
    int insertSelective(DependType record);
    
    /**
     * Rows are mapped through the result map with id BaseResultMap, and a missing key yields null.
     */
    @Select({
        "select",
        "DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL",
        "from vine_depend_type",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DependType selectByPrimaryKey(String dependType);

    int updateByPrimaryKeySelective(DependType record);

    /**
     * Overwrites all three non-key columns, so a null field on the record stores NULL.
     */
    @Update({
        "update vine_depend_type",
        "set DEPEND_SQL = #{dependSql,jdbcType=VARCHAR},",
          "FLAG_ID_SQL = #{flagIdSql,jdbcType=VARCHAR},",
          "DEPEND_LEVEL = #{dependLevel,jdbcType=DECIMAL}",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DependType record);
}
