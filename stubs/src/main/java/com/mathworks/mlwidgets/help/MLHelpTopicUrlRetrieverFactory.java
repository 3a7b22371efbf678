// Stand-in for the maker's help widgets: finds the page of a help topic in a help map file. A map file
// (e.g. <docroot>/matlab/matlab_env.map) holds one "topic = page" line a topic, the page relative to the
// map file's folder.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class MLHelpTopicUrlRetrieverFactory {
    public interface TopicUrlRetriever {
        Url getUrlForTopic(String topic) throws HelpTopicException;
    }

    public MLHelpTopicUrlRetrieverFactory(DocConfig<? extends Url> docConfig) {
    }

    public TopicUrlRetriever buildMatlabMapFileRetriever(String mapFile) {
        return topic -> {
            String page = findPage(mapFile, topic);
            if (page == null) {
                throw new HelpTopicException("The help topic " + topic + " is not in the help map " + mapFile + ".");
            }
            return new FileUrl(page);
        };
    }

    /** The file of the topic's page, or null when the map file or the topic is missing. */
    static String findPage(String mapFile, String topic) {
        Properties map = new Properties();
        try (Reader in = new FileReader(mapFile)) {
            map.load(in);
        } catch (IOException e) {
            return null;
        }
        String page = map.getProperty(topic);
        return page == null ? null : new File(new File(mapFile).getParentFile(), page.trim()).getPath();
    }
}
