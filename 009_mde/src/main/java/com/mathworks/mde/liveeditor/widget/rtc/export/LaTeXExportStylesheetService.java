/*
 * Serves the bundled LaTeX style sheet over the message service. Constructing an instance
 * subscribes a handler to the request channel. On each request message the handler reads the style
 * sheet resource as UTF-8 text and publishes it, or the read error, on the response channel; the
 * request's own contents are ignored. dispose removes the subscription, which otherwise stays
 * registered.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * MessageService for providing LaTeX style sheet to use when exporting documents to '.tex'.
 */
public class LaTeXExportStylesheetService {
    
    private static final String GET_STYLESHEET_CONTENT_REQUEST = "/liveeditor/widget/rtc/export/getStylesheetContentRequest";
    private static final String GET_STYLESHEET_CONTENT_RESPONSE = "/liveeditor/widget/rtc/export/getStylesheetContentResponse";
  
    private final MessageService fMessageService;
    private final Subscriber fGetStylesheetContentRequestSubscriber;
    private final static String STYLE_SHEET_RELATIVE_PATH = "resources/LaTeX_style_sheet.txt";

    public LaTeXExportStylesheetService() {
        this(MessageServiceFactory.getMessageService());
    }

    /**
     * The subscriber is built before fMessageService is assigned, which works because the handler
     * reads that field only when a message arrives, after construction has finished.
     */
    public LaTeXExportStylesheetService(MessageService messageService) {
        fGetStylesheetContentRequestSubscriber = getStylesheetContentRequestSubscriber();
        fMessageService = messageService;
        fMessageService.subscribe(GET_STYLESHEET_CONTENT_REQUEST, fGetStylesheetContentRequestSubscriber);
    }
  
    /**
     * Constructs subscriber for fetching style sheet text content.
     * @return Subscriber
     */
    private Subscriber getStylesheetContentRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                Map<String, Object> smsData = new HashMap<String, Object>();
                // With no leading slash, getResourceAsStream resolves the path relative to the
                // anonymous class's package, which is this service's package.
                try (InputStream in = this.getClass().getResourceAsStream(STYLE_SHEET_RELATIVE_PATH)) {
                    StringWriter writer = new StringWriter();
                    IOUtils.copy(in, writer, "UTF-8");
                    String content  = writer.toString();
                    // A reply carries success true with the text under content, or success false
                    // with the exception message under error.
                    smsData.put("success", true);
                    smsData.put("content", content);
                    fMessageService.publish(GET_STYLESHEET_CONTENT_RESPONSE, smsData);
                } catch (IOException e) {
                    smsData.put("success", false);
                    smsData.put("error", e.getMessage());
                    fMessageService.publish(GET_STYLESHEET_CONTENT_RESPONSE, smsData);
                }
            }
        };
    }

    /**
     * Clean up subscribers.
     */
    public void dispose() {
        fMessageService.unsubscribe(GET_STYLESHEET_CONTENT_REQUEST, fGetStylesheetContentRequestSubscriber);
    }
}
