/*
 * Describes files whose names end in ".mat" and builds their detail panel: a grouping table
 * listing each variable with a type icon, name and value. The panel's load reads the variables
 * from the file. getComponent builds the columns, model, table and transfer handler and fills the
 * model with one batched transaction. It then wires a load action to double-click and to the
 * Explorer key binding "open-selection". That action copies the selected variables from the file
 * by name, and drops onto the table are handled by MATFileTransferHandler.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.util.MATFileUtils;
import com.mathworks.mde.explorer.util.Variable;
import com.mathworks.mde.explorer.widgets.grouptable.DefaultGroupingTableLayoutManager;
import com.mathworks.mde.explorer.widgets.grouptable.Group;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingMode;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableModel;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTablePair;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableTransaction;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableUtils;
import com.mathworks.mde.explorer.widgets.grouptable.RightClickSelectionHandler;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Converter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;

/**
 * The info provider for <code>MAT</code> files.  Its detail panel shows a
 * table with the type, name and value of each variable in the
 * <code>MAT</code> file.
 *
 * @see FileInfoProvider
 * @see MATFileDetailPanel
 */
public final class MATFileInfoProvider implements FileInfoProvider {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public boolean isApplicable(File file) {
        // The suffix test is case-sensitive, so "RESULTS.MAT" is not matched. Folders are excluded
        // even when their name ends in ".mat".
        return !DocumentUtils.isDirectory(file) && file.getName().endsWith(".mat");
    }

    public FileInfo getFileInfo(File file) {
        // Each call creates a new detail panel, shown with the default workspace icon.
        return new FileInfo(WorkspaceIcon.getDefaultIcon(), sRes.getString("matprovider.typeName"), new MATFileDetailPanel());
    }

    /**
     * This provider offers no open, run or help; those methods return false or do nothing.
     */
    public boolean canOpen(File file) {
        return false;
    }

    public void open(File location, Runnable completion) {}

    public boolean canRun(File file) {
        return false;
    }

    public void run(File file) {}

    public boolean canOpenHelp(File file) {
        return false;
    }

    public void openHelp(File file) {}

    private static class MATFileDetailPanel implements DetailPanel<List<Variable>> {

        /**
         * Reads the variable list straight from the file through MATFileUtils.
         */
        public List<Variable> load(File file) {
            return MATFileUtils.getVariables(file);
        }

        /**
         * argFile is captured by both the transfer handler and the load action, so drags, drops
         * and loads all act on the file the panel was built for.
         */
        public javax.swing.JComponent getComponent(final File argFile, List<Variable> data) {

            GroupingTableColumn nameColumn = new GroupingTableColumn<Variable>(
                    "name", ExplorerResources.getString("matprovider.variable.name"), new Converter<Variable, String>() {
                        public String convert(Variable value) {
                            return value.getName();
                        }
            });

            GroupingTableColumn valueColumn = new GroupingTableColumn<Variable>(
                    "value", ExplorerResources.getString("matprovider.variable.value"), new Converter<Variable, String>() {
                        public String convert(Variable value) {
                            return value.getSimpleValue();
                        }
            });

            // Uses the key "icon", the same key as the class column it is passed to. Variables are
            // grouped by their type string, so all variables of one type fall into one group.
            GroupingMode grouper = new GroupingMode<Variable>() {
                public String getKey() {
                    return "icon";
                }

                public String getName() {
                    return ExplorerResources.getString("matprovider.variable.type");
                }

                public List<Group<Variable>> getRootGroups(List<Variable> items) {
                    return GroupingTableUtils.generateDirectGrouping(items, new Converter<Variable, String>() {
                        public String convert(Variable value) {
                            return value.getType();
                        }
                    });
                }
            };

            GroupingTableColumn classColumn = new GroupingTableColumn<Variable>(
                    "icon", ExplorerResources.getString("matprovider.variable.icon"), Icon.class, createGrayWorkspaceIcon(), new Converter<Variable, Icon>() {
                        public Icon convert(Variable value) {
                            String type = value.getType();
                            // "char", "cell" and "logical" must match exactly, while any type
                            // starting with "struct" gets the structure icon. Every other type,
                            // such as "double", gets the default icon.
                            if (type.equals("char")) return WorkspaceIcon.getCharIcon();
                            if (type.equals("cell")) return WorkspaceIcon.getCellIcon();
                            if (type.equals("logical")) return WorkspaceIcon.getLogicalIcon();
                            if (type.startsWith("struct")) return WorkspaceIcon.getStructureIcon();
                            return WorkspaceIcon.getDefaultIcon();
                        }
            }, null, new Comparator<Variable>() {
                        // Sorting this column orders rows by type string, not by icon.
                        public int compare(Variable v1, Variable v2) {
                            return v1.getType().compareTo(v2.getType());
                        }
            }, grouper);

            List<GroupingTableColumn<Variable>> columns = Arrays.asList(classColumn, nameColumn, valueColumn);
            // The model starts empty, with no paired columns; rows arrive through the transaction below.
            List<GroupingTablePair<Variable>> data1 = new Vector<GroupingTablePair<Variable>>();

            // layout manager
            DefaultGroupingTableLayoutManager<Variable> layout = new DefaultGroupingTableLayoutManager<Variable>();
            // The icon column keeps a fixed size of 22, which leaves room for the 16-by-16 icons.
            layout.setFixedSize(classColumn, 22);

            // table model
            GroupingTableModel<Variable> model = new GroupingTableModel<Variable>(columns, data1);

            // table
            final GroupingTable<Variable> table = new GroupingTable<Variable>(model, layout);

            // One handler serves both directions: dragging rows out sends references into argFile,
            // and dropping variable lists onto the table saves into it.
            final MATFileTransferHandler transferHandler = new MATFileTransferHandler(argFile);
            table.addSendHandler(transferHandler);
            table.addReceiveHandler(transferHandler);

            // set up right click handler to select the row you right clicked on
            new RightClickSelectionHandler(table);

            // All rows are queued as ADD entries and applied in one bulkChange, rather than one
            // model update per variable. An empty list leaves the table empty.
            GroupingTableTransaction<Variable> transaction = new GroupingTableTransaction<Variable>(table);

            for(Variable variable : data) {
                transaction.add(GroupingTableTransaction.Type.ADD, variable);
            }

            model.bulkChange(transaction);

            // some cosmetic changes
            table.setShowGrid(false);

            final MJAbstractAction loadAction = new MJAbstractAction(ExplorerResources.getString("matmenu.load.simple")) {
                public void actionPerformed(final ActionEvent e) {
                    // Loads only the selected variables, passing their names to MATFileUtils.load
                    // for argFile.
                    MATFileUtils.load(argFile, MATFileUtils.getNames(table.getSelectedItems()));
                }
            };

            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (MouseUtils.isDoubleClickEvent(e)) {
                        // actionPerformed never reads its event, so null is passed for the
                        // double-click.
                        loadAction.actionPerformed(null);
                    }
                }
            });

            InputMap plainInputMap = table.getInputMap(JComponent.WHEN_FOCUSED);
            MInputMap inputMap = new MInputMap();
            // Parenting on the table's existing focused input map keeps its default key bindings
            // working beneath the added ones.
            inputMap.setParent(plainInputMap);
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection", loadAction);
            // The action map key must match the "open-selection" name used for the key bindings,
            // or the bound keys would find no action.
            table.getActionMap().put("open-selection", loadAction);
            MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", inputMap);
            // Installed last, after the Explorer bindings for "open-selection" have been added to
            // the new map.
            table.setInputMap(JComponent.WHEN_FOCUSED, inputMap);

            return table;
        }
    }

    // creates a simple gray icon
    private static Icon createGrayWorkspaceIcon() {

        // A 16-by-16 ARGB image stays transparent except for the gray strokes drawn below.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(100, 100, 102));
        // The outline spans 0 to 15 and the two lines cross at 8, drawing a square split into four
        // cells.
        g.draw(new Rectangle2D.Double(0, 0, 15, 15));
        g.draw(new Line2D.Double(8, 0, 8, 15));
        g.draw(new Line2D.Double(0, 8, 15, 8));

        return new ImageIcon(image);
    }
}
