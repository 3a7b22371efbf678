// Stand-in for the maker's help widgets: the title and address of the page each help panel shows, as the
// panels report them on the "/help/helppanel/location" channel ({helppanelid, title, url}); observers are
// told of each report.
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpPanelCurrentLocationHandler {
    /** Told when a help panel reports its page. */
    public interface PageInfoObserver {
        void update();
    }

    public static final String CHANNEL = "/help/helppanel/location";

    private static final Map<String, String> TITLES = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> LOCATIONS = new ConcurrentHashMap<String, String>();
    private static final List<PageInfoObserver> OBSERVERS = new CopyOnWriteArrayList<PageInfoObserver>();

    static {
        MessageServiceFactory.getMessageService().subscribe(CHANNEL, message -> {
            Map<?, ?> report = (Map<?, ?>) message.getData();
            String panel = String.valueOf(report.get("helppanelid"));
            TITLES.put(panel, String.valueOf(report.get("title")));
            LOCATIONS.put(panel, String.valueOf(report.get("url")));
            for (PageInfoObserver observer : OBSERVERS) {
                observer.update();
            }
        });
    }

    public static void addPageInfoObserver(PageInfoObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void removePageInfoObserver(PageInfoObserver observer) {
        OBSERVERS.remove(observer);
    }

    public static String getHelpPanelTitle(String panelName) {
        return TITLES.get(panelName);
    }

    public static String getHelpPanelLocation(String panelName) {
        return LOCATIONS.get(panelName);
    }
}
