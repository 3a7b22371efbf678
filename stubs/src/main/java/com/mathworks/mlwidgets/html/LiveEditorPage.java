// Stand-in for the live editor's web page (the maker's web application, not here; no browser engine runs its
// scripts). It plays the page's part on the message channels of its document id: it says when its message
// service is ready, and that it is initialized once it holds its first document (the document's events reach
// Java off the page's thread, so the two must not come together), takes the live script's package
// (setContent) and gives it back (getContent) as the user has edited it, or
// as M code, HTML, LaTeX, XSL-FO (for PDF) or DocBook. The document is a list of paragraphs, each code or
// text, edited in a Swing text pane; the Code and Text buttons set the kind of the paragraphs at the caret.
// Its actions (run, stop) stand in the document's action data service, as the page's own would: Run sends
// the code paragraphs, each a region, to the document's embedded outputs service, which the page asks its
// editor data service for (with its evaluation text cache and traditional execution); the outputs that the
// engine sends back for the regions show inline after the lines they belong to, until the next run.
package com.mathworks.mlwidgets.html;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.services.mlx.OpcPart;
import com.mathworks.services.mlx.OpcRelationship;
import com.mathworks.services.mlx.OpcUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class LiveEditorPage extends JPanel {
    private static final String PREFIX = "/liveeditor/events/";
    private static final String KIND = "lineType";
    private static final String OUTPUT = "output";

    private final String fId;
    private final MessageService fService = MessageServiceFactory.getPageSide();
    private final JTextPane fPane = new JTextPane();
    private final Subscriber fGetContent;
    private final Subscriber fSetContent;
    private Map<String, Object> fPackage;
    private boolean fSetting;
    private final ActionDataService fActions;
    private final Subscriber fOutputs;
    private int fState;
    private boolean fInitialized;
    private String fRequestId;

    public LiveEditorPage(String id) {
        super(new BorderLayout());
        fId = id;
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(kindButton("Code", OpcUtils.CODE));
        bar.add(kindButton("Text", OpcUtils.TEXT));
        bar.add(actionButton("Run", "rtc_refresh_all_outputs"));
        bar.add(actionButton("Stop", "rtc_pause"));
        add(bar, BorderLayout.NORTH);
        fPane.setName("LiveEditorPage");
        add(new JScrollPane(fPane), BorderLayout.CENTER);
        setKind(0, 0, OpcUtils.CODE);
        fPane.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            public void changedUpdate(DocumentEvent e) {
                edited();
            }
        });
        fGetContent = new Subscriber() {
            @SuppressWarnings("unchecked")
            public void handle(Message message) {
                Map<String, Object> request = (Map<String, Object>) message.getData();
                Map<String, Object> reply = new HashMap<String, Object>();
                try {
                    reply.put("content", content((String) request.get("contentType"), (Object[]) request.get("additionalArguments")));
                    reply.put("status", true);
                } catch (RuntimeException e) {
                    reply.put("status", false);
                    reply.put("exception", String.valueOf(e.getMessage()));
                }
                fService.publish(PREFIX + "getContentResponse/" + fId, reply);
            }
        };
        fActions = ActionDataServiceFactory.createClientActionDataService("/actions/liveeditor/" + id);
        fOutputs = new Subscriber() {
            public void handle(Message message) {
                showOutputs(message.getData());
            }
        };
        fSetContent = new Subscriber() {
            @SuppressWarnings("unchecked")
            public void handle(Message message) {
                Map<String, Object> request = (Map<String, Object>) message.getData();
                // The rich editor (the older generation) sends the package itself, the live editor wraps it.
                setPackage((Map<String, Object>) request.getOrDefault("opcPackage", request));
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("status", true);
                fService.publish(PREFIX + "setContentResponse/" + fId, reply);
                event("content_set", null);
                if (!fInitialized) {
                    fInitialized = true;
                    event("initialized", null);
                }
            }
        };
    }

    /** The page has loaded: it listens on its channels, sets up its actions and outputs, and says it is ready. */
    void start() {
        fService.subscribe(PREFIX + "getContentRequest/" + fId, fGetContent);
        fService.subscribe(PREFIX + "setContentRequest/" + fId, fSetContent);
        fService.subscribe("/embeddedOutputs/regionsComplete/" + fId, fOutputs);
        Map<String, Object> feature = new HashMap<String, Object>();
        feature.put("id", fId);
        feature.put("filePath", "");
        for (String featureId : new String[] {"matlab.code.embeddedoutputs", "matlab.code.evaluationtextcache", "rtc.execution.traditional"}) {
            fService.publish("/editordataservice//liveeditor/editordataservice/" + fId + "/request/" + featureId, feature);
        }
        fActions.addAction("rtc_refresh_all_outputs", action("Run", true), argument -> run());
        fActions.addAction("rtc_pause", action("Stop", false), argument -> stop());
        event("message_service_initialized", null);
    }

    void dispose() {
        fService.unsubscribe(PREFIX + "getContentRequest/" + fId, fGetContent);
        fService.unsubscribe(PREFIX + "setContentRequest/" + fId, fSetContent);
        fService.unsubscribe("/embeddedOutputs/regionsComplete/" + fId, fOutputs);
        fActions.removeAction("rtc_refresh_all_outputs");
        fActions.removeAction("rtc_pause");
    }

    private void event(String name, Object data) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("eventName", name);
        event.put("eventData", data);
        fService.publish(PREFIX + fId, event);
    }

    private void edited() {
        if (!fSetting) {
            fState++;
            event("updated", null);
        }
    }

    private static Map<String, Object> action(String text, boolean enabled) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("text", text);
        properties.put("enabled", enabled);
        return properties;
    }

    private JButton actionButton(String label, final String actionId) {
        JButton button = new JButton(label);
        button.setName(label + "Button");
        button.addActionListener(e -> fActions.executeAction(actionId, null));
        return button;
    }

    /** Runs the code: each code paragraph is a region, numbered from 1, at its line of the M code (see toM). */
    private void run() {
        removeOutputs();
        List<String[]> paragraphs = getParagraphs();
        List<Object> regions = new ArrayList<Object>();
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i)[0].equals(OpcUtils.CODE)) {
                Map<String, Object> region = new HashMap<String, Object>();
                region.put("regionLineNumber", (double) (i + 1));
                region.put("regionString", paragraphs.get(i)[1]);
                region.put("regionNumber", (double) (regions.size() + 1));
                region.put("regionUid", fId + "_" + (i + 1));
                region.put("endOfSection", false);
                // Every code region is put in section 1, and only the last one gets endOfSection,
                // so this stub runs the whole document as one section, unlike the live editor,
                // which splits a script into sections at its section breaks.
                region.put("sectionNumber", 1.0);
                regions.add(region);
            }
        }
        if (!regions.isEmpty()) {
            ((Map<String, Object>) regions.get(regions.size() - 1)).put("endOfSection", true);
        }
        fRequestId = UUID.randomUUID().toString();
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("regionArray", regions.toArray());
        request.put("requestId", fRequestId);
        request.put("partialEval", false);
        request.put("fullText", LiveScriptFormats.toM(paragraphs));
        request.put("documentStateToken", (double) fState);
        request.put("fullFilePath", "");
        fActions.updateAction("rtc_pause", action("Stop", true));
        fService.publish("/embeddedOutputs/evalRegions/" + fId, request);
    }

    /** Interrupts the running request. */
    private void stop() {
        if (fRequestId != null) {
            fService.publish("/embeddedOutputs/interruptRegion/" + fId, fRequestId);
        }
    }

    /**
     * The outputs of completed regions, as the engine sends them (an object whose fields are read as the
     * connector would send them to the page): each output shows in a paragraph after the line it belongs to.
     */
    @SuppressWarnings("unchecked")
    private void showOutputs(Object data) {
        final Map<String, Object> message = (Map<String, Object>) fields(data);
        fActions.updateAction("rtc_pause", action("Stop", false));
        onEventThread(new Runnable() {
            public void run() {
                fSetting = true;
                try {
                    StyledDocument doc = (StyledDocument) fPane.getDocument();
                    for (Object item : (List<Object>) message.get("outputs")) {
                        Map<String, Object> output = (Map<String, Object>) item;
                        double[] lines = (double[]) output.get("lineNumbers");
                        Element root = doc.getDefaultRootElement();
                        int index = -1;
                        for (int i = 0, line = 0; i < root.getElementCount() && line < lines[lines.length - 1]; i++) {
                            line += isOutput(root.getElement(i)) ? 0 : 1;
                            index = i;
                        }
                        while (index + 1 < root.getElementCount() && isOutput(root.getElement(index + 1))) {
                            index++;
                        }
                        int after = root.getElement(index).getEndOffset() - 1;
                        String text = outputText((String) output.get("type"), (Map<String, Object>) output.get("outputData"));
                        doc.insertString(after, "\n" + text, null);
                        setKind(after + 1, after + 1 + text.length(), OUTPUT);
                    }
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                } finally {
                    fSetting = false;
                }
            }
        });
    }

    private static boolean isOutput(Element paragraph) {
        return OUTPUT.equals(paragraph.getAttributes().getAttribute(KIND));
    }

    private static String outputText(String type, Map<String, Object> data) {
        switch (type) {
            case "variable":
                return data.get("name") + " = " + data.get("value");
            case "error":
                return "Error: " + data.get("text");
            case "warning":
                return "Warning: " + data.get("text");
            case "figure":
                // This stub shows a figure only as a bracketed text placeholder with its id, while
                // the live editor draws the figure itself inline beside the code that made it.
                return "[Figure " + data.get("figurePlaceHolderId") + "]";
            default:
                return String.valueOf(data.get("text"));
        }
    }

    /** The value as the connector sends an object to the page: its fields by name, lists and maps kept. */
    private static Object fields(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value.getClass().isArray() || value instanceof Map) {
            return value;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(fields(item));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    try {
                        field.setAccessible(true);
                        map.put(field.getName(), fields(field.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map;
    }

    private void removeOutputs() {
        onEventThread(new Runnable() {
            public void run() {
                fSetting = true;
                try {
                    StyledDocument doc = (StyledDocument) fPane.getDocument();
                    Element root = doc.getDefaultRootElement();
                    for (int i = root.getElementCount() - 1; i > 0; i--) {
                        Element p = root.getElement(i);
                        if (isOutput(p)) {
                            doc.remove(p.getStartOffset() - 1, p.getEndOffset() - p.getStartOffset());
                        }
                    }
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                } finally {
                    fSetting = false;
                }
            }
        });
    }

    private JButton kindButton(String label, final String kind) {
        JButton button = new JButton(label);
        button.setName(label + "Button");
        button.addActionListener(e -> {
            setKind(fPane.getSelectionStart(), fPane.getSelectionEnd(), kind);
            edited();
        });
        return button;
    }

    /**
     * In this stub each paragraph is only code, text or output, told apart by the kind attribute
     * and shown by font and colour, while the live editor's text also holds rich content such as
     * headings, lists, equations and images.
     */
    private void setKind(int start, int end, String kind) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(KIND, kind);
        StyleConstants.setFontFamily(attributes, kind.equals(OpcUtils.CODE) ? "Monospaced" : "SansSerif");
        StyleConstants.setBackground(attributes, kind.equals(OpcUtils.CODE) ? new Color(0xF4F4F4) : Color.white);
        StyleConstants.setItalic(attributes, kind.equals(OpcUtils.TEXT));
        StyleConstants.setForeground(attributes, kind.equals(OUTPUT) ? new Color(0x2050A0) : Color.black);
        ((StyledDocument) fPane.getDocument()).setParagraphAttributes(start, Math.max(0, end - start), attributes, false);
        ((StyledDocument) fPane.getDocument()).setCharacterAttributes(start, Math.max(1, end - start), attributes, false);
    }

    /** The paragraphs of the pane, each {kind, text}. */
    public List<String[]> getParagraphs() {
        final List<String[]> paragraphs = new ArrayList<String[]>();
        onEventThread(new Runnable() {
            public void run() {
                StyledDocument doc = (StyledDocument) fPane.getDocument();
                Element root = doc.getDefaultRootElement();
                for (int i = 0; i < root.getElementCount(); i++) {
                    Element p = root.getElement(i);
                    if (isOutput(p)) {
                        continue;
                    }
                    try {
                        String text = doc.getText(p.getStartOffset(), p.getEndOffset() - p.getStartOffset()).replaceAll("\n$", "");
                        Object kind = p.getAttributes().getAttribute(KIND);
                        paragraphs.add(new String[] {kind == null ? OpcUtils.CODE : kind.toString(), text});
                    } catch (BadLocationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (paragraphs.size() == 1 && paragraphs.get(0)[1].isEmpty()) {
                    paragraphs.clear();
                }
            }
        });
        return paragraphs;
    }

    /** Replaces the pane's paragraphs, each {kind, text}. */
    public void setParagraphs(final List<String[]> paragraphs) {
        onEventThread(new Runnable() {
            public void run() {
                fSetting = true;
                try {
                    StyledDocument doc = (StyledDocument) fPane.getDocument();
                    doc.remove(0, doc.getLength());
                    for (int i = 0; i < paragraphs.size(); i++) {
                        int start = doc.getLength();
                        doc.insertString(start, paragraphs.get(i)[1] + (i < paragraphs.size() - 1 ? "\n" : ""), null);
                        setKind(start, start + paragraphs.get(i)[1].length(), paragraphs.get(i)[0]);
                    }
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                } finally {
                    fSetting = false;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setPackage(Map<String, Object> opcPackage) {
        fPackage = opcPackage;
        List<String[]> paragraphs = new ArrayList<String[]>();
        for (Map<String, Object> part : (Map<String, Object>[]) opcPackage.get("parts")) {
            if (OpcUtils.getDocumentPartUri().equals(part.get("name"))) {
                paragraphs = OpcUtils.paragraphs((String) part.get("content"));
            }
        }
        setParagraphs(paragraphs);
    }

    /** The document in the form asked for: mlx (the package), m, html, tex, pdf (XSL-FO) or xml (DocBook files). */
    @SuppressWarnings("unchecked")
    Object content(String type, Object[] arguments) {
        List<String[]> paragraphs = getParagraphs();
        switch (type) {
            case "mlx":
                OpcPackage document = OpcUtils.createPackage(paragraphs);
                if (fPackage == null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("parts", OpcPackage.getPartsAsMap(document));
                    map.put("relationships", OpcPackage.getRelationshipsAsMap(document));
                    return map;
                }
                List<OpcPart> parts = OpcPart.createWithMapArray((Map<String, Object>[]) fPackage.get("parts"));
                for (int i = 0; i < parts.size(); i++) {
                    if (parts.get(i).getPartName().equals(OpcUtils.getDocumentPartUri())) {
                        parts.set(i, document.getParts().get(0));
                    }
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("parts", OpcPackage.getPartsAsMap(new OpcPackage(new ArrayList<OpcPart>(parts),
                        OpcRelationship.createWithMapArray((Map<String, Object>[]) fPackage.get("relationships")))));
                map.put("relationships", fPackage.get("relationships"));
                return map;
            case "m":
                return LiveScriptFormats.toM(paragraphs);
            case "html":
                return LiveScriptFormats.toHtml(paragraphs, arguments.length > 0 ? String.valueOf(arguments[0]) : "");
            case "tex":
                return LiveScriptFormats.toLaTeX(paragraphs);
            case "pdf":
                return LiveScriptFormats.toXslFo(paragraphs);
            case "xml":
                Map<String, String> file = new HashMap<String, String>();
                file.put("fileName", arguments.length > 0 && arguments[0] instanceof String ? new File((String) arguments[0]).getName() : "document.xml");
                file.put("data", LiveScriptFormats.toDocBook(paragraphs));
                file.put("dataType", "text");
                return new HashMap[] {new HashMap<String, String>(file)};
            default:
                throw new IllegalArgumentException("No content of type " + type);
        }
    }

    static void onEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
