package examples;

import com.mathworks.mde.desk.AppsFetcher;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.PrefsFetcher;
import com.mathworks.mde.desk.SearchPreferences;
import com.mathworks.mde.desk.ToolsFetcher;
import com.mathworks.messageservice.MessageServiceFactory;

/**
 * Starts the desktop the way the engine does, then asks for what the web desktop asks for: the apps gallery
 * (AppsFetcher, then the later ToolsFetcher's tools list, both on /AppsGalleryChannel) and the preference panels (PrefsFetcher, asked and answered on
 * /jsdesktop/PrefsChannel), read from the tool sets of the installation's toolbox folders. It plays the page's side
 * of the message service: each list is printed as it arrives, then the preference search data.
 */
public class MdeWebDesktop {

    public static void main(String[] args) throws Exception {
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MessageServiceFactory.getPageSide().subscribe("/AppsGalleryChannel", m -> System.out.println("apps: " + m.getData()));
        MessageServiceFactory.getPageSide().subscribe("/jsdesktop/PrefsChannel", m -> System.out.println("preferences: " + m.getData()));
        PrefsFetcher.subscribe();
        AppsFetcher.publishAppList();
        ToolsFetcher.publishAppList();
        MessageServiceFactory.getPageSide().publish("/jsdesktop/PrefsChannel", "publishPreferenceList");
        System.out.println("preference search: " + SearchPreferences.getSearchData());
    }
}
