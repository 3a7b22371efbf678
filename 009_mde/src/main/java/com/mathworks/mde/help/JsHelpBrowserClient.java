/*
 * Builds a dockable desktop help-browser client around a LightweightHelpPanel, with a toolbar
 * holding back, forward and print actions plus favorites and settings buttons, and a status bar.
 * The constructor registers the client with the help-browser group, the active-tab tracker and the
 * desktop, then attaches listeners for favorites shortcuts, ancestors and focus. dispose removes
 * those listener and observer registrations and disposes the panel. Page changes reach the client
 * through update(), which copies the panel's title and location into client state. Back and
 * forward go through a reflective call into the history navigator, and print publishes a request
 * on a message-service channel.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.FileUrl;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPanelActionsManager;
import com.mathworks.mlwidgets.help.HelpPanelHistoryNavigator;
import com.mathworks.mlwidgets.help.HelpToolBar;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.IconUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.mwswing.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;

/**
 * As a page-info observer, the client is told by the shared location handler when its panel's page
 * changes, and answers in update().
 */
public class JsHelpBrowserClient extends DTClientBase implements HelpPanelCurrentLocationHandler.PageInfoObserver {
    /**
     * Bundle used only to look up the help area name passed to the preferences dialog.
     */
    private static final ResourceBundle PREFER_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Non-translated bundle that holds the toolbar image directory and the favorites image name.
     */
    private static final ResourceBundle DOC_CTR_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_DocCenterInfo_notranslation");

    private static final BasicHtmlActions.BasicHtmlActionLabels fLabels = new DefaultHtmlActionLabels();
    /**
     * The single browser component of this client; its name is the key used with the actions
     * manager, the location handler and print requests.
     */
    private LightweightHelpPanel fLightweightHelpPanel = new LightweightHelpPanel();
    private final MJStatusBar fStatusBar;
    /**
     * Popup taken from the favorites button; it is cleared and refilled each time the favorites
     * list changes.
     */
    private JPopupMenu fPopupMenu;
    private MJAbstractAction fNewFavoriteAction;
    private MJAbstractAction fOrganizeFavoritesAction;
    private final ActionListener fShortCutsListener;
    /**
     * Last location reported for this panel by the location handler, set in update().
     */
    private String fClientUrl;
    private final AncestorListener fAncestorListener;
    /**
     * Read and written only through synchronized methods, so both use this object's monitor.
     */
    private String fClientTitle;

    JsHelpBrowserClient() {
        setLayout(new BorderLayout());
        // The name comes from the group counter, so if the counter returns 3 the client is named
        // "New Help Browser 3"; setClientName then reuses it.
        setName(getUniqueClientName());
        add(fLightweightHelpPanel.getComponent(), BorderLayout.CENTER);
        setClientName(getName());
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Doc Center Status Bar");
        fStatusBar.getAccessibleContext().setAccessibleName("Doc Center Status Bar");
        setStatusBar(fStatusBar);
        setDontMergeMenu(true);
        setDontReopen(true);
        setGroup(MLHelpBrowserGroup.getInstance());
        setMultipleInstances(true);
        setPermitUserUndock(false);

        // The popup is captured before the toolbar is built because the button's mouse listener
        // shows fPopupMenu when the button is released.
        DropdownButton favoritesButton = getFavoritesButton();
        fPopupMenu = favoritesButton.getPopupMenu();
        // getActions also registers back and forward with the actions manager, so those two
        // instances are shared between the toolbar and the manager.
        setToolBar((JToolBar) ((ComponentBuilder) new HelpToolBar(getActions(), new MLHelpBrowserComponentHelper(), getDocCenterToolBarButtons(favoritesButton))).getComponent());
        addToActiveTab();
        addClientToDesktop();

        // Both menu actions are assigned before addActionsToFavoritesMenu, whose deferred task
        // reads them when it adds the fixed menu entries.
        fNewFavoriteAction = new NewFavoriteAction(this);
        fOrganizeFavoritesAction = new OrganizeFavoritesAction(this);
        addActionsToFavoritesMenu();
        // Any change to the favorites shortcuts rebuilds the popup; the listener is removed again
        // in dispose.
        fShortCutsListener = new HelpShortcutsListener();
        ShortcutUtils.addFavoritesListener(fShortCutsListener);
        fAncestorListener = new DduxAncestorListener(this);
        addAncestorListener(fAncestorListener);
        // Focus given to the client is passed on to the browser component, which also marks this
        // client selected on the desktop.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                requestFocusInBrowser();
            }
        });
        BrowserDTClientMessageChannel.activateAll();
        // Registers for page updates; dispose unregisters, so a disposed client stops receiving
        // update() calls from the handler.
        HelpPanelCurrentLocationHandler.addPageInfoObserver(this);
    }

    /**
     * Builds the toolbar's action map; back and forward are always enabled and do not track
     * whether history exists.
     */
    private Map<StandardHtmlActionId, ? extends Action> getActions() {
        final Map<StandardHtmlActionId, Action> actions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
        GoBackAction goBack = new GoBackAction();
        GoForwardAction goForward = new GoForwardAction();

        HelpPanelActionsManager.setHelpPanelActions(fLightweightHelpPanel.getName(), new Action[]{goBack, goForward});
        actions.put(StandardHtmlActionId.GO_BACK, goBack);
        actions.put(StandardHtmlActionId.GO_FORWARD, goForward);
        actions.put(StandardHtmlActionId.PRINT, new PrintAction());

        return actions;
    }

    public static DocConfig<? extends Url> getDocConfig() {
        return DocCenterDocConfig.getInstance();
    }

    /**
     * LinkedHashSet keeps insertion order, so the toolbar gets favorites first and settings
     * second.
     */
    private static Collection<MJButton> getDocCenterToolBarButtons(MJButton favoritesButton) {
        Collection<MJButton> buttons = new LinkedHashSet<MJButton>();
        MJButton settings = new MJButton();
        settings.setName("SettingsButton");
        settings.getAccessibleContext().setAccessibleName("SettingsButton");
        settings.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.settings"));
        settings.setIcon(DocumentIcon.ACTIONS.getIcon());
        settings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the preferences dialog at the help area named in the preferences bundle.
                MLPrefsDialogServices.showPrefsDialog(PREFER_RES.getString("area.help"));
            }
        });

        buttons.add(favoritesButton);
        buttons.add(settings);
        return buttons;
    }

    /**
     * Each call takes the next number from the group, so every client gets a distinct name.
     */
    private static String getUniqueClientName() {
        int name = MLHelpBrowserGroup.getNextClientNum();
        return "New Help Browser " + String.valueOf(name);
    }

    public String getCurrentLocation() {
        return fLightweightHelpPanel.getCurrentLocation();
    }

    public String getCurrentIframeLocation() {
        return fLightweightHelpPanel.getCurrentIframeLocation();
    }

    public Component getComponent() {
        return fLightweightHelpPanel.getComponent();
    }

    /**
     * The public overload always requests focus after navigating.
     */
    public void setCurrentLocation(final Url url) {
        setCurrentLocation(url, true);
    }

    /**
     * Navigates the panel first; focus is requested only when asked, so background loads leave the
     * user's focus where it is.
     */
    private void setCurrentLocation(final Url url, final boolean requestFocus) {
        fLightweightHelpPanel.setCurrentLocation(url);
        if (requestFocus) {
            requestFocusInBrowser();
        }
    }

    void executeScript(final String javaScript) {
        fLightweightHelpPanel.executeScript(javaScript);
    }

    String getHtmlText() {
        return fLightweightHelpPanel.getHtmlText();
    }

    /**
     * Unregisters from the shortcut listeners, the location handler and the ancestor events before
     * disposing the panel, so none of them calls into a disposed panel.
     */
    public void dispose() {
        ShortcutUtils.removeFavoritesListener(fShortCutsListener);
        HelpPanelCurrentLocationHandler.removePageInfoObserver(this);
        removeAncestorListener();
        fLightweightHelpPanel.dispose();
    }

    /**
     * Selects this client on the desktop and then asks for focus inside the panel component; the
     * constructor's focus listener also calls this.
     */
    void requestFocusInBrowser() {
        MLDesktop.getInstance().setClientSelected(this, true);
        fLightweightHelpPanel.getComponent().requestFocusInWindow();
    }

    private void addToActiveTab() {
        JsHelpBrowserActiveTab.addHelpBrowserTab(this);
    }

    private void addClientToDesktop() {
        // Registers the client on the desktop under the localized documentation title.
        MLDesktop.getInstance().addClient(this, HelpUtils.getLocalizedString("doccenter.doc.title"), false, null, true, null);
    }

    private void showClient(boolean requestFocus) {
        MLDesktop.getInstance().showClient(this, null, requestFocus);
    }

    /**
     * Shows the client, then navigates; the same requestFocus flag controls both steps.
     */
    public void showClient(Url url, final boolean requestFocus) {
        showClient(requestFocus);
        setCurrentLocation(url, requestFocus);
    }

    /**
     * Stores the title and pushes it to the desktop title bar; the lock is shared with
     * getClientTitle.
     */
    synchronized void setClientTitle(final String title) {
        fClientTitle = title;
        setDTClientTitle(title);
    }

    synchronized String getClientTitle() {
        return fClientTitle;
    }

    private synchronized void setDTClientTitle(final String title) {
        setTitle(title);
    }

    synchronized void setClientUrl(final String url) {
        fClientUrl = url;
    }

    /**
     * Builds the favorites toolbar button, with a wider margin on macOS and a text label when no
     * icon can be loaded.
     */
    private DropdownButton getFavoritesButton() {
        final DropdownButton fFavoritesButton = new DropdownButton();
        if(PlatformInfo.isMacintosh()) {
            fFavoritesButton.setMargin(new Insets(5,6,6,6));
        }
        fFavoritesButton.setName("FavoritesButton");
        fFavoritesButton.getAccessibleContext().setAccessibleName("FavoritesButton");
        fFavoritesButton.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.favorites"));

        final String favoritesText = HelpUtils.getLocalizedString("doccenter.toolbar.button.favorites.alttext");
        URL resourceReference = HelpBrowserUtils.getImageURL(DOC_CTR_RES.getString("toolbar.resource.directory.path"), DOC_CTR_RES.getString("toolbar.image.favorites"));
        Icon favoritesIcon = null;
        // The icon is made only when the image URL resolves; otherwise favoritesIcon stays null
        // and the button shows favoritesText instead.
        if (resourceReference != null) {
            favoritesIcon = IconUtils.scaleForDPI(new ImageIcon(resourceReference, favoritesText));
        }

        if (favoritesIcon != null) {
            fFavoritesButton.setIcon(favoritesIcon);
        } else {
            fFavoritesButton.setText(favoritesText);
        }
        // The popup opens on mouse release at the pointer position; mousePressed does nothing.
        fFavoritesButton.addMouseListener(new MouseAdapter() {
            //Invoked when mouse is pressed
            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                fPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        return fFavoritesButton;
    }

    /**
     * Rebuilds the favorites popup on the event thread, since Swing components are meant to be
     * changed there.
     */
    private void addActionsToFavoritesMenu() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps repeated rebuilds from adding entries twice; the two fixed
                // entries always come first.
                fPopupMenu.removeAll();
                fPopupMenu.add(fNewFavoriteAction);
                fPopupMenu.add(fOrganizeFavoritesAction);

                final List<MJAbstractAction> user_favorite_actions = getUserFavoriteActions();

                // A separator and user entries are added only when at least one favorite exists,
                // so an empty list leaves just the two fixed entries.
                if ((user_favorite_actions != null) && !user_favorite_actions.isEmpty()) {
                    fPopupMenu.addSeparator();
                    for (MJAbstractAction action : user_favorite_actions) {
                        fPopupMenu.add(action);
                    }
                }
            }
        });
    }

    /**
     * Makes one action per shortcut in the default help category, in the category's order; a null
     * category gives an empty list, never null.
     */
    private static List<MJAbstractAction> getUserFavoriteActions() {
        final List<MJAbstractAction> favoriteActions = new Vector<MJAbstractAction>();

        final Vector vc = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());
        if (vc != null) {
            for (int i = 0; i < vc.size(); i++) {
                Shortcut scut = (Shortcut) vc.elementAt(i);
                favoriteActions.add(new UserFavoriteAction(scut.getLabel(), scut.getCallback(), scut.getIcon()));
            }
        }
        return favoriteActions;
    }

    @Override
    public void update() {
        // Title and location are looked up by this panel's name, so each client reads only its own
        // page info.
        setClientTitle(HelpPanelCurrentLocationHandler.getHelpPanelTitle(fLightweightHelpPanel.getName()));
        setClientUrl(HelpPanelCurrentLocationHandler.getHelpPanelLocation(fLightweightHelpPanel.getName()));
    }

    private class GoBackAction extends AbstractAction {
        private GoBackAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            navigateHistory(fLightweightHelpPanel, "navigate", "back");
        }
    }

    private class GoForwardAction extends AbstractAction {
        private GoForwardAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            navigateHistory(fLightweightHelpPanel, "navigate", "forward");
        }
    }

    /**
     * Looks up a static two-argument method by name on the history navigator and calls it with a
     * null receiver; setAccessible permits a non-public method. Lookup or call failures are caught
     * and ignored, so the page stays where it is.
     */
    @Deprecated
    private static void navigateHistory(LightweightHelpPanel browserPanel, final String methodName, final String property) {
        try {
            Method method = HelpPanelHistoryNavigator.class.getDeclaredMethod(methodName, LightweightHelpPanel.class, String.class);
            method.setAccessible(true);
            method.invoke(null, browserPanel, property);
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
    }

    private class PrintAction extends AbstractAction {
        private PrintAction() {
            super(fLabels.getLabel(StandardHtmlActionId.PRINT));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Publishes a map such as {action=print, helppanelid=<panel name>} on the page service
            // channel; the receiver prints by panel id.
            MessageServiceFactory.getMessageService().publish("/help/pageservice", createBrowserActionRequest(fLightweightHelpPanel, "print"));
        }
    }

    /**
     * Builds the message map sent on the page service; the panel name lets the receiver pick out
     * this client's panel.
     */
    private static Map<String, String> createBrowserActionRequest(LightweightHelpPanel browserPanel, String property) {
        Map<String, String> browserActionRequest = new HashMap<String, String>();
        browserActionRequest.put("action", property);
        browserActionRequest.put("helppanelid", browserPanel.getName());
        return browserActionRequest;
    }

    private class NewFavoriteAction extends MJAbstractAction {
        private final JsHelpBrowserClient fMlHelpBrowser;
        NewFavoriteAction(JsHelpBrowserClient mlHelpBrowser) {
            fMlHelpBrowser = mlHelpBrowser;
            // Registers this action in the HelpBrowser key-binding context under
            // "create-new-favorite".
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "create-new-favorite", this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Gets the current page as a web command through the doc center info provider; a null
            // or empty result ends the action without opening the editor.
            final String location = new AddressLocator(new JsDocCenterInfoProvider()).getInstalledWebCommand();
            if ((location == null) || location.isEmpty()) {
                return;
            }
            final String acsCommand = fMlHelpBrowser.getClientTitle();
            final String favoritesEditorTitle = HelpUtils.getLocalizedString("favorites.editor");
            // Opens the shortcut editor pre-filled with the client title, the location, the help
            // icon and the default help category.
            ShortcutEditor.invoke(favoritesEditorTitle, acsCommand, location, ShortcutUtils.getHelpIconString(), ShortcutUtils.getDefaultHelpCategoryName(), true);
        }
    }

    private class HelpShortcutsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            addActionsToFavoritesMenu();
        }
    }

    private class OrganizeFavoritesAction extends MJAbstractAction {
        private final JsHelpBrowserClient fMlHelpBrowser;
        OrganizeFavoritesAction(JsHelpBrowserClient mlHelpBrowser) {
            fMlHelpBrowser = mlHelpBrowser;
            // Registers this action in the HelpBrowser key-binding context under
            // "organize-favorites".
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "organize-favorites", this);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Opens the organizer on a new named thread, passing the window that holds this client
            // cast to Frame.
            new Thread(new Runnable() {
                public void run() {
                    ShortcutsOrganizer.invoke((Frame) SwingUtilities.windowForComponent(fMlHelpBrowser));
                }
            }, "OrganizeFavoritesAction").start();
        }
    }

    /**
     * Supplies the address locator with the current location from the JsHelpBrowser singleton and
     * with doc configs from DocCenterDocConfig.
     */
    private static class JsDocCenterInfoProvider implements AddressLocator.HelpLocatorInfoProvider {
        private final com.mathworks.mlservices.MLHelpBrowser fDocCenterHandler = JsHelpBrowser.getInstance();
        /**
         * Captured once at construction for the local and web configs, while getCurrentDocConfig
         * fetches the instance again on every call.
         */
        private DocConfig<? extends Url> iDocConfig = DocCenterDocConfig.getInstance();

        @Override
        public String getCurrentLocation() {
            return fDocCenterHandler.getCurrentLocation();
        }

        @Override
        public DocConfig<? extends Url> getCurrentDocConfig() {
            return DocCenterDocConfig.getInstance();
        }

        @Override
        public DocConfig<FileUrl> getLocalDocConfig() {
            return iDocConfig.toLocalConfig();
        }

        @Override
        public DocConfig<WebUrl> getWebDocConfig() {
            try {
                return iDocConfig.toWebConfig();
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }

    private void removeAncestorListener() {
        // Null check before removal; the constructor always sets the field.
        if (fAncestorListener != null) {
            removeAncestorListener(fAncestorListener);
        }
    }

    /**
     * Posts the text change to the event thread, so callers on any thread can update the status
     * bar.
     */
    void setStatusBarText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fStatusBar.setText(text);
            }
        });
    }
}
