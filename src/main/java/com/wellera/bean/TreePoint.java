/*
 * Represents one node of a flat tree list: PARENTID links a node to its parent's ID, ISLEAF marks
 * leaves as a String, DISPLAY_ORDER is an int for ordering, and point holds a TrdBean payload.
 * Only expand changes after construction, through setExpand, so a view can open and close branches
 * while the tree's shape stays fixed.
 */
package com.wellera.bean;

/** A node of the course knowledge tree; leaves carry their knowledge point. */
public class TreePoint {
    private String ID;
    private String NAME;
    private String PARENTID;
    private String ISLEAF;
    private int DISPLAY_ORDER;
    private ClassListBaen.FstBean.SndBean.TrdBean point;
    private boolean expand;

    public String getID() {
        return ID;
    }

    public String getNAME() {
        return NAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public String getISLEAF() {
        return ISLEAF;
    }

    public ClassListBaen.FstBean.SndBean.TrdBean getPoint() {
        return point;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    /**
     * The short constructor creates a collapsed node by passing expand as false to the full
     * constructor.
     */
    public TreePoint(String id, String name, String parentId, String isLeaf, int displayOrder, ClassListBaen.FstBean.SndBean.TrdBean point) {
        this(id, name, parentId, isLeaf, displayOrder, point, false);
    }

    public TreePoint(String id, String name, String parentId, String isLeaf, int displayOrder, ClassListBaen.FstBean.SndBean.TrdBean point, boolean expand) {
        this.ID = id;
        this.NAME = name;
        this.PARENTID = parentId;
        this.ISLEAF = isLeaf;
        this.DISPLAY_ORDER = displayOrder;
        this.point = point;
        this.expand = expand;
    }
}
