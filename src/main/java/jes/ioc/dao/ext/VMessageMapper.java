/*
 * MyBatis mapper for jes_v_desc, which stores a DEPICT text per column, keyed by SS_ID, TABLE_ID
 * and COLUMN_ID. VMessageKey carries the three key values for delete and select, and VMessage adds
 * DEPICT for insert and update.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.VMessage;
import jes.ext.entity.VMessageKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 数据字典没有中文意思表-- JES_V_DESC 数据层映射
 * jes_v_desc的数据属性实体为VMessage,而数据属性描述的主键为VMessageKey
 * 
 */
public interface VMessageMapper extends VMessageMapperDAO {
    /**
     * All three key parts must match. A null part never compares equal in SQL, so nothing is
     * deleted in that case.
     */
    @Delete({
        "delete from jes_v_desc",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    /**
     * 根据主键删除记录
     */
    int deleteByPrimaryKey(VMessageKey key);

    /**
     * Writes the three key values and DEPICT, storing NULL for any null field.
     */
    @Insert({
        "insert into jes_v_desc (SS_ID, TABLE_ID, ",
          "COLUMN_ID, DEPICT)",
          "values (#{ssId,jdbcType=VARCHAR}, #{tableId,jdbcType=VARCHAR}, ",
          "#{columnId,jdbcType=VARCHAR}, #{depict,jdbcType=VARCHAR})"
    })
    /**
     * 向数据库中插入新的记录(不安全的插入方法)
     */
    int insert(VMessage record);

    /**
     * 向数据库插入记录
     */
    int insertSelective(VMessage record);

    /**
     * Returns null when the three key values match no row.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
          "SS_ID, TABLE_ID, COLUMN_ID, DEPICT",
          "from jes_v_desc",
          "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    /**
     * 根据主键查找对应的记录
     */
    VMessage selectByPrimaryKey(VMessageKey key);

    /**
     * 更新数据库记录，由pk进行索引
     */
    int updateByPrimaryKeySelective(VMessage record);

    /**
     * Only DEPICT can change; the key columns just locate the row. Moving a description to another
     * column therefore needs a delete and an insert.
     */
    @Update({
        "update jes_v_desc",
        "set DEPICT = #{depict,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(VMessage record);
}
