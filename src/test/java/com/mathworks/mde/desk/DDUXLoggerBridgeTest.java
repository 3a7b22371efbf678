/*
 * Drives DDUXLoggerBridge against a stub desktop and captures what it logs through setMock.
 * UsageDesktop supplies the frame, the selected tool and the flag whose false value stops logging
 * in the first test. Occupant and Group are the docked tool and the editor group passed to the
 * bridge. Each test must call logToList before its bridge calls, because the mock it installs
 * turns each entry into one string in fLogged. The tests then compare the order and text of those
 * strings.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The usage-logging bridge: a gesture in a desktop tool, or a change of where a tool stands, goes to the usage log
 * under the desktop's product and scope, with the user's own content (file names after a known prefix) hidden
 * behind its hash, and nothing goes while the user does not let the desktop log its use.
 */
public class DDUXLoggerBridgeTest {

    /** A desktop of the later framework with one docked tool (the Command Window) in its main frame. */
    private static class UsageDesktop extends Desktop {
        /**
         * The first test sets this to false part way through, to show that later gestures leave no
         * entry.
         */
        boolean fEnabled = true;
        /**
         * An empty anonymous subclass; the stub only returns it as the main frame and as the frame
         * containing any client.
         */
        final DTFrame fFrame = new DTFrame(this) { };
        final JPanel fToolPanel = new JPanel();
        /**
         * The tool's component is fToolPanel, which is what isClientSelected matches and what
         * holds the buttons that gestures come from.
         */
        final DTClient fTool = new Occupant("Command Window", fToolPanel, this);

        UsageDesktop() {
            // Putting the panel in the frame gives any button added to it the frame as an
            // ancestor.
            fFrame.add(fToolPanel);
        }

        public boolean isUsageDataCollectionEnabled() { return fEnabled; }
        public DTFrame getMainFrame() { return fFrame; }
        public DTFrame getContainingFrame(Component client) { return fFrame; }
        public DTFrame getFrameContainingGroup(String name) { return null; }
        /**
         * The selected client is fTool on every call, which is why each logged gesture carries
         * selection=Command Window.
         */
        public DTClient getSelectedClient() { return fTool; }
        public DTGroup getGroup(String name) { return null; }
        public boolean isClientShowing(String name) { return true; }
        public boolean isClientShowing(Component client) { return true; }
        public boolean isClientDocked(Component client) { return true; }
        public void setClientDocked(Component client, boolean docked) { }
        public boolean isClientAnchored(Component client) { return false; }
        public boolean isAnchoredClientShowing(Component client) { return false; }
        public void hideAnchoredClient(Component client) { }
        /**
         * Only the tool's panel counts as selected; any other component, such as the button
         * itself, does not.
         */
        public boolean isClientSelected(Component client) { return client == fToolPanel; }
        public void setClientSelected(Component client, boolean selected) { }
        public void showClient(String name) { }
        public void closeClient(String name) { }
        public void addClientListener(Component client, DTClientListener listener) { }
        public void addClientListener(String name, DTClientListener listener) { }
    }

    /** A single docked tool. */
    private static class Occupant implements DTClient {
        private final String fName;
        private final Component fComponent;
        private final Desktop fDesktop;

        Occupant(String name, Component component, Desktop desktop) {
            fName = name;
            fComponent = component;
            fDesktop = desktop;
        }

        public Desktop getDesktop() { return fDesktop; }
        public String getName() { return fName; }
        public Object getProperty(DTProperty property) { return null; }
        public Component getComponent() { return fComponent; }
        public boolean isSingleton() { return true; }
        public boolean isDockable() { return true; }
        public DTGroup getGroup() { return null; }
        public String getGroupName() { return null; }
    }

    /** A docked document group. */
    private static class Group implements DTGroup {
        private final Desktop fDesktop;

        Group(Desktop desktop) {
            fDesktop = desktop;
        }

        public Desktop getDesktop() { return fDesktop; }
        public String getName() { return "Editor"; }
        public Object getProperty(DTProperty property) { return null; }
        public boolean isDockable() { return true; }
        /**
         * The group serves as its own base.
         */
        public Object getGroupBase() { return this; }
    }

    /**
     * Mock entries in call order; the first test reads them all through toString, and the second
     * reads them one by one.
     */
    private final List<String> fLogged = new ArrayList<String>();

    /** The usage log's entries go to fLogged, one line each. */
    private void logToList() {
        // Parameters are copied into a TreeMap so they print sorted by key, which keeps the
        // expected strings independent of the map type the bridge passes.
        DDUXLoggerBridge.setMock((product, scope, id, element, event, parameters) ->
            fLogged.add(product + " " + scope + " " + id + " " + element + " " + event + " " + new TreeMap<String, String>(parameters)));
    }

    @Test
    public void gesturesAreLoggedWithTheUsersFileNamesHidden() throws Exception {
        logToList();
        UsageDesktop desktop = new UsageDesktop();
        JButton button = new JButton("Open");
        desktop.fToolPanel.add(button);
        // The mock is installed statically and the bridge is the shared instance, so both tests
        // log through the same object.
        DDUXLoggerBridge bridge = DDUXLoggerBridge.getInstance();

        // The file name after "recent_files:" is expected back as user_defined plus a
        // userDefinedHash, and the key stroke as "ctrl O". The element and event appear
        // upper-cased.
        bridge.logUserGesture("recent_files:/work/foo.m", button, "click", "menu item", null, KeyStroke.getKeyStroke("ctrl pressed O"));
        // A selected value of Boolean.TRUE shows as selected=true, and this toolset item keeps its
        // own name.
        bridge.logUserGesture("matlab_shortcut_toolset.new_shortcut", button, "press", "button", Boolean.TRUE);
        // Unlike new_shortcut, this item is expected under matlab_shortcut_toolset:user_defined
        // with a hash, and its null selected value adds no key.
        bridge.logUserGesture("matlab_shortcut_toolset.my_plot", button, "press", "button", null);
        // A hover has no entry in the expected list, so of the five calls only three are logged.
        bridge.logUserGesture("recent_files:/work/foo.m", button, "hover", "button", null);
        desktop.fEnabled = false;
        // Collection is now disabled, so this click is not logged either.
        bridge.logUserGesture("recent_files:/work/bar.m", button, "click", "button", null);

        assertEquals("[MATLAB desktop recent_files:user_defined MENU_ITEM CLICK {keyStroke=ctrl O, selection=Command Window, userDefinedHash=bdcafcfa31d11bdfc0b06fcbb953aed1}, "
                     + "MATLAB desktop matlab_shortcut_toolset.new_shortcut BUTTON PRESS {selected=true, selection=Command Window}, "
                     + "MATLAB desktop matlab_shortcut_toolset:user_defined BUTTON PRESS {selection=Command Window, userDefinedHash=daeb66e47258560cbc0b1190e51de9d9}]",
                     fLogged.toString());
    }

    @Test
    public void moveOfADockedGroupIsLoggedOnceWithItsLastPlace() throws Exception {
        logToList();
        UsageDesktop desktop = new UsageDesktop();
        DTGroup editors = new Group(desktop);
        DDUXLoggerBridge bridge = DDUXLoggerBridge.getInstance();

        // All three state changes are made on the event thread and finish before the first
        // assertion.
        SwingUtilities.invokeAndWait(() -> {
            bridge.logStateChange("Editor", editors, "LOCATION_CHANGE", "window", "undocked");
            bridge.logStateChange("Editor", editors, "LOCATION_CHANGE", "window", "docked");
            bridge.logStateChange("Workspace", editors, "STATE_CHANGE", "window", "on");
        });
        // Right after the calls only the Workspace change is in the list, because the Editor
        // group's two location changes are held back.
        assertEquals("[MATLAB desktop Workspace WINDOW STATE_CHANGE {state=on}]", fLogged.toString());
        // Polls until the held-back entry arrives; it carries the last place given, docked, not
        // undocked.
        MdeTestSupport.until(() -> fLogged.size() == 2);
        // A pause of 400 ms and then a size check of 2 show that the undocked change is never
        // logged on its own.
        Thread.sleep(400);
        assertEquals("MATLAB desktop Editor WINDOW LOCATION_CHANGE {state=docked}", fLogged.get(1));
        assertEquals(2, fLogged.size());
    }
}
