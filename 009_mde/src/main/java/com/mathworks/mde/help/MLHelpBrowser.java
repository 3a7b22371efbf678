/*
 * Hosts a help panel with an embedded HTML browser inside a desktop client, and surrounds it with
 * a toolbar, a context menu, a status bar, a favorites dropdown and a stack of closeable info
 * bars. The constructor must run on the event dispatch thread and builds everything in a fixed
 * order: popup-window handling, the help panel and its browser listeners, then toolbar and status
 * bar, desktop registration, favorites, and preference and doc-root listeners. Browser events
 * update the client title, the status text and whether "add favorite" is enabled. Preference and
 * doc-root changes compare the panel's own doc configuration with the latest global one and show
 * or hide an out-of-date info bar. dispose unregisters the listeners the constructor added.
 * Navigation methods forward to the help panel and optionally move focus back into the browser.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterInitializationError;
import com.mathworks.mlwidgets.help.DocRootListener;
import com.mathworks.mlwidgets.help.HelpDisplayType;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpToolBar;
import com.mathworks.mlwidgets.help.MLProductFilter;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanelPopupListener;
import com.mathworks.mlwidgets.html.MatlabContextMenuCustomAction;
import com.mathworks.mlwidgets.html.OpenBrowserStrategies;
import com.mathworks.mlwidgets.html.OpenBrowserStrategy;
import com.mathworks.mlwidgets.html.OpenBrowserStrategyId;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.IconUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NotNull;

/**
 * MLHelpBrowser is a client component that is contained in an MLHelpBrowserGroup.
 * It hosts a {@link com.mathworks.mlwidgets.help.HelpPanel} for display of help web pages.
 * Instances must be created on the EDT.
 */
public class MLHelpBrowser extends DTClientBase
{
    /**
     * Bundles are loaded once when the class initializes: PREF_RES names the help area of the
     * preferences dialog, HTML_RES labels the page-address context action, and
     * DOC_CTR_NO_TRANS_RES gives the directory and file name of the favorites icon.
     */
    private static final ResourceBundle PREF_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private static final ResourceBundle HTML_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.html.resources.RES_HTMLRenderer");
    private static final ResourceBundle DOC_CTR_NO_TRANS_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_DocCenterInfo_notranslation");

    /**
     * Owns the HTML component, and nearly every navigation, listener and disposal call is routed
     * through it; assigned once in the constructor by createHelpPanel.
     */
    private final HelpPanel fHelpPanel;

    /**
     * Vertical BoxLayout holder for info bars; it is attached at BorderLayout.NORTH only while
     * fInfoBars is non-empty.
     */
    private final MJPanel fInfoBarArea;
    private final MJStatusBar fStatusBar;
    /**
     * Keyed by the info bar content object so removeInfoMessageBar can find the wrapping message
     * bar; addInfoMessageBar keeps at most one entry per concrete content class.
     */
    private final Map<HelpInfoBarComponent, HelpBrowserMessageBar> fInfoBars = new HashMap<>();
    /**
     * Popup of the favorites dropdown; addActionsToFavoritesMenu empties and refills it whenever
     * the user's favorites change.
     */
    private final JPopupMenu fPopupMenu;
    private final MJAbstractAction fNewFavoriteAction;
    private final MJAbstractAction fOrganizeFavoritesAction;
    private final ActionListener fShortCutsListener;
    /**
     * Shown or hidden by DocCenterPrefsListener and DocRootChangeListener depending on whether
     * this panel's doc configuration still matches the global one.
     */
    private final HelpPrefOutOfDateInfoBar fOutOfDateInfoBar;
    private final AncestorListener fAncestorListener;
    /**
     * Last title applied to the desktop client; read and written only through synchronized
     * methods.
     */
    private String fClientTitle;
    /**
     * The browser, preference and doc-root listeners are kept in fields so dispose can remove the
     * same instances it registered; dispose skips any that are null.
     */
    private PageChangedListener fHelpPageChangedListener = null;
    private StatusTextListener fHelpStatusTextListener = null;
    private HtmlDataListener<String> fHelpTitleListener = null;
    private PrefListener fPrefListener = null;
    private DocRootListener fDocRootChangeListener = null;

    /**
     * Construct HelpBrowser.
     */
    MLHelpBrowser()
    {
        // Uses the factory's component choice; the other constructor is also used directly when a
        // popup window already supplies a browser panel.
        this(createHtmlComponent());
    }

    @NotNull
    private static HtmlComponent createHtmlComponent()
    {
        // The preference-driven type is passed first, followed by the other types in the order
        // listed; which one is built is decided by the factory.
        return HtmlComponentFactory.buildHtmlComponent(
                HtmlComponentFactory.HtmlComponentType.FOLLOW_PREFERENCE,
                HtmlComponentFactory.HtmlComponentType.CHROMIUM,
                HtmlComponentFactory.HtmlComponentType.HTMLPANEL,
                HtmlComponentFactory.HtmlComponentType.HTMLRENDERER);
    }

    /**
     * Called for ordinary browsers and, from MLHelpBrowserPopupListener, to wrap a panel created
     * for a new-window request.
     */
    MLHelpBrowser(@NotNull final HtmlComponent component)
    {
        // Only enforced when assertions are enabled; the Swing setup and desktop registration
        // below assume the event dispatch thread.
        assert SwingUtilities.isEventDispatchThread() : "MLHelpBrowser must be created on the EDT.";

        setLayout(new BorderLayout());
        // The name comes from the group counter, so counter value 3 gives "New Help Browser 3";
        // the same string becomes the client name and the accessible name.
        setName(getUniqueClientName());
        setClientName(this.getName());
        this.getAccessibleContext().setAccessibleName(getName());

        // Only an MJHtmlPanel gets the popup listener, so its new-window requests are routed into
        // help browsers; an HTMLRenderer is left unchanged.
        HtmlConversionUtils.visitBrowser(component, new PopupWindowListenerVisitor());

        // The handler records any initialization error reported while the doc configuration is
        // obtained; the warning is checked only at the end of the constructor.
        final HelpDocConfigExceptionHandler handler = new HelpDocConfigExceptionHandler();
        final DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance(handler);
        // createHelpPanel also assigns the three browser listener fields, which dispose later
        // relies on.
        fHelpPanel = createHelpPanel(component, docConfig);
        add(fHelpPanel);

        // Set up menus
        setDontMergeMenu(true);
        // Desktop client flags: its menus are not merged, it is not reopened, it joins the help
        // browser group, several instances may exist, and the user cannot undock it.
        setDontReopen(true);
        setGroup(MLHelpBrowserGroup.getInstance());
        setMultipleInstances(true);
        setPermitUserUndock(false);

        // Set up favorites button/menu item
        final DropdownButton favoritesButton = getFavoritesButton();
        // The dropdown's mouse listener reads fPopupMenu only on mouse release, which happens
        // after construction, so assigning the field here is early enough.
        fPopupMenu = favoritesButton.getPopupMenu();

        // Add toolbar with buttons
        final HtmlComponent htmlComponent = fHelpPanel.getHtmlComponent();
        // The toolbar gets only back, forward and print actions from the browser, plus the
        // favorites and preferences buttons in that order.
        final HelpToolBar helpToolBar = new HelpToolBar(getActions(htmlComponent),
                                                        new MLHelpBrowserComponentHelper(),
                                                        getDocCenterToolBarButtons(favoritesButton));
        setToolBar((JToolBar) helpToolBar.getComponent());

        // Set up context menu
        setContextActions(getContextActions(htmlComponent));

        // Add status bar
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Doc Center Status Bar");
        fStatusBar.getAccessibleContext().setAccessibleName("Doc Center Status Bar");
        setStatusBar(fStatusBar);

        // Add area to put info bars
        fInfoBarArea = new MJPanel();
        fInfoBarArea.setLayout(new BoxLayout(fInfoBarArea, BoxLayout.Y_AXIS));

        // Registers with the active-tab tracker and then adds the client to the desktop under the
        // localized doc title.
        addToActiveTab();
        addClientToDesktop();

        // Both fixed favorites actions must exist before addActionsToFavoritesMenu, whose deferred
        // task adds them to the popup.
        fNewFavoriteAction = new NewFavoriteAction(this);
        fOrganizeFavoritesAction = new OrganizeFavoritesAction(this);
        addActionsToFavoritesMenu();
        fShortCutsListener = new HelpShortcutsListener();
        // Any change to the favorites shortcuts rebuilds the popup through HelpShortcutsListener;
        // dispose removes this registration.
        ShortcutUtils.addFavoritesListener(fShortCutsListener);

        // Add reopen last closed tab
        new ReopenLastClosedTabAction(this);

        // Focus given to the client panel itself is forwarded to the inner HTML component.
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                requestFocusInBrowser();
            }
        });

        // Kept in a field so dispose can remove the same listener instance.
        fAncestorListener = new DduxAncestorListener(this);
        addAncestorListener(fAncestorListener);

        // These three preference keys must match the list used in dispose, or a listener
        // registration would be left behind.
        String[] fIds = new String[] {"HelpDocCenterFilterEnabled",
                                      "HelpInstalledProductFilter",
                                      "HelpDocCenterLocation"};
        fPrefListener = new DocCenterPrefsListener();
        HelpPrefs.addPrefsListeners(fPrefListener, fIds);

        fDocRootChangeListener = new DocRootChangeListener();
        HelpPrefs.addDocRootChangeListeners(fDocRootChangeListener);

        // Created after the listeners are registered; both listeners reach this field only inside
        // invokeLater tasks, which run after the constructor has returned.
        fOutOfDateInfoBar = new HelpPrefOutOfDateInfoBar(this);

        requestFocusInBrowser();

        // The warning dialog appears only when the handler received an initialization error during
        // construction.
        if (handler.exceptionOccurred()) {
            handler.onException();
        }
    }

    /**
     * Browser visitor that acts only on MJHtmlPanel and ignores HTMLRenderer.
     */
    private static class PopupWindowListenerVisitor implements HtmlConversionUtils.BrowserVisitor {
        @Override
        public void visitMJHtmlPanel(MJHtmlPanel browser) {
            browser.setPopupWindowListener(new MLHelpBrowserPopupListener());
        }

        @Override
        public void visitHTMLRenderer(HTMLRenderer browser) {}
    }

    /**
     * Decides whether a new-window request becomes a new help browser or is displayed somewhere
     * else.
     */
    private static class MLHelpBrowserPopupListener extends MJHtmlPanelPopupListener {
        @Override
        public boolean newBrowserRequested(NewBrowserEvent event) {
            // A missing requested URL is replaced with the global landing page of the current doc
            // root and written back into the event, so later steps see a non-null URL.
            Url url = event.getRequestedUrl() != null? event.getRequestedUrl() : DocCenterDocConfig.getInstance().getDocRoot().buildGlobalLandingPageUrl();

            event.setRequestedUrl(url);

            // The behavior is looked up with NEW_HELP_BROWSER as the default. Returning true lets
            // afterNewBrowserCreated build a new browser; otherwise the URL is shown by the
            // handler and false stops the new window.
            UrlDisplayBehavior behavior = DocCenterBrowserHandler.getUrlDisplayBehavior(url, UrlDisplayBehavior.Destination.NEW_HELP_BROWSER);
            if (behavior.getDestination() == UrlDisplayBehavior.Destination.NEW_HELP_BROWSER) {
                return true;
            } else {
                DocCenterBrowserHandler.doUrlDisplay(url, behavior, event.isSelectBrowser());
                return false;
            }
        }

        @Override
        protected HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, MJHtmlPanel mjHtmlPanel) {
            // The new MLHelpBrowser registers itself with the desktop in its constructor, and is
            // then shown and selected according to the event.
            MLHelpBrowser mlHelpBrowser = new MLHelpBrowser(mjHtmlPanel);
            mlHelpBrowser.showClient(event.isSelectBrowser());
            return new HelpBrowserContainer(mlHelpBrowser);
        }
    }

    /**
     * Adapts an MLHelpBrowser to the HtmlContainer interface expected by the popup listener,
     * forwarding location changes to it.
     */
    private static class HelpBrowserContainer implements HtmlContainer {
        private final MLHelpBrowser iHelpBrowser;

        private HelpBrowserContainer(MLHelpBrowser iHelpBrowser) {
            this.iHelpBrowser = iHelpBrowser;
        }

        @Override
        public @NotNull Container getContainer() {
            return iHelpBrowser;
        }

        @Override
        public void setCurrentLocation(Url location, boolean shouldHaveFocus) {
            iHelpBrowser.setCurrentLocation(location, shouldHaveFocus);
        }
    }

    /**
     * Builds the help panel with current-browser and new-tab strategies and the page-address
     * action, adds a link handler that matches the doc location type, and registers the page,
     * title and status listeners stored in fields.
     */
    private HelpPanel createHelpPanel(@NotNull HtmlComponent htmlComponent, @NotNull DocCenterDocConfig docConfig)
    {
        final HelpPanel helpPanel =
                new HelpPanel(docConfig,
                              getOpenBrowserStrategies(),
                              new InvokeHelpLocatorAction(),
                              HelpDisplayType.HELP,
                              htmlComponent,
                              DduxHelpPageViewContext.JAVA_HELP_BROWSER);

        // A FILE URL type gets the installed-doc link handler and an info bar that listens for
        // page changes, both using the local configuration; any other type gets the web link
        // handler.
        if (docConfig.getUrlType() == Url.UrlType.FILE) {
            DocCenterDocConfig mlSearchOnlyConfig = docConfig.toLocalConfig();
            helpPanel.addLinkClickedHandler(new InstalledLinkClickedHandler(this, mlSearchOnlyConfig));
            MissingSearchIndexInfoBar fMissingSearchIndexInfoBar = new MissingSearchIndexInfoBar(this, mlSearchOnlyConfig);
            helpPanel.getHtmlComponent().addPageChangedListener(fMissingSearchIndexInfoBar);
        } else {
            // If toWebConfig throws MalformedURLException, no link-clicked handler is added for
            // the web case.
            try {
                helpPanel.addLinkClickedHandler(new WebLinkClickedHandler(this, docConfig.toWebConfig()));
            } catch (MalformedURLException e) {
                // unexpected
            }
        }
        // Give the browser component a fixed name so it can be found by name
        helpPanel.getHtmlComponent().getComponent().setName("MJHtmlPanel");

        // Each listener is stored in its field before registration so dispose can remove the same
        // instance.
        fHelpPageChangedListener = new HelpPageChangedListener();
        helpPanel.getHtmlComponent().addPageChangedListener(fHelpPageChangedListener);

        fHelpTitleListener = new HelpBrowserTitleListener();
        helpPanel.getHtmlComponent().addTitleChangedListener(fHelpTitleListener);

        fHelpStatusTextListener = new HelpBrowserStatusTextListener();
        helpPanel.getHtmlComponent().addStatusTextListener(fHelpStatusTextListener);

        return helpPanel;
    }

    /**
     * Stores the error passed to setDocCenterInitializationError; null means no error was
     * reported.
     */
    private class HelpDocConfigExceptionHandler implements DocCenterDocConfig.DocConfigExceptionHandler
    {
        private DocCenterInitializationError iDocCenterInitializationError = null;

        public void setDocCenterInitializationError(DocCenterInitializationError docCenterInitializationError)
        {
            iDocCenterInitializationError = docCenterInitializationError;
        }

        private boolean exceptionOccurred()
        {
            return iDocCenterInitializationError != null;
        }

        private void onException()
        {
            displayWarningDialog(iDocCenterInitializationError);
        }

        private void displayWarningDialog(DocCenterInitializationError docCenterInitializationError)
        {
            // Only OFFLINE_FOR_WEB_DOC_LOCATION leads to a dialog; any other error value shows
            // nothing.
            switch (docCenterInitializationError) {
                case OFFLINE_FOR_WEB_DOC_LOCATION:
                    final ResourceBundle helpInfoRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo");
                    displayWarningDialog(helpInfoRes.getString("prefs.web_doccenter_notreachable.text"), helpInfoRes.getString("prefs.web_doccenter_notreachable.title"));
                    break;
            }
        }

        private void displayWarningDialog(final String warningMessage, final String title)
        {
            // The dialog is built in a later event dispatch task and is non-modal, so the
            // constructor finishes and the browser stays usable while it is open.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    JDialog infoDialog = new JOptionPane(warningMessage, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, DialogIcon.INFO_32x32.getIcon()).createDialog(MLHelpBrowser.this, title);
                    infoDialog.setIconImage(ApplicationIcon.MATLAB.getIcon().getImage());
                    infoDialog.setModal(false);
                    infoDialog.setVisible(true);
                    infoDialog.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Returns copy, print (only when the component provides it) and find, each tagged with its
     * menu-merge tool name; copy and find are added without a null check.
     */
    private static Action[] getContextActions(final HtmlComponent browser)
    {
        final List<Action> contextActions = new ArrayList<>();

        final Map<StandardHtmlActionId, ? extends Action> actions = browser.getActions().getBasicActions();

        final Action copyAction = actions.get(StandardHtmlActionId.COPY);
        ContextTargetingManager.setToolName(copyAction, DTMenuMergeTag.COPY.toString());
        contextActions.add(copyAction);

        final Action printAction = actions.get(StandardHtmlActionId.PRINT);
        if (printAction != null) {
            ContextTargetingManager.setToolName(printAction, DTMenuMergeTag.PRINT.toString());
            contextActions.add(printAction);
        }

        final Action findAction = actions.get(StandardHtmlActionId.FIND);
        ContextTargetingManager.setToolName(findAction, DTMenuMergeTag.FIND.toString());
        contextActions.add(findAction);

        return contextActions.toArray(new Action[contextActions.size()]);
    }

    /**
     * Values are copied into an EnumMap, so iteration follows the enum order; print is added even
     * when the component's map has no print action.
     */
    private static Map<StandardHtmlActionId, ? extends Action> getActions(final HtmlComponent browser)
    {
        final Map<StandardHtmlActionId, ? extends Action> htmlPanelActions = browser.getActions().getBasicActions();

        // Don't put in stop or reload.
        final Map<StandardHtmlActionId, Action> actions = new EnumMap<>(StandardHtmlActionId.class);
        actions.put(StandardHtmlActionId.GO_BACK, htmlPanelActions.get(StandardHtmlActionId.GO_BACK));
        actions.put(StandardHtmlActionId.GO_FORWARD, htmlPanelActions.get(StandardHtmlActionId.GO_FORWARD));
        actions.put(StandardHtmlActionId.PRINT, htmlPanelActions.get(StandardHtmlActionId.PRINT));
        return actions;
    }

    private static Collection<MJButton> getDocCenterToolBarButtons(final MJButton favoritesButton)
    {
        // LinkedHashSet keeps insertion order, so favorites appears before preferences on the
        // toolbar.
        final Collection<MJButton> doccenterToolbarButtons = new LinkedHashSet<>();

        // Set up preferences button
        final MJButton preferencesButton = new MJButton();
        preferencesButton.setName("SettingsButton");
        preferencesButton.getAccessibleContext().setAccessibleName("SettingsButton");
        preferencesButton.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.settings"));
        preferencesButton.setIcon(DocumentIcon.ACTIONS.getIcon());
        preferencesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Opens the preferences dialog at the help area named in PREF_RES.
                MLPrefsDialogServices.showPrefsDialog(PREF_RES.getString("area.help"));
            }
        });

        doccenterToolbarButtons.add(favoritesButton);
        doccenterToolbarButtons.add(preferencesButton);

        return doccenterToolbarButtons;
    }

    private DropdownButton getFavoritesButton()
    {
        final DropdownButton dropdownButton = new DropdownButton();
        // Mac gets a custom margin; other platforms keep the button default.
        if (PlatformInfo.isMacintosh()) {
            dropdownButton.setMargin(new Insets(5, 6, 6, 6));
        }
        dropdownButton.setName("FavoritesButton");
        dropdownButton.getAccessibleContext().setAccessibleName("FavoritesButton");
        dropdownButton.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.favorites"));
        final String altText = HelpUtils.getLocalizedString("doccenter.toolbar.button.favorites.alttext");
        final URL url = HelpBrowserUtils.getImageURL(DOC_CTR_NO_TRANS_RES.getString("toolbar.resource.directory.path"),
                                                     DOC_CTR_NO_TRANS_RES.getString("toolbar.image.favorites"));
        // If the image URL cannot be resolved, the button shows the localized alt text instead of
        // an icon.
        final Icon icon = url != null ? IconUtils.scaleForDPI(new ImageIcon(url, altText)) : null;
        if (icon != null) {
            dropdownButton.setIcon(icon);
        } else {
            dropdownButton.setText(altText);
        }

        // Presses do nothing; the favorites popup opens on release at the pointer position within
        // the button.
        dropdownButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                fPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        return dropdownButton;
    }

    /**
     * Get the Favorites actions.
     *
     * @return a list of user favorites actions
     */
    private static List<MJAbstractAction> getUserFavoriteActions()
    {
        // Builds one action per shortcut in the default help category, in the order stored; a null
        // shortcut list gives an empty list.
        final List<MJAbstractAction> favoritesActions = new Vector<MJAbstractAction>();
        final Vector<Shortcut> userFavorites = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());

        if (userFavorites != null) {
            for (int i = 0; i < userFavorites.size(); i++) {
                final Shortcut shortcut = userFavorites.elementAt(i);
                favoritesActions.add(new UserFavoriteAction(shortcut.getLabel(),
                                                            shortcut.getCallback(),
                                                            shortcut.getIcon()));
            }
        }
        return favoritesActions;
    }

    private static String getUniqueClientName()
    {
        // Each call advances the group counter, so each new browser gets a distinct name.
        final int clientNum = MLHelpBrowserGroup.getNextClientNum();
        return "New Help Browser " + String.valueOf(clientNum);
    }

    private void addToActiveTab()
    {
        MLHelpBrowserActiveTab.addHelpBrowserTab(this);
    }

    private void addClientToDesktop()
    {
        String title = HelpUtils.getLocalizedString("doccenter.doc.title");
        MLDesktop.getInstance().addClient(this, title, false, null, true, null);
    }

    /**
     * Unregisters the favorites, browser, doc-root and preference listeners and the ancestor
     * listener, then disposes the help panel last, after the listeners on its HTML component are
     * gone.
     */
    public void dispose()
    {
        ShortcutUtils.removeFavoritesListener(fShortCutsListener);
        if (fHelpPageChangedListener != null) {
            fHelpPanel.getHtmlComponent().removePageChangedListener(fHelpPageChangedListener);
            fHelpPageChangedListener = null;
        }

        if (fHelpTitleListener != null) {
            fHelpPanel.getHtmlComponent().removeTitleChangedListener(fHelpTitleListener);
        }
        if (fHelpStatusTextListener != null) {
            fHelpPanel.getHtmlComponent().removeStatusTextListener(fHelpStatusTextListener);
            fHelpStatusTextListener = null;
        }
        if (fDocRootChangeListener != null) {
            HelpPrefs.removeDocRootChangeListeners(fDocRootChangeListener);
            fDocRootChangeListener = null;
        }
        if (fPrefListener != null) {
            // Must match the keys registered in the constructor.
            String[] fIds = new String[] {"HelpDocCenterFilterEnabled",
                                          "HelpInstalledProductFilter",
                                          "HelpDocCenterLocation"};

            HelpPrefs.removePrefsListeners(fPrefListener, fIds);
            fPrefListener = null;
        }
        removeAncestorListener();
        fHelpPanel.dispose();
    }

    private class HelpPageChangedListener implements PageChangedListener
    {
        @Override
        public void pageChanged(PageChangedEvent pageChangedEvent)
        {
            // The client title changes only when the BASE part of the URL changed; other page
            // changes keep the current title.
            if (pageChangedEvent.getChangedUrlParts().contains(Url.UrlPart.BASE)) {
                final String title = pageChangedEvent.getTitle();
                setClientTitle(title);
            }

            // Only enable "Add to Favorites" for pages that are not shown from raw text.
            final Url newPageUrl = pageChangedEvent.getNewUrl();
            // Adding a favorite is disabled when there is no URL or the protocol is "text", for
            // example after setHtmlText.
            fNewFavoriteAction.setEnabled(newPageUrl != null && !newPageUrl.getProtocol().equals("text"));
        }
    }

    private class HelpBrowserTitleListener implements HtmlDataListener<String>
    {
        @Override
        public void dataRetrieved(String data)
        {
            setClientTitle(data);
        }
    }

    /**
     * Synchronized with getClientTitle, so a reader sees the title most recently written by the
     * page or title listener.
     */
    private synchronized void setClientTitle(final String clientTitle)
    {
        fClientTitle = clientTitle;
        setDTClientTitle(clientTitle);
    }

    private synchronized void setDTClientTitle(String clientTitle)
    {
        setTitle(clientTitle);
    }

    synchronized String getClientTitle()
    {
        return fClientTitle;
    }

    private class HelpBrowserStatusTextListener implements StatusTextListener
    {
        @Override
        public void statusChanged(final StatusTextChangedEvent statusTextChangedEvent)
        {
            // Status events are applied to the status bar in an event dispatch task.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    fStatusBar.setText(statusTextChangedEvent.getStatusText());
                }
            });
        }
    }

    private static OpenBrowserStrategies getOpenBrowserStrategies()
    {
        // Only current-browser and new-tab strategies are registered, and both route through
        // HelpBrowserBridge.
        final OpenBrowserStrategies strategies = new OpenBrowserStrategies();
        strategies.addOpenBrowserStrategy(OpenBrowserStrategyId.CURRENT_BROWSER,
                                          new OpenCurrentBrowserStrategy());

        strategies.addOpenBrowserStrategy(OpenBrowserStrategyId.NEW_TAB, new OpenNewTabStrategy());
        return strategies;
    }

    private static class OpenCurrentBrowserStrategy implements OpenBrowserStrategy
    {
        @Override
        public void openUrl(Url url)
        {
            HelpBrowserBridge.getInstance().openInCurrentBrowser(url);
        }
    }

    private static class OpenNewTabStrategy implements OpenBrowserStrategy
    {
        @Override
        public void openUrl(Url url)
        {
            HelpBrowserBridge.getInstance().openInNewBrowser(url, false);
        }
    }

    /**
     * Context-menu action that is enabled when AddressLocator accepts the location string; running
     * it ignores the string and opens the locator on the window that contains this browser, cast
     * to MJFrame.
     */
    private class InvokeHelpLocatorAction implements MatlabContextMenuCustomAction
    {
        @Override
        public String getLabel()
        {
            return HTML_RES.getString("Action.get-page-address");
        }

        @Override
        public void doAction(final String s)
        {
            final MJFrame window = (MJFrame) SwingUtilities.windowForComponent(MLHelpBrowser.this);
            HelpLocator.invoke(window);
        }

        @Override
        public boolean enableAction(String s)
        {
            return new AddressLocator().isValidLocation(s);
        }

        @Override
        public String getComponentName()
        {
            return "get-page-address";
        }
    }

    /**
     * Shows the client, then navigates; focusOnParent controls both desktop focus and whether
     * focus returns to the browser after navigating.
     */
    void showClient(final String location, final boolean focusOnParent)
    {
        MLDesktop.getInstance().showClient(this, null, focusOnParent);
        setCurrentLocation(location, focusOnParent);
    }

    void setCurrentLocation(final String location)
    {
        setCurrentLocation(location, true);
    }

    /**
     * Navigation goes through the help panel; focus is only requested when asked, so background
     * navigation does not select the client.
     */
    private void setCurrentLocation(final String location, final boolean focusOnParent)
    {
        fHelpPanel.setCurrentLocation(location);
        if (focusOnParent) {
            requestFocusInBrowser();
        }
    }

    void showClient(final boolean focusOnParent)
    {
        MLDesktop.getInstance().showClient(this, null, focusOnParent);
    }

    void showClient(final Url url, final boolean focusOnParent)
    {
        // Same order as the String overload: show first, then navigate.
        showClient(focusOnParent);
        setCurrentLocation(url, focusOnParent);
    }

    void setCurrentLocation(final Url url)
    {
        setCurrentLocation(url, true);
    }

    private void setCurrentLocation(final Url url, final boolean focusOnParent)
    {
        fHelpPanel.setCurrentLocation(url);
        if (focusOnParent) {
            requestFocusInBrowser();
        }
    }

    String getCurrentLocation()
    {
        return fHelpPanel.getCurrentLocation();
    }

    /**
     * Always focuses the client, unlike the location overloads.
     */
    void showClientText(final String content)
    {
        MLDesktop.getInstance().showClient(this, null, true);
        setHtmlText(content);
    }

    /**
     * Raw text pages report the "text" protocol, which HelpPageChangedListener uses to disable
     * adding a favorite.
     */
    void setHtmlText(final String content)
    {
        fHelpPanel.setHtmlText(content);
        requestFocusInBrowser();
    }

    /**
     * {@link HelpPanel#getHtmlText}
     *
     * @return the html source.
     */
    String getHtmlText()
    {
        return fHelpPanel.getHtmlText();
    }

    /**
     * Replaces any bar of the same concrete class before adding the new one. For example, adding a
     * second bar of one type removes the first, calling its infoBarRemoved, and leaves one entry.
     * The area is attached at NORTH when the count reaches 1.
     */
    void addInfoMessageBar(final HelpInfoBarComponent infoBarComp)
    {
        // Only one info bar of any given type at once
        for (HelpInfoBarComponent comp : new ArrayList<>(fInfoBars.keySet())) {
            if (comp.getClass().equals(infoBarComp.getClass())) {
                removeInfoMessageBar(comp);
            }
        }
        final HelpBrowserMessageBar infoBar = new HelpBrowserMessageBar(infoBarComp);
        infoBar.getComponent().setName(infoBarComp.getMessageBarName());
        fInfoBars.put(infoBarComp, infoBar);
        fInfoBarArea.add(infoBar.getComponent());
        if (fInfoBars.size() == 1) {
            add(fInfoBarArea, BorderLayout.NORTH);
        }

        revalidate();
        repaint();
    }

    private class HelpBrowserMessageBar extends CloseableMessageBar
    {
        /**
         * The close button removes this bar's own content through removeInfoMessageBar, which also
         * calls infoBarRemoved.
         */
        private HelpBrowserMessageBar(final HelpInfoBarComponent infoBarComp)
        {
            super(infoBarComp.getComponent(), CommonIcon.INFO.getIcon(), new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    removeInfoMessageBar(infoBarComp);
                }
            });
        }
    }

    /**
     * Content that is not in the map is ignored. Otherwise the bar is removed, its content is
     * notified, and the area is detached once no bars remain.
     */
    void removeInfoMessageBar(final HelpInfoBarComponent infoBarComp)
    {
        final HelpBrowserMessageBar infoBar = fInfoBars.remove(infoBarComp);
        if (infoBar != null) {
            fInfoBarArea.remove(infoBar.getComponent());
            infoBarComp.infoBarRemoved();
            if (fInfoBars.isEmpty()) {
                remove(fInfoBarArea);
            }
            revalidate();
            repaint();
        }
    }

    void requestFocusInBrowser()
    {
        (MLDesktop.getInstance()).setClientSelected(this, true);
        fHelpPanel.getHtmlComponent().getComponent().requestFocusInWindow();
    }

    void reloadPage()
    {
        fHelpPanel.getHtmlComponent().reload();
    }

    JComponent getComponent()
    {
        return fHelpPanel;
    }

    void addPageChangedListener(PageChangedListener listener)
    {
        fHelpPanel.getHtmlComponent().addPageChangedListener(listener);
    }

    void removePageChangedListener(PageChangedListener listener)
    {
        fHelpPanel.getHtmlComponent().removePageChangedListener(listener);
    }

    private class HelpShortcutsListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            addActionsToFavoritesMenu();
        }
    }

    /**
     * Deferred to the event dispatch thread because favorites-change notifications may arrive from
     * elsewhere. The rebuilt menu always has the two fixed actions, and gets a separator and the
     * user favorites only when there are any.
     */
    private void addActionsToFavoritesMenu()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                fPopupMenu.removeAll();
                fPopupMenu.add(fNewFavoriteAction);
                fPopupMenu.add(fOrganizeFavoritesAction);
                final List<MJAbstractAction> favoritesActions = getUserFavoriteActions();
                if (favoritesActions != null && !favoritesActions.isEmpty()) {
                    fPopupMenu.addSeparator();
                    for (MJAbstractAction action : favoritesActions) {
                        fPopupMenu.add(action);
                    }
                }
            }
        });
    }

    /**
     * Shows the out-of-date bar when the latest global configuration differs from this panel's in
     * URL type or selected products, and hides it when they match; a null configuration on either
     * side counts as different.
     */
    private class DocCenterPrefsListener implements PrefListener
    {
        @Override
        public void prefChanged(PrefEvent prefEvent)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    DocCenterDocConfig docConfig = fHelpPanel.getDocConfig();
                    DocCenterDocConfig newDocConfig = DocCenterDocConfig.getInstance();

                    if (docConfig != null &&
                        newDocConfig != null &&
                        docConfig.getUrlType().equals(newDocConfig.getUrlType()) &&
                        isDocConfigProductFilterEqual(docConfig.getProductFilter(), newDocConfig.getProductFilter())) {
                        //docCenter prefs are the same
                        fOutOfDateInfoBar.unInstall();
                    } else {
                        fOutOfDateInfoBar.install();
                    }
                }
            });
        }
    }

    /**
     * Equal only when both filters exist, have the same number of selected products, and every
     * short name in the second filter appears among the first. For example {A,B} against {B,A} is
     * equal, and {A,B} against {A,C} is not.
     */
    private static boolean isDocConfigProductFilterEqual(MLProductFilter filter, MLProductFilter otherFilter)
    {
        if (filter == null || otherFilter == null) {
            return false;
        }

        if (filter.getSelectedProducts().size() != otherFilter.getSelectedProducts().size()) {
            return false;
        }

        //Compare the short names of the selected products
        final Set<DocProduct> selectedProducts = filter.getSelectedProducts();
        Collection<String> selectedProductShortNames = new LinkedHashSet<>();
        for (DocProduct product : selectedProducts) {
            selectedProductShortNames.add(product.getShortName());
        }

        for (DocProduct product : otherFilter.getSelectedProducts()) {
            if (!selectedProductShortNames.contains(product.getShortName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares this panel's doc root with the global one by URL type and by the base URL of the
     * global landing page; a null root on either side installs the out-of-date bar.
     */
    private class DocRootChangeListener implements DocRootListener
    {
        @Override
        public void docRootChanged()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    DocRoot docRoot = fHelpPanel.getDocConfig().getDocRoot();
                    DocRoot newDocRoot = DocCenterDocConfig.getInstance().getDocRoot();

                    if (docRoot != null &&
                        newDocRoot != null &&
                        docRoot.getUrlType().equals(newDocRoot.getUrlType()) &&
                        docRoot.buildGlobalLandingPageUrl().getBaseUrl().equals(newDocRoot.buildGlobalLandingPageUrl().getBaseUrl())) {
                        //docCenter prefs are the same
                        fOutOfDateInfoBar.unInstall();
                    } else {
                        fOutOfDateInfoBar.install();
                    }
                }
            });
        }
    }

    /**
     * Guarded so the removal is only attempted when a listener was stored.
     */
    private void removeAncestorListener() {
        if (fAncestorListener != null) {
            removeAncestorListener(fAncestorListener);
        }
    }

    /**
     * Returns the panel's own configuration, which can differ from the current global instance
     * after preferences change.
     */
    DocConfig<? extends Url> getDocConfig()
    {
        return fHelpPanel.getDocConfig();
    }
}
