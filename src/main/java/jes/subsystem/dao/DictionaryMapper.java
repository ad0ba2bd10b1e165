package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface DictionaryMapper {

	/**
	 * The items of one dictionary, each a map of ITEM_KEY and ITEM_VALUE, in ITEM_ORDER.
	 */
	@Select("select ITEM_KEY, ITEM_VALUE from jes_dictionary where DICT_ID = #{dictId,jdbcType=VARCHAR} order by ITEM_ORDER")
	List<Map<String, Object>> getDictItems(String dictId);
}
