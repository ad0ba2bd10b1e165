package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.subsystem.dao.DictionaryMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dictionaries (table jes_dictionary), read once and then kept.
 */
@Service
public class DictionaryService {

	@Autowired
	private DictionaryMapper dictionaryMapper;

	private final Map<String, List<Map<String, Object>>> cache = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	/**
	 * The items of a dictionary, each a map of ITEM_KEY and ITEM_VALUE, in their order.
	 */
	public List<Map<String, Object>> getDictListFromCache(String dictId) {
		return cache.computeIfAbsent(dictId, dictionaryMapper::getDictItems);
	}

	/**
	 * The items of a dictionary as ITEM_KEY to ITEM_VALUE, in their order.
	 */
	public Map<String, Object> getDictMapFromCache(String dictId) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map<String, Object> item : getDictListFromCache(dictId)) {
			map.put((String) item.get("ITEM_KEY"), item.get("ITEM_VALUE"));
		}
		return map;
	}
}
