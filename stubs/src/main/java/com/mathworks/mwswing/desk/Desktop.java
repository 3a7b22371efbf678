// Stand-in for the maker's docking desktop framework: the desktop. It keeps the clients (by name) and the
// document groups, builds the main frame with its menu bar and tool bar (through the create* methods that
// subclasses override), shows, selects and closes clients in it, restores layouts from XML
// (<Layout><Client Name="..." Selected="true"/>...</Layout>) and saves the open clients' layout on close.
// A client's listeners hear that it opened a little later (so one registered just after it was added hears
// it too), may refuse its close (clientClosing, VETO_CLOSE); with no main frame, a client shows in a window of
// its own, at the bounds of its DTLocation.createExternal place, else at its own.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Desktop {
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desk.DTResources");

    protected DTMultipleClientFrame fMainFrame;
    protected String fDTName;
    protected DTLayoutLibrary fLayoutLibrary;
    protected boolean fAutoShowMain = true;
    protected int fDocumentContainment;

    private final List<DTClient> fClients = new ArrayList<DTClient>();
    private final Map<String, DTGroup> fGroups = new LinkedHashMap<String, DTGroup>();
    private boolean fAttemptingClose;

    protected Desktop(String name, boolean unused) {
        fDTName = name;
    }

    public String getName() {
        return fDTName;
    }

    // ---- frames

    /** Builds the main frame and its bars, restores the saved layout (or the default one) and shows it. */
    public void initMainFrame(boolean showSplash, boolean restoreLayout, boolean minimize) {
        if (fMainFrame != null) {
            return;
        }
        fMainFrame = createMainFrame();
        com.mathworks.mlservices.MatlabDesktopServices.desktopStarted(this);
        fMainFrame.setJMenuBar(createMenuBar(fMainFrame, null, null));
        fMainFrame.getToolBarContainer().addToolBar(createToolBar(fMainFrame), "DesktopToolBar");
        File init = restoreLayout ? getInitFile(false) : null;
        if (init != null && init.isFile()) {
            try (InputStream in = new FileInputStream(init)) {
                restoreLayout(in);
            } catch (IOException e) {
                setDefaultDesktop();
            }
        } else {
            setDefaultDesktop();
        }
        if (minimize) {
            fMainFrame.setExtendedState(java.awt.Frame.ICONIFIED);
        }
        if (fAutoShowMain) {
            showFrames();
        }
    }

    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fDTName, null, null, true);
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    protected DTToolBar createToolBar(DTFrame frame) {
        return new DTToolBar(this, frame);
    }

    public boolean hasMainFrame() {
        return fMainFrame != null;
    }

    public DTMultipleClientFrame getMainFrame() {
        return fMainFrame;
    }

    protected void showFrames() {
        if (fMainFrame != null) {
            fMainFrame.setVisible(true);
        }
    }

    protected void stopSplash() {
    }

    protected boolean ownsWindowRegistry() {
        return false;
    }

    public void setStatusText(String text) {
        if (fMainFrame != null) {
            fMainFrame.setStatusText(text);
        }
    }

    // ---- layouts

    /** The layout file in the preference folder (system property "prefdir", else the home folder). */
    protected File getInitFile(boolean isStartupPriority) {
        String dir = System.getProperty("prefdir", System.getProperty("user.home"));
        return new File(dir, fDTName + "Desktop.xml");
    }

    protected DTLayoutLibrary getLayoutLibrary() {
        if (fLayoutLibrary == null) {
            fLayoutLibrary = new DTLayoutLibrary();
        }
        return fLayoutLibrary;
    }

    /** Shows every client. */
    public void setDefaultDesktop() {
        for (DTClient client : new ArrayList<DTClient>(fClients)) {
            showClient(client, false);
        }
    }

    public void restoreLayout(int index) {
        try (InputStream in = getLayoutLibrary().getFactoryLayout(index).openStream()) {
            restoreLayout(in);
        } catch (IOException e) {
            System.out.println(sRes.getString("error.ReadingConfigFile"));
        }
    }

    /** Closes the shown clients, then shows the clients the layout names, in its order. */
    public void restoreLayout(InputStream in) throws IOException {
        NodeList nodes;
        try {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("Client");
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (fMainFrame != null) {
            for (DTClient client : fMainFrame.getClients()) {
                fMainFrame.removeClient(client);
            }
        }
        DTClient selected = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            DTClient client = getDTClient(e.getAttribute("Name"));
            if (client != null) {
                showClient(client, false);
                if ("true".equals(e.getAttribute("Selected"))) {
                    selected = client;
                }
            }
        }
        if (selected != null && fMainFrame != null) {
            fMainFrame.setSelectedClient(selected);
        }
    }

    /** Writes the shown clients of the main frame as a layout. */
    public void saveLayout(OutputStream out) {
        PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.println("<Layout>");
        DTClient selected = getSelectedClient();
        for (DTClient client : fMainFrame.getClients()) {
            w.println("  <Client Name=\"" + client.getName().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\""
                + (client == selected ? " Selected=\"true\"" : "") + "/>");
        }
        w.println("</Layout>");
        w.flush();
    }

    // ---- groups

    public DTGroup addGroup(String name) {
        DTGroup group = fGroups.get(name);
        if (group == null) {
            group = new DTGroup(this, name);
            fGroups.put(name, group);
        }
        return group;
    }

    public DTGroup getGroup(String name) {
        return fGroups.get(name);
    }

    /** The container that shows the group's documents: the main frame's, while the group exists. */
    public java.awt.Container getGroupContainer(String name) {
        return fGroups.containsKey(name) && fMainFrame != null ? fMainFrame.getContentPane() : null;
    }

    // ---- clients

    public void addClient(DTClient client, boolean show, DTLocation where, boolean activate) {
        if (!fClients.contains(client)) {
            fClients.add(client);
        }
        if (show && fMainFrame != null) {
            fMainFrame.addClient(client, where);
            fireOpenedLater(client);
            if (activate) {
                fMainFrame.setSelectedClient(client);
            }
        } else if (show && fMainFrame == null && !fExternalFrames.containsKey(client)) {
            java.awt.Rectangle bounds = where != null && where.getExternalBounds() != null ? where.getExternalBounds()
                : client.getComponent().getBounds();
            showExternal(client, bounds.isEmpty() ? new java.awt.Rectangle(10, 10, 600, 400) : bounds);
        }
    }

    /** The clients shown in windows of their own (when there is no main frame), with their windows. */
    private final Map<DTClient, DTMultipleClientFrame> fExternalFrames = new LinkedHashMap<DTClient, DTMultipleClientFrame>();

    /** Shows the client alone in a window of its own at the bounds; its close box closes the client. */
    private void showExternal(final DTClient client, java.awt.Rectangle bounds) {
        DTMultipleClientFrame frame = new DTMultipleClientFrame(this, client.getTitle(), null, null, false) {
            protected void closeRequested() {
                closeClient(client.getName());
            }
        };
        fExternalFrames.put(client, frame);
        frame.addClient(client, null);
        frame.setSelectedClient(client);
        frame.setBounds(bounds);
        frame.setVisible(true);
        fireOpenedLater(client);
    }

    public void addClient(Component component, String name) {
        addClient(component, name, true, null, true, null);
    }

    public void addClient(Component component, String name, boolean show, DTLocation where, boolean activate,
                          DTClientListener listener) {
        DTClient client = getClientFor(component);
        if (client == null) {
            client = new DTClient(this, component, name);
            DTClient named = getDTClient(name);
            if (named != null && !named.hasComponent()) {
                // A client registered by class name takes the component that was made without it, in its place.
                client.fListeners.addAll(named.fListeners);
                fClients.set(fClients.indexOf(named), client);
            }
            if (component instanceof DTClientBase) {
                ((DTClientBase) component).setParentDesktop(this);
            }
        }
        if (listener != null) {
            client.fListeners.add(listener);
        }
        addClient(client, show, where, activate);
    }

    public void addClientListener(Component component, DTClientListener listener) {
        DTClient client = getClientFor(component);
        if (client != null) {
            client.fListeners.add(listener);
        }
    }

    public DTClient findClientOfClass(String className) {
        for (DTClient client : fClients) {
            if (className.equals(client.getComponentClassName())) {
                return client;
            }
        }
        return null;
    }

    public DTClient getDTClient(String name) {
        for (DTClient client : fClients) {
            if (name != null && name.equals(client.getName())) {
                return client;
            }
        }
        return null;
    }

    public Component getClient(String name) {
        DTClient client = getDTClient(name);
        return client == null ? null : client.getComponent();
    }

    private DTClient getClientFor(Component component) {
        for (DTClient client : fClients) {
            if (client.hasComponent() && client.getComponent() == component) {
                return client;
            }
        }
        return null;
    }

    public List<DTClient> getClients() {
        return new ArrayList<DTClient>(fClients);
    }

    public void showClient(String name) {
        DTClient client = getDTClient(name);
        if (client != null) {
            showClient(client, true);
        }
    }

    public void showClient(Component component, DTLocation where, boolean activate) {
        DTClient client = getClientFor(component);
        if (client != null) {
            showClient(client, activate);
        }
    }

    protected void showClientWithoutActivatingFrame(DTClient client) {
        if (client != null) {
            showClient(client, true);
        }
    }

    private void showClient(DTClient client, boolean select) {
        if (fMainFrame == null) {
            return;
        }
        if (!fMainFrame.containsClient(client)) {
            try {
                fMainFrame.addClient(client, null);
            } catch (IllegalStateException e) {
                System.err.println(e.getMessage() + ": " + e.getCause());
                return;
            }
            fireOpenedLater(client);
        }
        if (select) {
            fMainFrame.setSelectedClient(client);
        }
    }

    public void setClientSelected(Component component, boolean selected) {
        DTClient client = getClientFor(component);
        if (selected && client != null) {
            showClient(client, true);
        }
    }

    public boolean isClientShowing(String name) {
        DTClient client = getDTClient(name);
        return client != null && fMainFrame != null && fMainFrame.containsClient(client);
    }

    public boolean isClientShowing(Component component) {
        DTClient client = getClientFor(component);
        return client != null && (fMainFrame != null && fMainFrame.containsClient(client) || fExternalFrames.containsKey(client));
    }

    public boolean isClientDocked(Component component) {
        DTClient client = getClientFor(component);
        return client != null && fMainFrame != null && fMainFrame.containsClient(client);
    }

    public DTClient getSelectedClient() {
        return fMainFrame == null ? null : fMainFrame.getSelectedClient();
    }

    /** Asks the client's listeners (clientClosing) first; one that sets the client's VETO_CLOSE keeps it open. */
    public void closeClient(String name) {
        DTClient client = getDTClient(name);
        DTMultipleClientFrame external = client == null ? null : fExternalFrames.get(client);
        if (external != null) {
            fireEvent(client, "closing");
            if (vetoed(client)) {
                return;
            }
            fExternalFrames.remove(client);
            external.removeClient(client);
            external.dispose();
            fireEvent(client, "closed");
        }
        if (client != null && fMainFrame != null && fMainFrame.containsClient(client)) {
            fireEvent(client, "closing");
            if (vetoed(client)) {
                return;
            }
            fMainFrame.removeClient(client);
            fireEvent(client, "closed");
        }
    }

    public void closeClient(Component component) {
        DTClient client = getClientFor(component);
        if (client != null) {
            closeClient(client.getName());
        }
    }

    /** Whether a listener refused the close by setting the client's VETO_CLOSE; the property is cleared. */
    private boolean vetoed(DTClient client) {
        Component c = client.getComponent();
        if (c instanceof DTClientPropertyProvider
            && Boolean.TRUE.equals(((DTClientPropertyProvider) c).getClientProperty(DTClientProperty.VETO_CLOSE))) {
            ((DTClientPropertyProvider) c).putClientProperty(DTClientProperty.VETO_CLOSE, null);
            return true;
        }
        return false;
    }

    void clientSelectionChanged(DTClient previous, DTClient selected) {
        if (previous != null) {
            fireEvent(previous, "deactivated");
        }
        if (selected != null) {
            fireEvent(selected, "activated");
        }
    }

    /**
     * Tells the listeners that the client opened two event-thread turns later, so that a listener that the
     * client registers with invokeLater as it is added hears it too (unless the client was closed by then).
     */
    private void fireOpenedLater(final DTClient client) {
        javax.swing.SwingUtilities.invokeLater(() -> javax.swing.SwingUtilities.invokeLater(() -> {
            if (fMainFrame != null && fMainFrame.containsClient(client) || fExternalFrames.containsKey(client)) {
                fireEvent(client, "opened");
            }
        }));
    }

    private void fireEvent(DTClient client, String what) {
        DTClientEvent event = new DTClientEvent(this, client);
        for (DTClientListener l : new ArrayList<DTClientListener>(client.fListeners)) {
            switch (what) {
                case "opened": l.clientOpened(event); break;
                case "closing": l.clientClosing(event); break;
                case "closed": l.clientClosed(event); break;
                case "activated": l.clientActivated(event); break;
                default: l.clientDeactivated(event); break;
            }
        }
    }

    // ---- menus

    /** The Desktop menu: one check box per client to show or close it. */
    DTMenu createDesktopMenu() {
        DTMenu menu = new DTMenu(sRes.getString("menu.Desktop"), true) {
            protected void populate() {
                for (final DTClient client : getClients()) {
                    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(client.getName(), isClientShowing(client.getName()));
                    item.setName(client.getName().replace(" ", "") + "MenuItem");
                    item.addActionListener(e -> {
                        if (item.isSelected()) {
                            showClient(client.getName());
                        } else {
                            closeClient(client.getName());
                        }
                    });
                    add(item);
                }
            }
        };
        menu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                menu.dispose();
                menu.populateIfNecessary();
            }

            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        DTMenuMergeTag.DESKTOP.setTag(menu);
        return menu;
    }

    /** The Window menu: one item per shown client, which selects it. */
    DTMenu createWindowMenu() {
        DTMenu menu = new DTMenu(sRes.getString("menu.Window"), false);
        menu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                menu.removeAll();
                if (fMainFrame == null) {
                    return;
                }
                for (final DTClient client : fMainFrame.getClients()) {
                    JMenuItem item = new JMenuItem(new AbstractAction(client.getTitle()) {
                        public void actionPerformed(ActionEvent e) {
                            showClient(client.getName());
                        }
                    });
                    menu.add(item);
                }
            }

            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        DTMenuMergeTag.WINDOW.setTag(menu);
        return menu;
    }

    // ---- closing

    /** Asked to close (the main frame's close box): closes. Subclasses ask first. */
    public void attemptClose() {
        fAttemptingClose = true;
        try {
            close();
        } finally {
            fAttemptingClose = false;
        }
    }

    public boolean isAttemptingClose() {
        return fAttemptingClose;
    }

    /** Saves the layout to the init file and closes the main frame. */
    public void close() {
        if (fMainFrame == null) {
            return;
        }
        File init = getInitFile(false);
        try (OutputStream out = new FileOutputStream(init)) {
            saveLayout(out);
        } catch (IOException e) {
            // The layout is not kept; the next start uses the default one.
        }
        for (DTClient client : fMainFrame.getClients()) {
            fMainFrame.removeClient(client);
            fireEvent(client, "closed");
        }
        fMainFrame.dispose();
        fMainFrame = null;
    }
    /** Whether a client of this name is registered with the desktop, shown or not. */
    public boolean hasClient(String name) {
        return getDTClient(name) != null;
    }
    /** Whether a client of this name was registered before and removed since. */
    public boolean hadClient(String name) {
        return fRemovedClientNames.contains(name);
    }
    /** Closes the client of this name and drops it from the desktop. */
    public void removeClient(String name) {
        DTClient client = getDTClient(name);
        if (client != null) {
            closeClient(name);
            fClients.remove(client);
            fRemovedClientNames.add(name);
        }
    }
    /** Takes the client of this name out of its frame; it stays registered and can be shown again. */
    public void hideClient(String name) {
        closeClient(name);
    }
    public void addClient(Component component, String name, boolean show, DTLocation where, boolean activate) {
        addClient(component, name, show, where, activate, null);
    }
    private final java.util.Set<String> fRemovedClientNames = new java.util.HashSet<String>();
}
