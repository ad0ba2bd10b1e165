package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A tree built from nodes and the ids of their parents, in any order. It iterates over, and
 * writes as JSON, the list of its root nodes with their children, as an ExtJS tree store reads it.
 */
public class TreeModel implements Iterable<TreeNodeModel>
{
    private final List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();

    private final List<String> parentIds = new ArrayList<String>();

    /**
     * Adds the node under the node whose id is parentId; a null parentId makes it a root. A node
     * whose parent never comes, or is the node itself, is shown as a root.
     */
    public void addNode(TreeNodeModel node, String parentId)
    {
        nodes.add(node);
        parentIds.add(parentId);
    }

    /** The root nodes, each with its children linked below it. */
    @JsonValue
    public List<TreeNodeModel> roots()
    {
        Map<String, TreeNodeModel> byId = new HashMap<String, TreeNodeModel>();
        for (TreeNodeModel node : nodes)
        {
            byId.put(node.getId(), node);
            node.getChildren().clear();
        }
        List<TreeNodeModel> roots = new ArrayList<TreeNodeModel>();
        for (int i = 0; i < nodes.size(); i++)
        {
            TreeNodeModel parent = parentIds.get(i) == null ? null : byId.get(parentIds.get(i));
            if (parent == null || parent == nodes.get(i))
            {
                roots.add(nodes.get(i));
            }
            else
            {
                parent.getChildren().add(nodes.get(i));
            }
        }
        return roots;
    }

    @Override
    public Iterator<TreeNodeModel> iterator()
    {
        return roots().iterator();
    }
}
