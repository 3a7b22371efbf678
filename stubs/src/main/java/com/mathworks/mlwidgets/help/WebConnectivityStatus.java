// Stand-in for the maker's help widgets: whether a web address can be reached from here (a connection to
// it within two seconds).
package com.mathworks.mlwidgets.help;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebConnectivityStatus {
    public static boolean isOffline(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.getResponseCode();
            connection.disconnect();
            return false;
        } catch (IOException | ClassCastException e) {
            return true;
        }
    }
}
