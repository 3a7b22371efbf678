// Stand-in for the maker's older toolkit tree list: items by id under a parent id (-1 for the top level),
// each with a text (a String, or a String[] with one entry a column) and an icon. An item added as
// expandable shows a twisty; clicking it twists the item open or shut and tells the MWTListListeners. Rows are
// the items whose ancestors are all twisted open, in tree order; drawItem paints a cell and clickItem may
// take a click before the list selects. Selecting tells the item listeners, a double click the action
// listeners.
package com.mathworks.mwt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class MWTList extends JPanel implements ItemSelectable {
    private static final int ROW_HEIGHT = 18;
    private static final int INDENT = 16;

    private static class Item {
        int fId;
        int fParent;
        Object fText;
        Image fIcon;
        boolean fKiddable;
        boolean fTwisted;
    }

    private final Map<Integer, Item> fItems = new LinkedHashMap<Integer, Item>();
    private final List<Integer> fSelected = new ArrayList<Integer>();
    private final List<MWTListListener> fListListeners = new ArrayList<MWTListListener>();
    private final List<ItemListener> fItemListeners = new ArrayList<ItemListener>();
    private final List<ActionListener> fActionListeners = new ArrayList<ActionListener>();
    private final boolean fTree;
    private final int fColumns;
    private String[] fHeader;
    private int[] fColumnWidths;
    private boolean fWholeItemSelect;
    private boolean fMultiSelection;
    private boolean fDrawColumnLines = true;
    private boolean fDrawRowLines = true;
    private boolean fImmediateClick;
    private final Body fBody = new Body();
    private final Header fHeaderView = new Header();
    private final JScrollPane fScroll = new JScrollPane(fBody);

    public MWTList() {
        this(false, false, 1);
    }

    public MWTList(boolean usePool, boolean tree, int columns) {
        super(new BorderLayout());
        fTree = tree;
        fColumns = Math.max(1, columns);
        super.add(fScroll, BorderLayout.CENTER);
        fBody.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isEnabled()) {
                    pressed(e);
                }
            }
        });
    }

    private class Body extends JComponent {
        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            List<Integer> rows = visibleIds();
            for (int row = 0; row < rows.size(); row++) {
                boolean selected = fSelected.contains(rows.get(row));
                for (int col = 0; col < fColumns; col++) {
                    Rectangle r = cellBounds(row, col);
                    if (selected && (fWholeItemSelect || col == 0)) {
                        g.setColor(UIManager.getColor("List.selectionBackground"));
                        g.fillRect(r.x, r.y, r.width, r.height);
                    }
                    Graphics cg = g.create(r.x, r.y, r.width, r.height);
                    cg.translate(-r.x, -r.y);
                    drawItem(cg, row, col, r, true);
                    cg.dispose();
                    if (fDrawColumnLines) {
                        g.setColor(Color.lightGray);
                        g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
                    }
                }
                if (fDrawRowLines) {
                    g.setColor(Color.lightGray);
                    g.drawLine(0, (row + 1) * ROW_HEIGHT - 1, getWidth(), (row + 1) * ROW_HEIGHT - 1);
                }
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(totalWidth(), visibleIds().size() * ROW_HEIGHT);
        }
    }

    private class Header extends JComponent {
        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(UIManager.getColor("Panel.background"));
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int col = 0; col < fColumns; col++) {
                Rectangle r = cellBounds(0, col);
                g.setColor(Color.gray);
                g.drawRect(r.x, 0, r.width - 1, ROW_HEIGHT - 1);
                g.setColor(getForeground());
                if (fHeader != null && col < fHeader.length && fHeader[col] != null) {
                    g.drawString(fHeader[col], r.x + 3, ROW_HEIGHT - 5);
                }
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(totalWidth(), ROW_HEIGHT);
        }
    }

    private int totalWidth() {
        int width = 0;
        for (int col = 0; col < fColumns; col++) {
            width += columnWidth(col);
        }
        return width;
    }

    private int columnWidth(int col) {
        if (fColumnWidths != null && col < fColumnWidths.length) {
            return fColumnWidths[col];
        }
        int viewWidth = fScroll.getViewport().getWidth() > 0 ? fScroll.getViewport().getWidth() : 150;
        return Math.max(20, viewWidth / fColumns);
    }

    private Rectangle cellBounds(int row, int col) {
        int x = 0;
        for (int c = 0; c < col; c++) {
            x += columnWidth(c);
        }
        int width = columnWidth(col);
        if (col == fColumns - 1 && fColumnWidths == null) {
            width = Math.max(width, fBody.getWidth() - x);
        }
        return new Rectangle(x, row * ROW_HEIGHT, width, ROW_HEIGHT);
    }

    private List<Integer> visibleIds() {
        List<Integer> rows = new ArrayList<Integer>();
        addVisible(-1, rows);
        return rows;
    }

    private void addVisible(int parent, List<Integer> rows) {
        for (Item item : new ArrayList<Item>(fItems.values())) {
            if (item.fParent == parent) {
                rows.add(item.fId);
                if (item.fTwisted) {
                    addVisible(item.fId, rows);
                }
            }
        }
    }

    private int depth(int id) {
        int depth = 0;
        for (Item item = fItems.get(id); item != null && item.fParent != -1; item = fItems.get(item.fParent)) {
            depth++;
        }
        return depth;
    }

    private void changed() {
        fBody.revalidate();
        fHeaderView.revalidate();
        repaint();
    }

    /** The id of the item in a row, or -1. */
    private int idAt(int row) {
        List<Integer> rows = visibleIds();
        return row >= 0 && row < rows.size() ? rows.get(row) : -1;
    }

    private void pressed(MouseEvent e) {
        int row = e.getY() / ROW_HEIGHT;
        int id = idAt(row);
        if (id == -1) {
            if (!fSelected.isEmpty()) {
                fSelected.clear();
                changed();
                processItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED));
            }
            return;
        }
        int col = 0;
        for (int x = columnWidth(0); col < fColumns - 1 && e.getX() >= x; x += columnWidth(++col)) {
        }
        Item item = fItems.get(id);
        int twistyX = depth(id) * INDENT;
        if (fTree && col == 0 && item.fKiddable && e.getX() >= twistyX && e.getX() < twistyX + INDENT) {
            item.fTwisted = !item.fTwisted;
            changed();
            MWTListEvent event = new MWTListEvent(this, id, item.fTwisted ? 1 : 2);
            for (MWTListListener l : new ArrayList<MWTListListener>(fListListeners)) {
                if (item.fTwisted) {
                    l.expandItem(event);
                } else {
                    l.collapseItem(event);
                }
            }
            return;
        }
        if (clickItem(e, row, col, cellBounds(row, col))) {
            return;
        }
        if (fMultiSelection && (e.isControlDown() || e.isShiftDown())) {
            if (!fSelected.remove((Integer) id)) {
                fSelected.add(id);
            }
        } else {
            fSelected.clear();
            fSelected.add(id);
        }
        changed();
        processItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED));
        if (e.getClickCount() == 2) {
            processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getItemString(id)));
        }
    }

    /** Paints one cell: in the first column of a tree the twisty and the icon, then the column's text. */
    public void drawItem(Graphics g, int row, int col, Rectangle r, boolean inList) {
        int id = idAt(row);
        Item item = fItems.get(id);
        if (item == null) {
            return;
        }
        int x = r.x + 2;
        if (col == 0) {
            x += depth(id) * INDENT;
            if (fTree) {
                if (item.fKiddable) {
                    g.setColor(Color.darkGray);
                    int cy = r.y + r.height / 2;
                    if (item.fTwisted) {
                        g.fillPolygon(new int[] {x, x + 8, x + 4}, new int[] {cy - 2, cy - 2, cy + 3}, 3);
                    } else {
                        g.fillPolygon(new int[] {x + 2, x + 2, x + 7}, new int[] {cy - 4, cy + 4, cy}, 3);
                    }
                }
                x += INDENT - 2;
            }
            if (item.fIcon != null) {
                g.drawImage(item.fIcon, x, r.y + 1, 16, 16, this);
                x += 18;
            }
        }
        String text = getItemString(id, col);
        if (text != null) {
            g.setColor(isEnabled() ? getForeground() : Color.gray);
            g.setFont(getFont());
            g.drawString(text, x, r.y + r.height - 5);
        }
    }

    /** Takes a click on a cell before the list selects its row; true when the click is handled. */
    public boolean clickItem(MouseEvent e, int row, int col, Rectangle r) {
        return false;
    }

    public void add(int parentId, int itemId, Object text, Image icon, boolean kiddable) {
        Item item = new Item();
        item.fId = itemId;
        item.fParent = parentId;
        item.fText = text;
        item.fIcon = icon;
        item.fKiddable = kiddable;
        fItems.put(itemId, item);
        changed();
    }

    public void add(int parentId, int itemId, String text) {
        add(parentId, itemId, text, null, false);
    }

    /** Removes an item and the items under it. */
    @Override
    public void remove(int itemId) {
        // This overrides Container.remove(int), which takes a component index. Here the argument
        // is an item id, the children are removed first, depth first, and the scroll pane stays
        // where it is.
        for (int child : getChildren(itemId)) {
            remove(child);
        }
        fItems.remove(itemId);
        fSelected.remove((Integer) itemId);
        changed();
    }

    /** Removes the items under an item. */
    public void removeDescendants(int itemId) {
        for (int child : getChildren(itemId)) {
            remove(child);
        }
    }

    /** Removes every item. */
    @Override
    public void removeAll() {
        // Container.removeAll would drop the child components. This override clears only the items
        // and the selection, so the scroll pane stays in place.
        fItems.clear();
        fSelected.clear();
        changed();
    }

    public boolean itemExists(int itemId) {
        return fItems.containsKey(itemId);
    }

    public boolean isItemKiddable(int itemId) {
        Item item = fItems.get(itemId);
        return item != null && item.fKiddable;
    }

    public boolean isItemTwisted(int itemId) {
        Item item = fItems.get(itemId);
        return item != null && item.fTwisted;
    }

    public void setItemTwisted(int itemId, boolean twisted) {
        Item item = fItems.get(itemId);
        if (item != null) {
            item.fTwisted = twisted;
            changed();
        }
    }

    public int[] getChildren(int itemId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Item item : fItems.values()) {
            if (item.fParent == itemId) {
                ids.add(item.fId);
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    public Image getIcon(int itemId) {
        Item item = fItems.get(itemId);
        return item == null ? null : item.fIcon;
    }

    public void setItemIcon(int itemId, Image icon) {
        Item item = fItems.get(itemId);
        if (item != null) {
            item.fIcon = icon;
            repaint();
        }
    }

    public String getItemString(int itemId) {
        return getItemString(itemId, 0);
    }

    public String getItemString(int itemId, int col) {
        Item item = fItems.get(itemId);
        if (item == null) {
            return null;
        }
        if (item.fText instanceof String[]) {
            String[] texts = (String[]) item.fText;
            return col < texts.length ? texts[col] : null;
        }
        return col == 0 && item.fText != null ? item.fText.toString() : null;
    }

    /** The id of the first selected item, or -1. */
    public int getFirstSelectedItem() {
        return fSelected.isEmpty() ? -1 : fSelected.get(0);
    }

    /** The id of the item selected last, or -1. */
    public int getLastSelectedItem() {
        return fSelected.isEmpty() ? -1 : fSelected.get(fSelected.size() - 1);
    }

    /** The parent id of an item (-1 for the top level). */
    public int getParentId(int itemId) {
        Item item = fItems.get(itemId);
        return item == null ? -1 : item.fParent;
    }

    /** The number of visible rows. */
    public int getRows() {
        return visibleIds().size();
    }

    /** The id of the item in the first visible row, or -1. */
    public int getFirstItem() {
        return idAt(0);
    }

    /** The id of the item in the last visible row, or -1. */
    public int getLastItem() {
        return idAt(getRows() - 1);
    }

    /** The id of the item in the visible row after the item's, or -1. */
    public int getNextItem(int itemId) {
        List<Integer> rows = visibleIds();
        int row = rows.indexOf(itemId);
        return row < 0 || row + 1 >= rows.size() ? -1 : rows.get(row + 1);
    }

    /** Whether a click selects at once (it always does here). */
    public void setImmediateClick(boolean immediate) {
        fImmediateClick = immediate;
    }

    public int[] getSelectedIds() {
        return fSelected.stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean isSelected(int row) {
        return fSelected.contains(idAt(row));
    }

    public void selectItem(int itemId) {
        fSelected.clear();
        if (itemExists(itemId)) {
            fSelected.add(itemId);
        }
        repaint();
    }

    public void setHeader(String header) {
        setHeader(new String[] {header});
    }

    public void setHeader(String[] header) {
        fHeader = header;
        fScroll.setColumnHeaderView(fHeaderView);
        changed();
    }

    public void setColumnWidths(int[] widths) {
        fColumnWidths = widths;
        changed();
    }

    public void setWholeItemSelect(boolean whole) {
        fWholeItemSelect = whole;
    }

    public void setMultiSelection(boolean multi) {
        fMultiSelection = multi;
    }

    public void setDrawColumnLines(boolean draw) {
        fDrawColumnLines = draw;
    }

    public void setDrawRowLines(boolean draw) {
        fDrawRowLines = draw;
    }

    public void addMWTListListener(MWTListListener l) {
        fListListeners.add(l);
    }

    public void addItemListener(ItemListener l) {
        fItemListeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        fItemListeners.remove(l);
    }

    public Object[] getSelectedObjects() {
        // Gives the selected ids as Integers, and an empty array when nothing is selected, where
        // ItemSelectable expects null.
        return fSelected.toArray();
    }

    public void addActionListener(ActionListener l) {
        fActionListeners.add(l);
    }

    protected void processItemEvent(ItemEvent e) {
        for (ItemListener l : new ArrayList<ItemListener>(fItemListeners)) {
            l.itemStateChanged(e);
        }
    }

    protected void processActionEvent(ActionEvent e) {
        for (ActionListener l : new ArrayList<ActionListener>(fActionListeners)) {
            l.actionPerformed(e);
        }
    }
}
