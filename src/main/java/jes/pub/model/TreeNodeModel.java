package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/** A node of an ExtJS tree: id, text, leaf and its children. */
public class TreeNodeModel
{
    private String id;

    private String text;

    /** null: a leaf when it has no children. */
    private Boolean leaf;

    private final List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /** As set, else true when the node has no children. */
    public boolean isLeaf()
    {
        return leaf != null ? leaf.booleanValue() : children.isEmpty();
    }

    /** false lets the tree load the node's children when it is expanded. */
    public void setLeaf(boolean leaf)
    {
        this.leaf = leaf;
    }

    /** Left out of the JSON when empty, so that the tree asks for the children of a non-leaf. */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<TreeNodeModel> getChildren()
    {
        return children;
    }
}
