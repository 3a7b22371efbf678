/*
 * Builds the notification badge button for the toolstrip and the callout popup it opens.
 * getNotificationsBadge creates the badge disabled. Outside MATLAB Online, a MATLAB-ready listener
 * starts the update subscriber on a single daemon-thread executor and then, on the event dispatch
 * thread, enables the badge, switching it to the new-message icon if the head of
 * MatlabNotificationUIQueue is unread. In MATLAB Online no listener is added, so nothing here
 * enables the badge. Clicking the badge toggles a popup built from the queue head and acknowledges
 * that notification at most once, while a global AWT listener and listeners on the owning window
 * hide the popup.
 */
package com.mathworks.mde.desk;

import com.mathworks.matlab.environment.context.Util;
import com.mathworks.mwswing.MJButton;
import com.mathworks.notification_client_util.MatlabNotificationUIQueue;
import com.mathworks.notification_client_util.UINotification;
import com.mathworks.toolstrip.accessories.CalloutToolTip;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.update_notification_subscriber.UpdateNotificationSubscriber;
import com.mathworks.update_notification_subscriber.UpdatesNotificationAcknowledgeServiceCaller;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class MLNotificationUIProvider {

    // the notification button
    private TSButton ntfBtn = null;

    // pop-up tool tip
    private CalloutToolTip fTip;

    /**
     * Icon for the notification badge when there is no unread notification message.
     **/
    private static final String NOTIFICATION_DEFAULT_ICON = "resources/no_notification_16.png";

    /**
     * Icon for notification badge for an unread notification message.
     **/
    private static final String NOTIFICATION_NEW_ICON = "resources/notification_16.png";

    /**
     * Loaded once during class initialization, so a missing bundle makes the class fail to
     * initialize.
     */
    private static final ResourceBundle notificationsRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Notification");

    /**
     * Component name given to the badge. The global AWT listener skips events from a component
     * with this name, so a badge click toggles the popup instead of first closing it and then
     * reopening it.
     */
    private static final String NOTIFICATION_BADGE_NM = "ntfbadge";


    /**
     * @return the notification ui button
     */
    public TSButton getNotificationsBadge() {
        // Any exception is logged and the field is still returned: a partly configured button, or
        // the field's previous value if the TSButton constructor threw.
        try {
            ntfBtn = new TSButton();
            this.ntfBtn.setName(NOTIFICATION_BADGE_NM);
            this.ntfBtn.addActionListener(new BadgeActionListener(this.ntfBtn));
            // Starts disabled; only the MATLAB-ready task enables it.
            this.ntfBtn.setEnabled(false);
            this.ntfBtn.setIcon(new ImageIcon(MLNotificationUIProvider.class.getResource(NOTIFICATION_DEFAULT_ICON)));
            this.ntfBtn.setButtonMnemonic("N");
            this.ntfBtn.setToolTipText(notificationsRes.getString("notificationbutton.tooltip"));
            if (!Util.isMATLABOnline()) {
                addMATLABListener();
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        return ntfBtn;
    }

    /**
     * Update the notification badge once the matlab is ready
     */
    private void addMATLABListener() {
        // Get the desktop since we need this to register a MATLAB ready listener
        MLDesktop desktop = MLDesktop.getInstance();

        desktop.addReadyListener(new MLDesktop.MatlabReadyListener() {
            // When MATLAB is ready then carry on with the listener stuff
            @Override
            public void matlabReady() {
                // setup the subscription thread and new single daemon thread
                ExecutorService updateSubscriberService = null;
                try {
                    // The executor is shut down in finally right after submit; shutdown still lets
                    // the already submitted task run, and the thread ends afterward.
                    updateSubscriberService = ThreadUtils.newSingleDaemonThreadExecutor("Update Notifications Subscriber Thread");
                    final Runnable updateMessageListener = new Runnable() {
                        // run the subscription
                        @Override
                        public void run() {
                            // Start the subscription thread
                            new UpdateNotificationSubscriber().start();

                            // Update the badge on the event dispatch thread
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the queue head is checked, and only to choose the
                                    // new-message icon; the badge is enabled whether or not a
                                    // notification exists.
                                    UINotification notification = MatlabNotificationUIQueue.peek();

                                    if (notification != null && !notification.getReadStatus()) {
                                        ntfBtn.setIcon(new ImageIcon(MLNotificationUIProvider.class.getResource(NOTIFICATION_NEW_ICON)));
                                    }
                                    ntfBtn.setEnabled(true);
                                }
                            });
                        }
                    };

                    updateSubscriberService.submit(updateMessageListener);
                } finally {
                    // shut down the executorService
                    if (updateSubscriberService != null) {
                        updateSubscriberService.shutdown();
                    }
                }
            }
        });
    }

    /**
     * One instance per badge. It holds the current popup, the notification that popup shows, and
     * whether that notification was acknowledged through this listener.
     */
    private class BadgeActionListener implements ActionListener {
        private TSButton ntfBtn;
        private CalloutToolTip ntfPopup;
        private NotificationPopupComponentAdapter notificationPopupListener;
        private NotificationPopupWindowAdapter notificationWindowPopupListener;
        private UINotification notification;
        /**
         * Set once acknowledgement succeeds and never reset, so each badge acknowledges at most
         * once even if the queue head changes later.
         */
        private boolean isNotificationRead = false;


        public BadgeActionListener(TSButton ntfBtn) {
            this.ntfBtn = ntfBtn;
            // A new global AWT listener is registered for every instance constructed and is never
            // removed.
            addAWTEventListener();
        }


        @Override
        public void actionPerformed(ActionEvent e) {

            // A missing or hidden popup is rebuilt from scratch, so it shows the current queue
            // head; a popup that is showing is hidden, which gives toggle behaviour.
            if (ntfPopup == null || !ntfPopup.isShowing()) {
                createNotificationPopup();

                Window mainFrame = SwingUtilities.windowForComponent((Component) e.getSource());
                // Window adapters are added on the first open only, and later opens point the
                // existing adapters at the new popup. If the badge had no window on the first
                // open, no adapters exist and the next open tries again.
                if (notificationPopupListener == null) {
                    addPopupListener(mainFrame);
                } else {
                    notificationPopupListener.setNtfPopup(this.ntfPopup);
                    notificationWindowPopupListener.setNtfPopup(this.ntfPopup);
                }
            } else {
                ntfPopup.hide();
            }
            // Runs on every click, whether it opens or closes the popup; acknowledgeNotification
            // itself limits the effect to once.
            acknowledgeNotification();
        }

        // Create the notification popup
        private void createNotificationPopup() {
            TSPanel notificationPopup = new TSPanel();
            notificationPopup.setName("update_notification_popup");
            notificationPopup.setBackground(Color.WHITE);
            notificationPopup.setOpaque(true);
            notificationPopup.setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            // A padding of 10 on each side, scaled for display resolution.
            notificationPopup.setBorder(BorderFactory.createEmptyBorder(ResolutionUtils.scaleSize(10), ResolutionUtils.scaleSize(10),
                ResolutionUtils.scaleSize(10), ResolutionUtils.scaleSize(10)));
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.weighty = 0;
            c.gridx = 0;
            c.insets = new Insets(0, 0, 0, 0);
            String displayText = notificationsRes.getString("notifications.default.text");
            // Stored on the listener so that the update button and acknowledgeNotification use the
            // same notification that was displayed.
            notification = MatlabNotificationUIQueue.peek();
            if (notification != null) {
                displayText = notification.getMessage().getDisplayText();
            }
            HyperlinkTextLabel hyperlinkTextLabel = new HyperlinkTextLabel(displayText, new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(final String url) {
                    try {
                        Desktop.getDesktop().browse(new URL(url).toURI());
                    } catch (Exception ex) {
                        // Move on, don't show any interactive error
                    }
                }
            });
            hyperlinkTextLabel.getComponent().setName("releaselink");

            c.gridy = 0;
            c.insets = new Insets(0, 0, ResolutionUtils.scaleSize(2), 0);
            notificationPopup.add(hyperlinkTextLabel.getComponent(), c);

            if (notification != null) {
                MJButton updatesButton = new MJButton(notification.getMessage().getActionButtonLabel());
                updatesButton.setSize(ResolutionUtils.scaleSize(160), ResolutionUtils.scaleSize(22));
                updatesButton.setName("update");
                updatesButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        // The popup is hidden before the callback runs, and the callback runs
                        // whether or not the popup was showing.
                        if (ntfPopup != null && ntfPopup.isShowing()) {
                            ntfPopup.hide();
                        }

                        notification.getCallback().doButtonAction();
                    }
                });

                // Row 4 with weighty 1 and PAGE_END pushes the button to the bottom of any extra
                // vertical space; rows 1 to 3 hold nothing, so the button sits directly below the
                // label.
                c.gridy = 4;
                c.weighty = 1;
                c.weightx = 0;
                c.anchor = GridBagConstraints.PAGE_END;
                c.insets = new Insets(0, 0, 0, 0);
                notificationPopup.add(updatesButton, c);
            }

            java.util.List<CalloutToolTip.Direction> directionList = new ArrayList<CalloutToolTip.Direction>();
            directionList.add(CalloutToolTip.Direction.SOUTH);
            // The callout is anchored to the badge and limited to the SOUTH direction.
            ntfPopup = new CalloutToolTip(ntfBtn, notificationPopup, directionList);
            ntfPopup.show();
        }

        private void addAWTEventListener() {
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    if (ntfPopup != null && ntfPopup.isShowing()) {
                        Component comp = ((ComponentEvent) event).getComponent();
                        if (!NOTIFICATION_BADGE_NM.equals(comp.getName())) {
                            // A press or release inside the popup's bounds leaves it open, and any
                            // other press or release, or any key press, hides it. The point is
                            // converted from the source component's coordinates to screen
                            // coordinates before the bounds test.
                            if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
                                Point p = ((MouseEvent) event).getPoint();
                                SwingUtilities.convertPointToScreen(p, comp);
                                if (ntfPopup.getBounds().contains(p)) {
                                    return;
                                }
                                ntfPopup.hide();
                            } else if (event.getID() == KeyEvent.KEY_PRESSED) {
                                ntfPopup.hide();
                            }
                        }
                    }
                }
            }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        }

        private void addPopupListener(final Window mainFrame) {
            // With a null window nothing is registered, and both adapter fields stay null.
            if (mainFrame != null) {
                notificationPopupListener = new NotificationPopupComponentAdapter(ntfPopup, mainFrame);
                notificationWindowPopupListener = new NotificationPopupWindowAdapter(ntfPopup, mainFrame);
                mainFrame.addComponentListener(notificationPopupListener);
                mainFrame.addWindowListener(notificationWindowPopupListener);
            }
        }

        private void acknowledgeNotification() {
            try {
                // Acts only on an unread notification not yet acknowledged here. The icon is reset
                // before the service call, and any failure is swallowed, leaving
                // isNotificationRead false so the next click tries again.
                if (notification != null && !notification.getReadStatus() && !isNotificationRead) {
                    ntfBtn.setIcon(new ImageIcon(MLNotificationUIProvider.class.getResource(NOTIFICATION_DEFAULT_ICON)));
                    new UpdatesNotificationAcknowledgeServiceCaller().ackowledge(notification.getNotificationId());
                    isNotificationRead = true;
                }
            } catch (Exception ex) {
                // move on
            }
        }
    }

    /**
     * Shared by both adapters; the popup is hidden only when it is non-null and showing.
     */
    private void hipePopup(CalloutToolTip ntfPopup) {
        if (ntfPopup != null && ntfPopup.isShowing()) {
            ntfPopup.hide();
        }
    }

    /**
     * Hides the popup whenever the owning window is resized or moved.
     */
    private class NotificationPopupComponentAdapter extends ComponentAdapter {
        private CalloutToolTip ntfPopup;
        private Window mainFrame;

        public NotificationPopupComponentAdapter(CalloutToolTip ntfPopup, Window mainFrame) {
            super();
            this.ntfPopup = ntfPopup;
            this.mainFrame = mainFrame;
        }

        @Override
        public void componentResized(ComponentEvent e) {
            hipePopup(ntfPopup);
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            hipePopup(ntfPopup);
        }

        /**
         * Called on each reopen, so the adapter acts on the newest popup rather than on the one it
         * was built with.
         */
        public void setNtfPopup(CalloutToolTip ntfPopup) {
            this.ntfPopup = ntfPopup;
        }
    }

    /**
     * Hides the popup when the owning window is iconified or deactivated.
     */
    private class NotificationPopupWindowAdapter extends WindowAdapter {
        private CalloutToolTip ntfPopup;
        private Window mainFrame;

        public NotificationPopupWindowAdapter(CalloutToolTip ntfPopup, Window mainFrame) {
            super();
            this.ntfPopup = ntfPopup;
            this.mainFrame = mainFrame;
        }

        public void setNtfPopup(CalloutToolTip ntfPopup) {
            this.ntfPopup = ntfPopup;
        }

        @Override
        public void windowIconified(WindowEvent e) {
            hipePopup(ntfPopup);
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            hipePopup(ntfPopup);
        }
    }
}
