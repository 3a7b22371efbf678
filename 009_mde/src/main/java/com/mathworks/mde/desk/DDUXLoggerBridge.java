/*
 * Sends user-interface gestures and state changes from desktop windows to the DDUX usage log, once
 * each is tied to a product and scope. Each event's source is resolved in turn to its top-level
 * window, its desktop and its desktop occupant, a client or group. From the occupant,
 * getProductAndScope picks a product and scope, or returns null to drop the event. Identifiers
 * that carry user content after a registered prefix are masked and hashed before logging. Location
 * changes are buffered and sent in a batch by a Swing timer.
 */
package com.mathworks.mde.desk;

import com.mathworks.ddux.DDUXLog;
import com.mathworks.ddux.UIEventLog;
import com.mathworks.ddux.ddux;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTOccupant;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.codec.digest.DigestUtils;

public class DDUXLoggerBridge implements UIEventLogger.Implementation {

    /**
     * User-content ID prefixes keyed by "product:scope", such as "MATLAB:desktop". Entries come
     * from the constructor, from setUserContentPrefixes, and from occupant properties cached by
     * getProductAndScope.
     */
    private Map<String, String[]> fIdFilteringPrefixes =
            new HashMap<String, String[]>();

    /**
     * Holds the arguments of one LOCATION_CHANGE event so it can be logged later, when the timer
     * fires.
     */
    private static class LocationState {
        String id, elementType, value;
        Object source;

        LocationState(String id, Object source, String elementType, String value) {
            this.id = id;
            this.source = source;
            this.elementType = elementType;
            this.value = value;
        }
    }

    /**
     * Buffered location changes keyed by element id, so a later change for the same id replaces
     * the earlier one and only the last value is logged. An empty map means no timer is pending.
     */
    private Map<String, LocationState> fPendingLocations =
            new HashMap<String, LocationState>();
    /**
     * Single-shot timer that flushes fPendingLocations. It is created when the map goes from empty
     * to non-empty and restarted on each further change.
     */
    private Timer fLocationTimer;

    /**
     * Interface to mock Java logging for tests
     */
    public interface Mock extends UIEventLog {
    }

    /**
     * Created lazily by create() and also registered there as the UIEventLogger implementation.
     */
    private static DDUXLoggerBridge sInstance;
    private static final boolean STATE_LOGGING_ENABLED = true;
    private static final String MATLAB_PRODUCT = "MATLAB";
    private static final String DESKTOP_SCOPE = "desktop";

    /**
     * ID prefixes whose trailing text counts as user content within MATLAB desktop scope, such as
     * file names after "recent_files".
     */
    private static final String[] MATLAB_DESKTOP_PREFIXES = {"matlab_shortcut_toolset",
                                                             "user_favorite_commands_toolset",
                                                             "set_layout",
                                                             "recent_files",
                                                             "user_apps_toolset",
                                                             "Editor",
                                                             "Array Editor",
                                                             "Figures",
                                                             "SpreadsheetImportTool",
                                                             "select_document",
                                                             "open_variable",
                                                             "goto_function",
                                                             "goto_section",
                                                             "Publish",
                                                             "simulink_project_shortcuts_toolset",
                                                             "PageSuggestion",
                                                             "WordSuggestion",
                                                             "Doc Center",
                                                             "Web Browser",
                                                             "File Comparisons"};

    private DDUXLoggerBridge() {
        // Seeds the filter table so that "MATLAB:desktop" IDs are masked without relying on
        // occupant properties.
        setUserContentPrefixes(MATLAB_PRODUCT, DESKTOP_SCOPE, MATLAB_DESKTOP_PREFIXES);
    }

    public static DDUXLoggerBridge getInstance() {
        if (sInstance == null) {
            create();
        }
        return sInstance;
    }

    static void create() {
        // The null check keeps repeated calls from replacing the instance already registered with
        // UIEventLogger.
        if (sInstance == null) {
            sInstance = new DDUXLoggerBridge();
            UIEventLogger.setImplementation(sInstance);
        }
    }
    
    public static void setMock(Mock mock) {
        DDUXLog.getInstance().setMock(mock);
    }

    /**
     * Log a Java UI gesture. This method figures out if the activity originated in
     * a window with an associated desktop and if so, transmits the event to DDUX.
     *
     * @param id       unique identifier for the UI element
     * @param source   the UI component on which the gesture occurred
     * @param eventType the gesture, e.g. press, click, menu opening
     * @param elementType the type of UI element using the gesture
     */
    public void logUserGesture(String id, Component source,
                               String eventType, String elementType, Boolean selected, KeyStroke ... keyStrokes) {
        // The window, desktop and occupant are resolved in this order because each lookup uses the
        // one before it. A source outside any desktop ends with a null desktop, and the event is
        // dropped.
        Window window = getWindow(source);
        Desktop desktop = getDesktop(source, window);
        DTOccupant occupant = getOccupant(source, window, desktop);
        String[] productAndScope = getProductAndScope(occupant, desktop);
        // A null result means usage collection is off, no desktop was found, or no product and
        // scope could be determined. Nothing is logged in any of these cases.
        if (productAndScope != null) {
            String product = productAndScope[0];
            String scope = productAndScope[1];

            Map<String, String> parameters = new HashMap<String, String>();
            // Filtering uses the unmodified scope, because the prefixes are registered under
            // "product:scope" before ":toolstrip" is appended below.
            id = filterUserInfo(product, scope, id, parameters);

            // Frame toolstrip as a desktop MLCS
            if (TSUtil.isPartOfToolstrip(source)) {
                // For example, a gesture on the MATLAB desktop toolstrip is logged with scope
                // "desktop:toolstrip".
                scope += ":toolstrip";
            }

            String selection = getSelection(occupant);
            if (selection != null) {
                parameters.put("selection", selection);
            }

            // Keystrokes become parameters "keyStroke", "keyStroke2", "keyStroke3" and so on.
            // Removing "pressed " turns a string such as "ctrl pressed S" into "ctrl S".
            int keyIndex = 1;
            for (KeyStroke keyStroke : keyStrokes) {
                String keyStrokeAsString = "keyStroke";
                if (keyIndex > 1) {
                    keyStrokeAsString += keyIndex;
                }

                parameters.put(keyStrokeAsString, keyStroke.toString().replaceAll("pressed ", ""));
                keyIndex++;
            }
            
            if (selected != null) {
                parameters.put("selected", selected.toString());
            }
            
            ddux.ElementType converteElementType = DDUXLog.elementTypeStringToEnum(elementType);
            ddux.EventType convertedEventType = DDUXLog.eventTypeStringToEnum(eventType);

            // If either string has no matching DDUX enum value, the event is dropped without
            // logging.
            if (convertedEventType != null && converteElementType != null) {
                DDUXLog.getInstance().logUIEvent(product, scope, id, converteElementType, convertedEventType, parameters);
            }
        }
    }

    public void logStateChange(final String id, final Object source, final String eventType,
                               final String elementType, final String value) {

        if (STATE_LOGGING_ENABLED) {
            // Only LOCATION_CHANGE events are batched. All other state changes are resolved and
            // logged at once.
            if ("LOCATION_CHANGE".equals(eventType)) {
                if (fPendingLocations.isEmpty()) {
                    fPendingLocations.put(id, new LocationState(id, source, elementType, value));

                    // Pending location changes are logged together once no new one arrives for 250 ms
                    fLocationTimer = new Timer(250, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Runs on the Swing event thread, which owns the Swing timer, and logs
                            // every buffered change. Clearing the map afterwards lets the next
                            // change start a new timer.
                            for (LocationState locState : fPendingLocations.values()) {
                                _logStateChange(locState.id, locState.source, "LOCATION_CHANGE", locState.elementType, locState.value);
                            }
                            fPendingLocations.clear();
                        }
                    });
                    fLocationTimer.setRepeats(false);
                    fLocationTimer.start();
                } else {
                    fPendingLocations.put(id, new LocationState(id, source, elementType, value));
                    // Restarting pushes the flush back a full 250 ms. Steady movement therefore
                    // produces one batch after it stops, not one event per step.
                    fLocationTimer.restart();
                }
            } else {
                _logStateChange(id, source, eventType, elementType, value);
            }
        }
    }

    private void _logStateChange(String id, final Object source, String eventType,
                                 String elementType, String value) {
        Window window = getWindow(source);
        Desktop desktop = getDesktop(source, window);
        DTOccupant occupant = getOccupant(source, window, desktop);
        String[] productAndScope = getProductAndScope(occupant, desktop);
        if (productAndScope != null) {
            String product = productAndScope[0];
            String scope = productAndScope[1];

            Map<String, String> parameters = new HashMap<String, String>();
            // A state change always carries its new value in the "state" parameter, added before
            // filtering may add "userDefinedHash".
            parameters.put("state", value);
            id = filterUserInfo(product, scope, id, parameters);
            // The Live Editor rename runs after filtering, so masking still matches the "Editor"
            // prefix as it is registered.
            id = updateIdIfLiveEditor(id, occupant);

            ddux.ElementType converteElementType = DDUXLog.elementTypeStringToEnum(elementType);
            ddux.EventType convertedEventType = DDUXLog.eventTypeStringToEnum(eventType);

            if (convertedEventType != null && converteElementType != null) {
                DDUXLog.getInstance().logUIEvent(product, scope, id, converteElementType, convertedEventType, parameters);
            }
        }
    }

    /**
     * Mark IDs for UI elements that use the prescribed prefixes as user-content to be filtered.
     *
     * @param product Product name
     * @param scope   Scope name
     * @param prefixes Array of the prefixes
     */
    public void setUserContentPrefixes(String product, String scope, String[] prefixes) {
        // Replaces any prefixes already stored for the same product and scope.
        fIdFilteringPrefixes.put(productAndScopeKey(product, scope), prefixes);
    }

    /**
     * Get the prefixes used to mark user content for id filtering
     *
     * @param product Product name
     * @param scope   Scope name
     */
    public String[] getUserContentPrefixes(String product, String scope) {
        return fIdFilteringPrefixes.get(productAndScopeKey(product, scope));
    }

    private static String productAndScopeKey(String product, String scope) {
        // For example, product "MATLAB" with scope "desktop" gives "MATLAB:desktop".
        return product + ":" + scope;
    }

    /**
     * Resolves the top-level window for any of three kinds of source. Any other source gives null,
     * and then only a DTOccupant source can still yield a desktop.
     */
    private Window getWindow(Object source) {
        Window window = null;
        if (source instanceof Component) {
            window = WindowUtils.getTopmostWindow((Component) source);
        } else if (source instanceof DTClient) {
            DTClient client = (DTClient) source;
            window = client.getDesktop().getContainingFrame(client.getComponent());
        } else if (source instanceof DTGroup) {
            DTGroup group = (DTGroup) source;
            window = group.getDesktop().getFrameContainingGroup(group.getName());
            // A group with no frame of its own is docked in the desktop's main frame, so that
            // frame is used.
            if (window == null) {
                // Docked to MainFrame
                window = group.getDesktop().getMainFrame();
            }
        }
        return window;
    }

    private Desktop getDesktop(Object source, Window window) {
        if (window instanceof DTFrame) {
            return ((DTFrame) window).getDesktop();
        } else if (source instanceof DTOccupant) {
            return ((DTOccupant) source).getDesktop();
        }
        return null;
    }

    /**
     * When the source is not itself an occupant, the desktop's selected client stands in for it.
     * This happens only if that client's component sits in the same window as the source, so a
     * selection in a different window is not credited.
     */
    private DTOccupant getOccupant(Object source, Window window, Desktop desktop) {
        if (source instanceof DTOccupant) {
            return (DTOccupant) source;
        } else if (desktop != null) {
            DTClient client = desktop.getSelectedClient();
            if (client != null) {
                if (client.getComponent() != null &&
                        window == SwingUtilities.windowForComponent(client.getComponent())) {
                    return client;
                }
            }
        }
        return null;
    }

    private String[] getProductAndScope(DTOccupant occupant, Desktop desktop) {
        // Desktop usage collection acts as a master switch: when it is off, every event from this
        // desktop is dropped.
        if (desktop != null && desktop.isUsageDataCollectionEnabled()) {
            String product = null;
            String scope = null;
            DTGroup group = null;

            if (occupant instanceof DTClient) {
                DTClient client = ((DTClient) occupant);
                // Singleton dockable clients, such as tool windows, are always counted as MATLAB
                // desktop.
                if (client.isSingleton() && client.isDockable()) {
                    // Note: occupant may be a real client (e.g. an MLCS)
                    product = MATLAB_PRODUCT;
                    scope = DESKTOP_SCOPE;
                } else {
                    // or, a client behind a group including null-view on a client (which is a group as well)
                    group = client.getGroup();
                    // A view may not hold its group directly, so the group is looked up on the
                    // desktop by name.
                    if (group == null && client.getGroupName() != null) {
                        // Occupant is a view. Check its Group
                        group = desktop.getGroup(client.getGroupName());
                    }
                    if (group != null) {
                        // Set Group as occupant (may be from above search)
                        occupant = group;
                    }
                }
            }

            // Once again, check DTGroup
            if (occupant instanceof DTGroup) {
                // Dockable groups count as MATLAB desktop, except the three named groups. Those
                // fall through to their own declared product and scope.
                if (((DTGroup) occupant).isDockable() &&
                        !"Curve Fitting Tool".equals(occupant.getName()) &&
                        !"Scopes".equals(occupant.getName()) &&
                        !"Mechanics Explorers".equals(occupant.getName())) {
                    product = MATLAB_PRODUCT;
                    scope = DESKTOP_SCOPE;
                }
            }

            // Otherwise use the product and scope the occupant declares in its properties
            if (product == null && scope == null && occupant != null) {
                product = (String) occupant.getProperty(DTProperty.USAGE_DATA_PRODUCT);
                scope = (String) occupant.getProperty(DTProperty.USAGE_DATA_SCOPE);
                if (product != null && scope != null) {
                    String key = productAndScopeKey(product, scope);
                    String[] prefixes = fIdFilteringPrefixes.get(productAndScopeKey(product, scope));
                    if (prefixes == null) {
                        prefixes = (String[]) occupant.getProperty(DTProperty.USER_CONTENT_ID_PREFIXES);
                        if (prefixes == null) {
                            prefixes = new String[0];
                        }
                        fIdFilteringPrefixes.put(key, prefixes);
                    }
                }
            }
            // Both values must be present. An occupant that declares only one of them is not
            // logged.
            return product != null && scope != null ? new String[]{product, scope} : null;
        }
        return null;
    }

    /**
     * Describes the active part of the desktop: a singleton client's own name, "<group>-document"
     * for a document client, or the group's name. Only its last path segment is kept.
     */
    private String getSelection(DTOccupant occupant) {
        String selection = null;
        if (occupant instanceof DTClient) {
            DTClient client = ((DTClient) occupant);
            if (client.isSingleton()) {
                selection = client.getName();
            } else if (client.getGroup() != null) {
                String groupName = client.getGroupName();
                // Live Editor documents share the "Editor" group name, so they are told apart by
                // their group base, giving "LiveEditor-document".
                if ("Editor".equals(groupName) && isLiveEditorGroup(client.getGroup().getGroupBase())) {
                    groupName = "LiveEditor";
                }
                selection = groupName + "-document";
            }
        } else if (occupant instanceof DTGroup) {
            selection = occupant.getName();
        }
        return selection == null ? null : filterPathInfo(selection);
    }

    private String updateIdIfLiveEditor(String id, DTOccupant occupant) {
        // The group comes from the occupant itself or from the client's group. If neither is
        // found, the id is left as it is.
        if( id.startsWith("Editor") ){
            // Find the DTEditors if available (may be null)
            DTGroup group = null;
            if( occupant instanceof  DTGroup ){
                group = (DTGroup) occupant;
            } else if( occupant instanceof DTClient ) {
                group = ((DTClient) occupant).getGroup();
            }
            
            // If the group belongs to the Live Editor, report the ID as LiveEditor
            if( group != null && isLiveEditorGroup(group.getGroupBase())){
                // Every occurrence of "Editor" is replaced, so "Editor.save" becomes
                // "LiveEditor.save".
                id = id.replace("Editor", "LiveEditor");
            }
        }
        return id;
    }

    /** The live editor's group class is not built here, so it is known by its name. */
    private static boolean isLiveEditorGroup(Object groupBase) {
        // Matching the class name avoids any compile-time dependency on the Live Editor class.
        return groupBase != null && "com.mathworks.mde.liveeditor.LiveEditorGroup".equals(groupBase.getClass().getName());
    }

    /**
     * Keeps the text after the last backslash, so "C:\work\foo.m" becomes "foo.m". A name with a
     * backslash only at index 0 or only at the end is returned unchanged.
     */
    private String filterPathInfo(String name) {
        String filteredName = name;
        int lastBackslash = name.lastIndexOf('\\');
        if (lastBackslash > 0 && lastBackslash < name.length() - 1) {
            filteredName = name.substring(lastBackslash + 1);
        }
        return filteredName;
    }

    /**
     * Looks for each prefix anywhere in the id and requires ':' or '.' right after it. For
     * example, with prefix "recent_files", the id "recent_files:C:\a.m" becomes
     * "recent_files:user_defined", and the MD5 hex of "C:\a.m" is stored as "userDefinedHash".
     * Each match rebuilds the result from the original id, so the last matching prefix in array
     * order decides the returned id.
     */
    private String filterUserInfo(String product, String scope, String id, Map<String, String> parameters) {
        String filteredId = id;
        String[] iDPrefixes = fIdFilteringPrefixes.get(productAndScopeKey(product, scope));
        if (iDPrefixes != null) {
            for (String iDPrefix : iDPrefixes) {
                int prefixLength = iDPrefix.length();
                int prefixIndex = id.indexOf(iDPrefix);
                // The length check makes sure a character follows the prefix, so an id that ends
                // exactly at the prefix is left unfiltered.
                if (prefixIndex >= 0 && id.length() > prefixIndex + prefixLength) {
                    char separator = id.charAt(prefixIndex + prefixLength);
                    if (separator == ':' || separator == '.') {
                        String userContent = id.substring(prefixIndex + prefixLength + 1);
                        // iDPrefix as is can't be used for generic case
                        if (isUserContent(iDPrefix, userContent)) {
                            filteredId = id.substring(0, prefixIndex + prefixLength) + ":user_defined";
                            String hash = DigestUtils.md5Hex(userContent);
                            parameters.put("userDefinedHash", hash);
                        }
                    }
                }
            }
        }
        return filteredId;
    }

    /**
     * Content after any of the prefixes is user defined, except the
     * matlab_shortcut_toolset entries new_shortcut, organize_shortcuts
     * and quick_access.
     */
    public static boolean isUserContent(String prefix, String userContent) {
        // For example, ("matlab_shortcut_toolset", "quick_access") gives false, while
        // ("recent_files", "quick_access") gives true.
        return !"matlab_shortcut_toolset".equals(prefix) ||
                !("new_shortcut".equals(userContent) ||
                        "organize_shortcuts".equals(userContent) ||
                        "quick_access".equals(userContent));
    }
}
