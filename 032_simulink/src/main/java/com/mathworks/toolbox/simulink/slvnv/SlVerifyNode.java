package com.mathworks.toolbox.simulink.slvnv;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node whose child accessors are overridden so that, while a filtered child list is set, the
 * tree sees only those children. The full child list stays in DefaultMutableTreeNode and is
 * reached through super.
 */
public class SlVerifyNode extends DefaultMutableTreeNode {
    static int s_iconCnt = 0;
    /**
     * Icon table shared by all nodes. setIcon stores only indices 0 to 19.
     */
    static Icon[] s_icons = new Icon[20];

    private String name;
    private double slHandle;
    private int iconIdx;
    private boolean checked;

    // filter state; when filtChildren is set, only those children are exposed
    private boolean filtered;
    private Vector filtChildren;
    private int filtChildCount;

    private int subtreeFlags; // bitwise OR of the leaf flags within the subtree


    public SlVerifyNode(String name, double slHandle) {
        this(name, slHandle, 0);
    }

    public SlVerifyNode(String name, double slHandle, int iconIdx) {
        this(name, slHandle, iconIdx, false, false);
    }

    public SlVerifyNode(String name, double slHandle, int iconIdx, boolean checked) {
        this(name, slHandle, iconIdx, checked, false);
    }

    public SlVerifyNode(
            String name, double slHandle, int iconIdx,
            boolean checked, boolean filtered) {
        this.name = name;
        this.slHandle = slHandle;
        this.iconIdx = iconIdx;
        this.checked = checked;
        this.filtered = filtered;
    }

    public boolean hasCheckbox() {
        // An icon index of -1 marks a node drawn with a checkbox instead of an icon.
        return (iconIdx == -1);
    }


    public boolean isChecked() {
        return checked;
    }

    // builds the list of unfiltered children recursively
    // returns the filtered state of this node
    public boolean propogateFilter() {
        if (super.getChildCount() > 0) { // don't waste time on leaves
            Enumeration e = super.children();
            SlVerifyNode curNode;
            // A new list is built on every call. A parent none of whose children is unfiltered
            // becomes filtered itself, so empty branches drop out. Leaves keep the filtered flag
            // set by the constructor or setFilter, and their list stays null.
            filtChildren = new Vector();
            filtered = true;
            while ( e.hasMoreElements() ) {
                curNode = (SlVerifyNode)e.nextElement();
                // Every child is visited even after an unfiltered one is found, so each subtree
                // gets its own list.
                if (!curNode.propogateFilter()) {
                    filtChildren.add(curNode);
                    filtered = false;
                }
            }
        }

        return filtered;
    }

    public void removeFilter() {
        // With the list null, the overridden accessors fall back to the full child list.
        // super.children is used below, so hidden children are cleared too.
        filtChildren = null;

        if (super.getChildCount() > 0) { // don't waste time on leaves
            Enumeration e = super.children();
            while ( e.hasMoreElements() ) {
                ((SlVerifyNode)e.nextElement()).removeFilter();
            }
        }
        filtered = false;
    }

    public void setFilter(boolean f) {
        filtered = f;
    }

    // internal nodes hold the logical OR of the flag bits of the leaves below them.
    // leaf flags: 0x5 checked, 0x9 unchecked, 0x2 no checkbox
    public int get_subtreeFlags() {
        return subtreeFlags;
    }

    public
    void set_subTreeFlags(int flags) {
        subtreeFlags = flags;
    }

    public
    int leaf_calc_subTreeFlags() {
        // 0x1 is set for any checkbox leaf, 0x4 only for checked ones and 0x8 only for unchecked
        // ones. A subtree with one of each gives 0x5 | 0x9 = 0xD.
        int flags = 0;
        if ( hasCheckbox() )
            flags = (isChecked()) ? 0x5 : 0x9;
        else//active but no checkbox
            flags = 0x2;

        return flags;
    }
    //O(n) tree traversal to walk the subtree.
    public int update_subTreeFlags() {
        // isLeaf, getFirstChild and getNextSibling go through the overridden count, index and
        // child accessors. In filter mode only the visible children are ORed.
        int curFlags = 0;
        SlVerifyNode cur;
        if ( this.isLeaf() )
            curFlags = leaf_calc_subTreeFlags();
        else
            for(cur = (SlVerifyNode)this.getFirstChild(); cur != null; cur = (SlVerifyNode)cur.getNextSibling())
                curFlags |= cur.update_subTreeFlags();

        set_subTreeFlags(curFlags);
        return curFlags;
    }
    // when a leaf node modifies its flag state, its logical OR flag
    // value is propagated up to the parent
    public void update_and_propogate_subTreeFlags() {
        propogate_up_subTreeFlags( leaf_calc_subTreeFlags() );
    }

    public void propogate_up_subTreeFlags(int new_value) {
        int allSibsFlags = 0;
        SlVerifyNode cur;
        // Read before the new value is stored at the end, so it still holds the previous flags.
        int old_flags = get_subtreeFlags();

        // when in filter mode, do not bother propagating to the parents
        SlVerifyNode root = (SlVerifyNode)getRoot();
        if ( root.filtChildren == null )
        {
            // The parent's value is rebuilt from the siblings' stored flags without descending
            // into them. For example, siblings 0x2 and a change from 0x5 to 0x9 give 0x7 against
            // 0xB, so the parent is updated with 0xB.
            for(cur = (SlVerifyNode)getPreviousSibling(); cur != null; cur = (SlVerifyNode)cur.getPreviousSibling())
                allSibsFlags |= cur.get_subtreeFlags();
            for(cur = (SlVerifyNode)getNextSibling(); cur != null; cur = (SlVerifyNode)cur.getNextSibling())
                allSibsFlags |= cur.get_subtreeFlags();

            // if the resulting logical OR with all siblings differs from before
            // re-execute this function on the parent
            if ( ( old_flags | allSibsFlags ) != ( new_value | allSibsFlags ) ) {
                SlVerifyNode p = (SlVerifyNode)this.getParent();
                if ( p != null )
                    p.propogate_up_subTreeFlags( (new_value | allSibsFlags ) );
            }
        }
        // Stored in filter mode as well, but then the ancestors keep their old values.
        set_subTreeFlags( new_value );
    }

    public void setFilteredList(Vector list) {
        filtChildren = list;
    }
    public boolean isFiltered() {
        return filtered;
    }


    /**
     * These four overrides must all read the same list, or the child indices the tree uses stop
     * matching the children it enumerates.
     */
    public Enumeration children() {
        if ( filtChildren == null )
            return super.children();
        else
            return filtChildren.elements();
    }

    public TreeNode getChildAt(int childindex) {
        if (filtChildren == null)
            return super.getChildAt(childindex);
        else
            return (TreeNode)filtChildren.elementAt(childindex);
    }

    public int getChildCount() {
        if ( filtChildren == null )
            return super.getChildCount();
        else
            return filtChildren.size();
    }

    public int getIndex(TreeNode node) {
        if ( filtChildren == null )
            return super.getIndex(node);
        else
            return filtChildren.indexOf(node);
    }

    public void setCheckedNoSideEffect(boolean c) {
        checked = c;
    }

    /**
     * Propagates only on a real change. The NoSideEffect setters leave the subtree flags stale
     * until update_subTreeFlags runs.
     */
    public void setChecked(boolean c) {
        if ( checked != c ) {
            setCheckedNoSideEffect(c);
            update_and_propogate_subTreeFlags();
        }
    }


    public void setIconIdxNoSideEffect(int i) {
        iconIdx = i;
    }

    public void setIconIdx(int i) {
        if ( iconIdx != i ) {
            setIconIdxNoSideEffect(i);
            this.update_and_propogate_subTreeFlags();
        }
    }

    public String getLabel() {
        return name;
    }

    public void setLabel(String s) {
        name = s;
    }

    public double getHandle() {
        return slHandle;
    }

    public void setHandle(double s) {
        slHandle = s;
    }

    public void setUserObject(Object userObject) {
        // short-circuit usual DefaultMutableTreeNode behavior of set/getUserObject
        if ( userObject == this )
            return;

        super.setUserObject(userObject);
	}

    public Icon getIcon() {
        // Indices below zero, including the checkbox marker -1, give no icon.
        if (iconIdx >= 0 && iconIdx <= s_iconCnt) {
            return s_icons[iconIdx];
        } else
            return null;
    }

    public int getIconIdx() {
        return iconIdx;
    }

    public static void setIcon(int i, Icon icon) {
        if (i >= 0 && i < 20) {
            s_icons[i] = icon;
        }
        if (i > s_iconCnt)
            s_iconCnt = i+1; // include the new index -- if appropriate
    }
}
