/*
 * Extends TreeNodeModel with four string properties, so a TreeModel can link it as a node by its
 * inherited id and list it with these extra values beside id, text, leaf and children.
 */
package jes.pub.model;

/** A node of an institution summary tree: the institution, its icon and its summary flags. */
public class SummaryTreeNodeMode extends TreeNodeModel
{
    /**
     * Kept apart from the inherited id, which TreeModel uses to link children to parents.
     */
    private String ownId;

    private String iconCls;

    /**
     * Like operatorFlag, a plain string that is null until set and never checked here.
     */
    private String calcFlag;

    private String operatorFlag;

    public String getOwnId()
    {
        return ownId;
    }

    public void setOwnId(String ownId)
    {
        this.ownId = ownId;
    }

    public String getIconCls()
    {
        return iconCls;
    }

    public void setIconCls(String iconCls)
    {
        this.iconCls = iconCls;
    }

    public String getCalcFlag()
    {
        return calcFlag;
    }

    public void setCalcFlag(String calcFlag)
    {
        this.calcFlag = calcFlag;
    }

    public String getOperatorFlag()
    {
        return operatorFlag;
    }

    public void setOperatorFlag(String operatorFlag)
    {
        this.operatorFlag = operatorFlag;
    }
}
