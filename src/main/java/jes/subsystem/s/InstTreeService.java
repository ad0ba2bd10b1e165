/*
 * Reads all of jes_inst in INST_ID order and turns each row into a TreeModel node whose id is
 * INST_ID and whose text is INST_NAME. makeInstTree adds every row under its PARENT_INST_ID, while
 * makeLowerInstTree groups the rows by parent id and then walks down recursively from one
 * institution.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;

import org.springframework.stereotype.Service;

/**
 * Trees of the institutions of jes_inst, each under its PARENT_INST_ID.
 */
@Service
public class InstTreeService {
	private static final String INST_SQL = "select INST_ID, INST_NAME, PARENT_INST_ID from jes_inst order by INST_ID";

	/**
	 * All the institutions; those without a parent in jes_inst are the roots.
	 */
	public TreeModel makeInstTree() {
		TreeModel tree = new TreeModel();
		for (Map<String, Object> inst : JdbcSupportDAO.getJdbcTemplate().queryForList(INST_SQL)) {
			tree.addNode(toNode(inst), (String) inst.get("PARENT_INST_ID"));
		}
		return tree;
	}

	/**
	 * The institution instId as the root, with all the institutions below it.
	 */
	public TreeModel makeLowerInstTree(String instId) {
		Map<String, List<Map<String, Object>>> children = new HashMap<String, List<Map<String, Object>>>();
		TreeModel tree = new TreeModel();
		for (Map<String, Object> inst : JdbcSupportDAO.getJdbcTemplate().queryForList(INST_SQL)) {
			// Only the row of instId becomes the root; every other row is filed under its parent
			// id, so rows above or beside instId are never added.
			if (instId.equals(inst.get("INST_ID"))) {
				tree.addNode(toNode(inst), null);
			} else {
				children.computeIfAbsent((String) inst.get("PARENT_INST_ID"), k -> new ArrayList<Map<String, Object>>())
						.add(inst);
			}
		}
		addLower(tree, instId, children);
		return tree;
	}

	private void addLower(TreeModel tree, String parentId, Map<String, List<Map<String, Object>>> children) {
		// Each parent's list is removed once it is taken, so every parent id is expanded at most
		// once and the recursion ends even on repeated ids.
		List<Map<String, Object>> lower = children.remove(parentId);
		if (lower != null) {
			for (Map<String, Object> inst : lower) {
				tree.addNode(toNode(inst), parentId);
				addLower(tree, (String) inst.get("INST_ID"), children);
			}
		}
	}

	private TreeNodeModel toNode(Map<String, Object> inst) {
		TreeNodeModel node = new TreeNodeModel();
		node.setId((String) inst.get("INST_ID"));
		node.setText((String) inst.get("INST_NAME"));
		return node;
	}
}
