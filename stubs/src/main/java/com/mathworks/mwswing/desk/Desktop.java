// Stand-in for the maker's docking desktop framework: the desktop. It keeps the clients (by name) and the
// document groups, builds the main frame with its menu bar and tool bar (through the create* methods that
// subclasses override), shows, selects and closes clients in it, restores layouts from XML
// (<Layout><Client Name="..." Selected="true"/>...</Layout>; a recoverable client's element also holds its Class
// and the state it saves, to make it again from) and saves the open clients' layout on close.
// A client's listeners hear that it opened a little later (so one registered just after it was added hears
// it too), may refuse its close (clientClosing, VETO_CLOSE) or put it off until the client approves or vetoes
// it (DTClientBase.deferClose); with no main frame, a client shows in a window of its own, at the bounds of its
// DTLocation.createExternal place, else at its own; the clients of a document group share the group's window
// (createUndockedFrame), whose close box closes them, and which goes when its last client closes. The main
// frame's tool bars come from the desktop's main tool bar supplier where it has one (createMainToolBarSupplier).
// A document group's listeners hear that it closed when its last shown client closes. Before the desktop
// closes, canClose asks each shown client as its own close does.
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
        DTMainToolBarSupplier supplier = createMainToolBarSupplier();
        if (supplier != null) {
            supplier.addToolBars(fMainFrame);
        } else {
            fMainFrame.getToolBarContainer().addToolBar(createToolBar(fMainFrame), "DesktopToolBar");
        }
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

    /** The window of a document group; its close box closes the group's clients. */
    protected DTMultipleClientFrame createUndockedFrame(final DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false) {
            protected void closeRequested() {
                closeGroup(group.getTitle());
            }
        };
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    /** What makes the main frame's customizable tool bars; without one, it gets createToolBar's tool bar. */
    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return null;
    }

    protected DTToolBar createToolBar(DTFrame frame) {
        return new DTToolBar(this, frame);
    }

    public boolean hasMainFrame() {
        return fMainFrame != null;
    }

    /** Whether the desktop may have a main frame; one that may not shows each client it shows in a window of its own. */
    public boolean canHaveMainFrame() {
        return true;
    }

    public String getShortTitle() {
        return fDTName;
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

    /** The status text; an important one stays until the next, which this stand-in does for every text. */
    public void setStatusText(String text, boolean important) {
        setStatusText(text);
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

    /** Shows again the clients of the layout saved when the desktop last closed, where there is one. */
    public void restorePreviousLayout() {
        File init = getInitFile(false);
        if (init.isFile()) {
            try (InputStream in = new FileInputStream(init)) {
                restoreLayout(in);
            } catch (IOException e) {
                System.out.println(sRes.getString("error.ReadingConfigFile"));
            }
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
            if (client == null && e.hasAttribute("Class")) {
                client = reopen(e);
            }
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

    /**
     * Makes again a recoverable client of a saved layout, by its class's constructor that takes the saved
     * state; null where it can't be made (DTUnableToOpenException: its file is gone).
     */
    private DTClient reopen(Element e) {
        com.mathworks.mwswing.SimpleElement state = new com.mathworks.mwswing.SimpleElement("Client");
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            state.setAttribute(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
        }
        try {
            Component c = (Component) Class.forName(e.getAttribute("Class")).getConstructor(state.getClass()).newInstance(state);
            addClient(c, e.getAttribute("Name"), false, null, false, null);
            ((DTRecoverable) c).restoreState(state);
            return getClientFor(c);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /** Writes the shown clients of the main frame as a layout. */
    /** Saves the layout; this stand-in writes it as plain XML, compressed or not. */
    public void saveLayout(OutputStream out, boolean compress) throws IOException {
        saveLayout(out);
    }

    public void saveLayout(OutputStream out) {
        PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.println("<Layout>");
        DTClient selected = getSelectedClient();
        for (DTClient client : fMainFrame.getClients()) {
            w.print("  <Client Name=\"" + escape(client.getName()) + "\"" + (client == selected ? " Selected=\"true\"" : ""));
            // a recoverable client that may reopen: its class and the state it saves, to make it again from
            Component c = client.getComponent();
            if (c instanceof DTRecoverable && !Boolean.TRUE.equals(((javax.swing.JComponent) c).getClientProperty(DTClientProperty.DONT_REOPEN))) {
                try {
                    org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element state = doc.createElement("Client");
                    ((DTRecoverable) c).saveState(doc, state);
                    w.print(" Class=\"" + c.getClass().getName() + "\"");
                    for (int i = 0; i < state.getAttributes().getLength(); i++) {
                        w.print(" " + state.getAttributes().item(i).getNodeName() + "=\"" + escape(state.getAttributes().item(i).getNodeValue()) + "\"");
                    }
                } catch (javax.xml.parsers.ParserConfigurationException e) {
                    throw new IllegalStateException(e);
                }
            }
            w.println("/>");
        }
        w.println("</Layout>");
        w.flush();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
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

    /** The windows of the document groups (when there is no main frame), by group name. */
    private final Map<String, DTMultipleClientFrame> fGroupFrames = new LinkedHashMap<String, DTMultipleClientFrame>();

    /**
     * Shows the client alone in a window of its own at the bounds, or, a client of a document group, in the
     * group's window; the close box closes the clients of the window.
     */
    private void showExternal(final DTClient client, java.awt.Rectangle bounds) {
        String group = groupOf(client);
        DTMultipleClientFrame frame = group == null ? null : fGroupFrames.get(group);
        if (frame == null) {
            frame = group != null ? createUndockedFrame(addGroup(group)) : new DTMultipleClientFrame(this, client.getTitle(), null, null, false) {
                protected void closeRequested() {
                    closeClient(client.getName());
                }
            };
            frame.setBounds(bounds);
            if (group != null) {
                fGroupFrames.put(group, frame);
            }
        }
        fExternalFrames.put(client, frame);
        frame.addClient(client, null);
        frame.setSelectedClient(client);
        frame.setVisible(true);
        fireOpenedLater(client);
    }

    /** The document group a client joined (DTClientBase.setGroup); null for none. */
    private static String groupOf(DTClient client) {
        Component c = client.hasComponent() ? client.getComponent() : null;
        Object group = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getClientProperty("Group") : null;
        return group instanceof String ? (String) group : null;
    }

    public void addClient(Component component, String name) {
        addClient(component, name, true, null, true, null);
    }

    public void addClient(Component component, String name, boolean show, DTLocation where, boolean activate,
                          DTClientListener listener) {
        DTClient client = getClientFor(component);
        if (client == null) {
            client = new DTClient(this, component, name);
            List<DTClientListener> pending = fPendingListeners.remove(component);
            if (pending != null) {
                client.fListeners.addAll(pending);
            }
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
        } else {
            fPendingListeners.computeIfAbsent(component, c -> new java.util.ArrayList<DTClientListener>()).add(listener);
        }
    }

    /** Listeners of components that are not clients yet; each joins its client when the component is added. */
    private final Map<Component, List<DTClientListener>> fPendingListeners = new java.util.WeakHashMap<Component, List<DTClientListener>>();

    public void removeClientListener(Component component, DTClientListener listener) {
        DTClient client = getClientFor(component);
        if (client != null) {
            client.fListeners.remove(listener);
        }
    }

    private final java.util.Map<String, List<DTClientListener>> fNamedListeners = new java.util.HashMap<String, List<DTClientListener>>();
    private final List<DTClientListener> fAllClientsListeners = new java.util.concurrent.CopyOnWriteArrayList<DTClientListener>();

    /** A listener of every client. */
    public void addClientListener(DTClientListener listener) {
        fAllClientsListeners.add(listener);
    }

    public void removeClientListener(DTClientListener listener) {
        fAllClientsListeners.remove(listener);
    }

    /** A listener of the client of that name, or of each client of the group of that name. */
    public void addClientListener(String name, DTClientListener listener) {
        fNamedListeners.computeIfAbsent(name, n -> new java.util.concurrent.CopyOnWriteArrayList<DTClientListener>()).add(listener);
    }

    public void removeClientListener(String name, DTClientListener listener) {
        List<DTClientListener> listeners = fNamedListeners.get(name);
        if (listeners != null) {
            listeners.remove(listener);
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

    /**
     * Shows the client, selected where it was not shown yet. It brings a client forward in its own place, and
     * this frame's tabs hold every client: one already shown leaves the selection (the restored layout's) as it is.
     */
    protected void showClientWithoutActivatingFrame(DTClient client) {
        if (client != null) {
            showClient(client, !isShown(client));
        }
    }

    private void showClient(DTClient client, boolean select) {
        // A component made from the client's class name that adds itself as a client while it is made (the
        // Profiler) is shown as that client, in the place of this one; one that can't be made is told below.
        try {
            Component made = client.getComponent();
            DTClient added = made == null ? null : getClientFor(made);
            if (added != null) {
                client = added;
            }
        } catch (IllegalStateException e) {
        }
        if (fMainFrame == null && !canHaveMainFrame() && !fExternalFrames.containsKey(client)) {
            showExternal(client, new java.awt.Rectangle(10, 10, 600, 400));
        } else if (fMainFrame == null && select && fExternalFrames.containsKey(client)) {
            fExternalFrames.get(client).setSelectedClient(client);
        }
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
        if (selected && client != null && fExternalFrames.containsKey(client)) {
            fExternalFrames.get(client).setSelectedClient(client);
        } else if (selected && client != null) {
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

    /** Where the client is shown: its place among the clients of its window; null where it is not shown. */
    public DTLocation getClientLocation(Component component) {
        DTClient client = getClientFor(component);
        DTMultipleClientFrame frame = client == null ? null
            : fExternalFrames.containsKey(client) ? fExternalFrames.get(client) : fMainFrame != null && fMainFrame.containsClient(client) ? fMainFrame : null;
        return frame == null ? null : new DTLocation(frame.getClients().indexOf(client));
    }

    /** Shows the client (selecting it where activate), or takes it out of its window without asking. */
    public void setClientShowing(DTClient client, boolean show, DTLocation where, boolean activate) {
        if (show) {
            showClient(client, activate);
        } else {
            finishClose(client);
        }
    }

    /** Takes the client out of its window without asking its listeners; it stays registered and can be shown again. */
    public void hideClient(Component component) {
        DTClient client = getClientFor(component);
        if (client != null) {
            finishClose(client);
        }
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
        closeDTClient(getDTClient(name));
    }

    /** Closes that client, also where others of the same name are open (clients of multiple instances). */
    private void closeDTClient(DTClient client) {
        if (client != null && isShown(client) && askClose(client)) {
            finishClose(client);
        }
    }

    /** Asks the client's listeners whether it may close now: false where one refuses or puts the close off. */
    private boolean askClose(DTClient client) {
        Component c = client.getComponent();
        DTClientBase base = c instanceof DTClientBase ? (DTClientBase) c : null;
        if (base != null) {
            base.startClosing();
        }
        fireEvent(client, "closing");
        int outcome = base == null ? 0 : base.endClosing();
        return !(vetoed(client) || outcome == 1 || outcome == 3);
    }

    /** Asks each shown client, as its own close does, until one refuses: whether the desktop may close. */
    public boolean canClose() {
        for (DTClient client : getClients()) {
            if (isShown(client) && !askClose(client)) {
                return false;
            }
        }
        return true;
    }

    /** Takes the client out of its window (which goes when it holds no other client) and tells its listeners. */
    void finishClose(DTClient client) {
        boolean wasShown = isShown(client);
        DTMultipleClientFrame external = fExternalFrames.remove(client);
        if (external != null) {
            external.removeClient(client);
            if (!fExternalFrames.containsValue(external)) {
                fGroupFrames.values().remove(external);
                external.dispose();
            }
            fireEvent(client, "closed");
        }
        if (fMainFrame != null && fMainFrame.containsClient(client)) {
            fMainFrame.removeClient(client);
            fireEvent(client, "closed");
        }
        String group = groupOf(client);
        if (wasShown && group != null && !isGroupShowing(group)) {
            for (DTGroupListener listener : fGroupListeners.getOrDefault(group, new ArrayList<DTGroupListener>())) {
                listener.groupClosed(new DTGroupEvent(this));
            }
        }
    }

    private final Map<String, List<DTGroupListener>> fGroupListeners = new java.util.HashMap<String, List<DTGroupListener>>();

    /** A listener of the document group of that name, told when the group closes (its last shown client closes). */
    public void addGroupListener(String group, DTGroupListener listener) {
        fGroupListeners.computeIfAbsent(group, g -> new java.util.concurrent.CopyOnWriteArrayList<DTGroupListener>()).add(listener);
    }

    /** A client that put off its close approves it now. */
    void approveClose(Component component) {
        DTClient client = getClientFor(component);
        if (client != null) {
            finishClose(client);
        }
    }

    // ---- groups and the frames of clients

    /** Closes the shown clients of the document group, each of which may refuse or put off its close. */
    public void closeGroup(String group) {
        for (DTClient client : getClients()) {
            if (group.equals(groupOf(client)) && isShown(client)) {
                closeDTClient(client);
            }
        }
    }

    public boolean isGroupShowing(String group) {
        for (DTClient client : getClients()) {
            if (group.equals(groupOf(client)) && isShown(client)) {
                return true;
            }
        }
        return false;
    }

    private boolean isShown(DTClient client) {
        return fExternalFrames.containsKey(client) || fMainFrame != null && fMainFrame.containsClient(client);
    }

    /** The frame that shows the component: the main frame, or a window of its own or of its group. */
    public DTFrame getContainingFrame(Component component) {
        DTClient client = getClientFor(component);
        if (client != null && fExternalFrames.containsKey(client)) {
            return fExternalFrames.get(client);
        }
        if (client != null && fMainFrame != null && fMainFrame.containsClient(client)) {
            return fMainFrame;
        }
        return (DTFrame) javax.swing.SwingUtilities.getAncestorOfClass(DTFrame.class, component);
    }

    /** The component of the selected client: of the main frame, else of the active window. */
    public Component getSelected() {
        DTClient client = getSelectedClient();
        if (client == null) {
            for (DTMultipleClientFrame frame : fExternalFrames.values()) {
                if (frame.isActive()) {
                    client = frame.getSelectedClient();
                }
            }
        }
        return client == null ? null : client.getComponent();
    }

    public boolean isClientSelected(Component component) {
        DTClient client = getClientFor(component);
        DTMultipleClientFrame frame = client == null ? null : fExternalFrames.get(client);
        return client != null && (frame != null ? frame.getSelectedClient() == client : getSelectedClient() == client);
    }

    /** Selects the client among those of its window, and brings the window to the front. */
    public void toFront(Component component) {
        toFrontOfGroup(component);
        DTFrame frame = getContainingFrame(component);
        if (frame != null) {
            frame.toFront();
        }
    }

    /** Selects the client among those of its window. */
    public void toFrontOfGroup(Component component) {
        DTClient client = getClientFor(component);
        DTMultipleClientFrame frame = client == null ? null : fExternalFrames.get(client);
        if (frame != null) {
            frame.setSelectedClient(client);
        } else {
            showClient(component, null, true);
        }
    }

    public void closeClient(Component component) {
        closeDTClient(getClientFor(component));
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
            fireEvent(selected, "activating");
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
        List<DTClientListener> listeners = new ArrayList<DTClientListener>(client.fListeners);
        listeners.addAll(fAllClientsListeners);
        listeners.addAll(fNamedListeners.getOrDefault(client.getName(), new ArrayList<DTClientListener>()));
        Object group = client.hasComponent() && client.getComponent() instanceof javax.swing.JComponent
            ? ((javax.swing.JComponent) client.getComponent()).getClientProperty("Group") : null;
        if (group != null) {
            listeners.addAll(fNamedListeners.getOrDefault(group, new ArrayList<DTClientListener>()));
        }
        for (DTClientListener l : listeners) {
            switch (what) {
                case "opened": l.clientOpened(event); break;
                case "closing": l.clientClosing(event); break;
                case "closed": l.clientClosed(event); break;
                case "activating": l.clientActivating(event); break;
                case "activated": l.clientActivated(event); break;
                default: l.clientDeactivated(event); break;
            }
        }
    }

    // ---- menus

    /** The Desktop menu: one check box per client to show or close it. */
    DTDesktopMenu createDesktopMenu() {
        DTDesktopMenu menu = new DTDesktopMenu(sRes.getString("menu.Desktop"), true) {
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

    /** Closes as close() does; flag: whether clients may refuse, which this stand-in's clients always may. */
    public void close(boolean flag) {
        close();
    }

    public boolean isAttemptingClose() {
        return fAttemptingClose;
    }

    /** Saves the layout to the init file and closes the main frame; without one, closes the clients' windows. */
    public void close() {
        if (fMainFrame == null) {
            for (DTClient client : new ArrayList<DTClient>(fExternalFrames.keySet())) {
                closeClient(client.getName());
            }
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
    /** Takes the client of this name out of its window without asking its listeners, and drops it from the desktop. */
    public void removeClient(String name) {
        DTClient client = getDTClient(name);
        if (client != null) {
            finishClose(client);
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

    private final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();

    /** The customizable tool bars of the desktop's clients. */
    public DTToolBarRegistry getToolBarRegistry() {
        return fToolBarRegistry;
    }

    /** Lets the user choose the tools of a registered tool bar, and applies the choice. */
    public void showToolBarCustomizationPanel(String key) {
        DTToolBarRegistry.Registrant registrant = fToolBarRegistry.getRegistrant(key);
        if (registrant == null) {
            return;
        }
        DTToolSet toolSet = registrant.getToolBarInfo(key).getToolSet();
        java.util.List<String> shown = registrant.getToolBarConfiguration(key).getKeys();
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(0, 1));
        java.util.Map<String, javax.swing.JCheckBox> boxes = new java.util.LinkedHashMap<String, javax.swing.JCheckBox>();
        for (String tool : toolSet.getKeys()) {
            javax.swing.JCheckBox box = new javax.swing.JCheckBox(toolSet.getLabel(tool), shown.contains(tool));
            boxes.put(tool, box);
            panel.add(box);
        }
        int answer = javax.swing.JOptionPane.showConfirmDialog(fMainFrame, panel, registrant.getToolBarLabel(key),
                javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE);
        if (answer == javax.swing.JOptionPane.OK_OPTION) {
            java.util.List<String> keys = new java.util.ArrayList<String>();
            for (java.util.Map.Entry<String, javax.swing.JCheckBox> entry : boxes.entrySet()) {
                if (entry.getValue().isSelected()) {
                    keys.add(entry.getKey());
                }
            }
            registrant.updateToolBars(key, new DTToolBarConfiguration(keys));
        }
    }

    /** The desktop the component is a client of, or the desktop of its client ancestor. */
    public static Desktop getContainingDesktop(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof DTClientBase && ((DTClientBase) c).getParentDesktop() != null) {
                return ((DTClientBase) c).getParentDesktop();
            }
        }
        return null;
    }

    /** Removes the client of the component from the desktop. */
    public void removeClient(Component component) {
        DTClient client = getClientFor(component);
        if (client != null) {
            removeClient(client.getName());
        }
    }

    /** Whether the tabs of the group shrink to fit its document bar; this frame's tabs always do. */
    public void setShrinkTabsToFit(String group, boolean shrink) {
    }
}
