// Stand-in for the maker's editor data service: EditorDataServiceBroadcast, the channels of one document
// on the in-process message service. A feature's data goes out on "/editordataservice/<document id>/<feature
// id>" (a map of "featureId", "data" and "documentState"); a request published on ".../request/<feature id>"
// reaches the feature's response handler, whose answer goes out on ".../response/<feature id>".
package com.mathworks.services.editordataservice;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.HashMap;
import java.util.Map;

public class EditorDataServiceBroadcast {
    private final Document fDocument;
    private final MessageService fMessageService = MessageServiceFactory.getMessageService();
    private final Map<String, Subscriber> fSubscribers = new HashMap<String, Subscriber>();

    public EditorDataServiceBroadcast(Document document) {
        fDocument = document;
    }

    /** The channel of the document's feature, with a part between (as "request/") or none. */
    public static String channel(Document document, String part, String featureId) {
        return "/editordataservice/" + document.getId() + "/" + part + featureId;
    }

    public void updateFeatureData(String featureId, Map<String, Object> data) {
        updateFeatureData(featureId, data, fDocument.getState());
    }

    public void updateFeatureData(String featureId, Map<String, Object> data, int documentState) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("featureId", featureId);
        message.put("data", data);
        message.put("documentState", documentState);
        fMessageService.publish(channel(fDocument, "", featureId), message);
    }

    public void registerFeatureResponseHandler(final String featureId, final EditorFeature.FeatureResponse response) {
        Subscriber subscriber = new Subscriber() {
            @SuppressWarnings("unchecked")
            public void handle(Message message) {
                Map<String, Object> answer = response.handle((Map<String, Object>) message.getData());
                if (answer != null) {
                    fMessageService.publish(channel(fDocument, "response/", featureId), answer);
                }
            }
        };
        fSubscribers.put(featureId, subscriber);
        fMessageService.subscribe(channel(fDocument, "request/", featureId), subscriber);
    }

    /** Takes the response handlers off the message service. */
    void dispose() {
        for (Map.Entry<String, Subscriber> entry : fSubscribers.entrySet()) {
            fMessageService.unsubscribe(channel(fDocument, "request/", entry.getKey()), entry.getValue());
        }
        fSubscribers.clear();
    }
}
