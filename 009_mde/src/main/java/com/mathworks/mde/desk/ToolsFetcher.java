/*
 * Collects the desktop toolstrip's app and plot tools into category lists and publishes them to
 * the web gallery over the message service. publishAppList and publishPlotList wrap getAppList and
 * getPlotList, which wait for ContributedToolsLoader to finish, then run buildAppsList or
 * buildPlotList and pass the result to a Handler. In MATLAB Online, entries are filtered by
 * licensed product names, cached in licenseNames on first use, and apps are also filtered by the
 * tag list that getAppsSupportedByMGG reads into appsSupportedByMGGList, so that method must run
 * before buildAppsList there. Icons go out either as base64 PNG data URIs or, for stock plot
 * icons, as "icons_plots_" names.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.array.web.PlotUtils;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;
import com.mathworks.mlwidgets.graphics.PlotInfo;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.xml.bind.DatatypeConverter;

public class ToolsFetcher {
    /**
     * Set once the user-apps tool set listener is attached, so repeated buildAppsList calls
     * register it only once; it is a plain static flag with no synchronization.
     */
    private static boolean isToolsetListenerAdded = false;
    /**
     * Tool tags allowed in the MATLAB Online apps gallery, filled by getAppsSupportedByMGG and
     * null until that method runs.
     */
    private static List<String> appsSupportedByMGGList;
    /**
     * Product names cached by getLicenseNames on its first call and returned unchanged by every
     * later call.
     */
    private static List<String> licenseNames;

    /**
     * Sends the full apps category list on /AppsGalleryChannel once loading is done; the same
     * channel later carries EventData updates from the listener that buildAppsList attaches.
     */
    public static void publishAppList() {
        getAppList(new Handler() {
            @Override
            public void handleToolList(List<CategoryData> list) {
                MessageServiceFactory.getMessageService().publish("/AppsGalleryChannel", list);
            }
        });
    }
    
    /**
     * Same flow as publishAppList, but for plots and on /PlotsGalleryChannel.
     */
    public static void publishPlotList() {
        getPlotList(new Handler() {
            @Override
            public void handleToolList(List<CategoryData> list) {
                MessageServiceFactory.getMessageService().publish("/PlotsGalleryChannel", list);
            }
        });
    }

    /**
     * Defers buildAppsList until ContributedToolsLoader reports it is done, because buildAppsList
     * needs the loaded tools to reach the user-apps tool set.
     */
    public static void getAppList(final Handler handler) {
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            @Override
            public void loadingDone(ContributedTools cTools) {
                handler.handleToolList(buildAppsList(cTools));
            }
        });
    }

    /**
     * Waits for loading the same way but ignores the loaded tools, since buildPlotList reads the
     * toolstrip registry directly.
     */
    public static void getPlotList(final Handler handler) {
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            @Override
            public void loadingDone(ContributedTools cTools) {
                handler.handleToolList(buildPlotList());
            }
        });
    }

    /**
     * One gallery entry; getAppData and buildPlotList create it with the no-argument constructor
     * and then set its fields directly.
     */
    public static class ToolData{
        private String tag;
        private String text;
        private String description;
        private String code;
        private String smallIcon;
        private String largeIcon;


        public ToolData() {
        }

        /**
         * Leaves out both icons, which can be long data URIs.
         */
        @Override
        public String toString() {
            return  "      id              : " + tag + "\n"+
                    "    label           : " + text + "\n"+
                    "    description     : " + description + "\n"+
                    "    code            : " + code + "\n";
        }

        public ToolData(String tag, String text, String description, String code, String smallIcon, String largeIcon) {
            this.tag = tag;
            this.text = text;
            this.description = description;
            this.code = code;
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
        }

        public String getTag() {
            return tag;
        }

        public String getText() {
            return text;
        }

        public String getDescription() {
            return description;
        }

        public String getCode() {
            return code;
        }

        public String getSmallIcon() {
            return smallIcon;
        }

        public String getLargeIcon() {
            return largeIcon;
        }
    }

    /**
     * Copies the tool's name, label, description and code. Icons are filled only when the tool's
     * icon is an IconSet, whose smallest and largest icons are each encoded as a data URI;
     * otherwise both icon fields stay null and a message is logged.
     */
    public static ToolData getAppData(TSToolSetContents.Tool tool) {
        ToolData toolsData = new ToolData();
        toolsData.tag = tool.getName();
        toolsData.text = tool.getLabel();
        toolsData.description = tool.getDescription();
        toolsData.code = tool.getCode();

        Icon icon = tool.getIcon();

        if (icon instanceof IconSet) {

            toolsData.smallIcon = getBase64Encoding(((IconSet) icon).getSmallestIcon());
            toolsData.largeIcon = getBase64Encoding(((IconSet) icon).getLargestIcon());

        } else {
            Log.log("Expecting the app to have been provided with two icons.");

        }
        return toolsData;
    }

    /**
     * A named group of gallery entries; the build methods write its public fields directly.
     */
    public static class CategoryData {
        public String tag;
        public String title;
        public List<ToolData> items;

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("id    : " + tag + "\n"+
                     "label : " + title + "[\n");

            for (ToolData e : items) {
                s.append(e.toString());
                s.append('\n');
            }
            return s.toString();
        }

        public CategoryData() {
        }

        public CategoryData(String tag, String title, List<ToolData> items) {
            this.tag = tag;
            this.title = title;
            this.items = items;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ToolData> getItems() {
            return items;
        }

        public void setItems(List<ToolData> items) {
            this.items = items;
        }
    }

    /**
     * Payload for incremental apps gallery updates: "actionAdded" carries a CategoryData holding
     * the new app, and "actionRemoved" carries only the app name.
     */
    public static class EventData {
        private CategoryData categoryData;
        private String action;

        private String appName;

        public EventData() {
        }

        public EventData(CategoryData data, String action) {
            this.categoryData = data;
            this.action = action;
        }

        public EventData(String appName, String action) {
            this.appName = appName;
            this.action = action;
        }

        public void setCategoryData(CategoryData data) {
            this.categoryData = data;
        }

        public CategoryData getCategoryData() {
            return this.categoryData;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }

    /**
     * Receives the finished category list from getAppList or getPlotList.
     */
    public interface Handler {
        void handleToolList(List<CategoryData> list);
    }

    /**
     * Runs in the worker-starting phase named by the annotation and collects the text of each
     * child element of resources/AppsSupportedByMGG.xml. The list is reset to empty before
     * reading, so after an IOException it stays empty and only user_apps_toolset apps pass the
     * Online filter.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void getAppsSupportedByMGG() {
        SimpleElement contents = null;
        appsSupportedByMGGList = new ArrayList<>();
        try {
            contents = SimpleDOMUtils.read(ToolsFetcher.class.getResource("resources/AppsSupportedByMGG.xml"));
            for(int i=0; i<contents.getChildElements().getLength(); i++) {
                SimpleElement actualContent = (SimpleElement) contents.getChildElements().get(i);
                appsSupportedByMGGList.add(actualContent.getText());
            }
        } catch (IOException e) {
            Log.logException(e);
        }
    }

    private static UserManager getUserManager() {
        return ClientServiceRegistryFactory.getClientServiceRegistryFacade().getUserManager();
    }

    /**
     * On the first call, takes the user's entitled product IDs from the user manager and converts
     * them to product names with getLicenseInfo; later calls skip the lookup.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.USER_LOGGED_IN)
    private static List<String> getLicenseNames() {
        if (licenseNames == null) {
            UserManager userManager = getUserManager();
            licenseNames = ToolsFetcher.getLicenseInfo(userManager.getEntitledProducts().getEntitledProducts(),
                    ProductInfoUtils.getAllProductsInfo());
        }
        return licenseNames;
    }

    /**
     * Walks the children of the "apps" tool in apps_toolset; each child is a category and its own
     * children are the apps.
     */
    private static List<CategoryData> buildAppsList(ContributedTools cTools) {
        List<String> licensedApps = getLicenseNames();
        List<CategoryData> appList = null;
        TSRegistry toolSetRegistry = MLDesktop.getInstance().getToolstripRegistry();
        TSToolSetContents toolsSetContents = toolSetRegistry.getToolSetContents("apps_toolset");
        TSToolSetContents.Tool rootTool = toolsSetContents.getTool("apps");
        appList = new ArrayList<>();
        // The cast through raw List turns the untyped children list into a typed one without
        // checking the element types.
        for (TSToolSetContents.Tool catTool : (List<TSToolSetContents.Tool>) (List) rootTool.getChildren()) {
            List<TSToolSetContents.Tool> apps = (List<TSToolSetContents.Tool>) (List) catTool.getChildren();
            // Categories with no children are skipped; a category is added before it is filled and
            // removed again if filtering leaves it empty, so the output has no empty categories.
            if (apps.size() > 0) {
                CategoryData catData = new CategoryData();
                appList.add(catData);
                catData.tag = catTool.getName();
                catData.title = catTool.getLabel();
                catData.items = new ArrayList<>();
                for (TSToolSetContents.Tool appTool : apps) {
                    ToolData toolData = getAppData(appTool);
                    String productName = geProductName(toolSetRegistry, appTool);
                    if(!Util.isMATLABOnline()) {
                        catData.items.add(toolData);
                    }
                    else {
                        // Because && binds tighter than ||, an app is kept when it is both
                        // licensed and listed as supported, or whenever it comes from
                        // user_apps_toolset, whatever its license.
                        if (licensedApps.contains(productName) && appsSupportedByMGGList.contains(toolData.tag) || (appTool.getToolSetName().equals("user_apps_toolset"))) {
                            catData.items.add(toolData);
                        }
                    }
                }
                if (catData.items.isEmpty()) {
                    appList.remove(catData);
                }
            }
        }
        // The listener forwards later changes to the user-apps tool set as EventData on the apps
        // channel, so the gallery can update without a full rebuild.
        if (!isToolsetListenerAdded) {
            cTools.getUserAppsToolSet().addListener(new TSToolSet.Listener() {
                @Override
                public void actionRemoved(TSToolSet tsToolSet, String appName) {
                EventData eventData = new EventData(appName, "actionRemoved");
                MessageServiceFactory.getMessageService().publish("/AppsGalleryChannel", eventData);
                }

                @Override
                public void actionAdded(TSToolSet set, String s) {
                    // The new app is published alone under the fixed "my_apps" category.
                    ToolData toolData = getAppData(set.getContents().getTool(s));
                    List<ToolData> list = new ArrayList<>();
                    list.add(toolData);
                    CategoryData categoryData = new CategoryData();
                    categoryData.setTag("my_apps");
                    categoryData.setTitle("My Apps");
                    categoryData.setItems(list);
                    EventData eventData = new EventData(categoryData, "actionAdded");
                    MessageServiceFactory.getMessageService().publish("/AppsGalleryChannel", eventData);
                }
            });
            isToolsetListenerAdded = true;
        }
        return appList;
    }

    /**
     * Builds plotList to be published to MGG
     *
     * @return List of CategoryData
     */
    public static List<CategoryData> buildPlotList() {
        // Builds the plot categories the same way as the apps, and also builds a PlotInfo array
        // for each kept category, which goes to PlotUtils.
        List<String> licensedApps = getLicenseNames();
        TSRegistry toolSetRegistry = MLDesktop.getInstance().getToolstripRegistry();
        TSToolSetContents toolsSetContents = toolSetRegistry.getToolSetContents("plot_toolset");
        TSToolSetContents.Tool rootTool = toolsSetContents.getTool("plots");
        PlotActionHandler plotActionHandler = new PlotActionHandler(toolsSetContents);
        Map<String, PlotInfo> plotInfoMap = plotActionHandler.getPlotInfoMap();
        Map<String, PlotInfo[]> plotInfo_Map = new LinkedHashMap<String, PlotInfo[]>();
        List<CategoryData> plotList = new ArrayList<>();
        for (TSToolSetContents.Tool catTool : (List<TSToolSetContents.Tool>) (List) rootTool.getChildren()) {
            List<TSToolSetContents.Tool> plots = (List<TSToolSetContents.Tool>) (List) catTool.getChildren();
            if (plots.size() > 0) {
                // plotIndex advances for every plot, including filtered ones, so array slots stay
                // aligned with the category's children. For example, with three plots where the
                // second is unlicensed, the array holds info, null, info while items holds two
                // entries.
                int plotIndex=0;
                CategoryData catData = new CategoryData();
                plotList.add(catData);
                // For example, the label "Line Plots" gives the tag "plots_LinePlots" and the
                // title "LINE PLOTS".
                catData.tag = "plots_" + getCamelCase(catTool.getLabel());
                catData.title = ToolsFetcher.getFormattedTitle(catTool.getLabel());
                catData.items = new ArrayList<>();
                PlotInfo[] plotInfoArray = new PlotInfo[plots.size()];
                for (TSToolSetContents.Tool plotTool : plots) {
                    ToolData plotData = new ToolData();
                    plotData.tag = getPlotFormattedTag(plotTool.getName());
                    plotData.text = plotTool.getLabel();
                    plotData.description = plotTool.getDescription();
                    plotData.code = plotTool.getCode();
                    Icon icon = plotTool.getIcon();
                    if (icon instanceof IconSet) {
                        // Both icon paths come from the icons' toString values, read as file
                        // system paths.
                        Path path = Paths.get(((IconSet) icon).getSmallestIcon().toString());
                        Path path2 = Paths.get(((IconSet) icon).getLargestIcon().toString());
                        String matlabRoot = Paths.get(Matlab.matlabRoot(),"toolbox","matlab","icons","plots").toString();
                        // Only the large icon's path is checked for the toolbox/matlab/icons/plots
                        // folder; when it matches, both icons are sent as names without the
                        // extension, so "area_24.png" becomes "icons_plots_area_24".
                        if(path2.toString().contains(matlabRoot)) {
                            String smallFileName = path.getFileName().toString();
                            String largeFileName = path2.getFileName().toString();
                            smallFileName = smallFileName.substring(0, smallFileName.lastIndexOf("."));
                            largeFileName = largeFileName.substring(0, largeFileName.lastIndexOf("."));
                            String filePath = "icons_plots_";
                            plotData.smallIcon = filePath + smallFileName;
                            plotData.largeIcon = filePath + largeFileName;
                        }
                        else {
                            plotData.smallIcon = getBase64Encoding(((IconSet) icon).getSmallestIcon());
                            plotData.largeIcon = getBase64Encoding(((IconSet) icon).getLargestIcon());
                        }
                    } else {
                        Log.log("Expecting the plot to have been provided with two icons.");
                    }
                    String productName = geProductName(toolSetRegistry, plotTool);
                    if (!Util.isMATLABOnline()) {
                        catData.items.add(plotData);
                        plotInfoArray[plotIndex] = plotInfoMap.get(plotTool.getName());
                    } else if (licensedApps.contains(productName)) {
                        catData.items.add(plotData);
                        plotInfoArray[plotIndex] = plotInfoMap.get(plotTool.getName());
                    }
                    plotIndex++;
                }
                if (catData.items.isEmpty()) {
                    plotList.remove(catData);
                    continue;
                }
                else{
                    // Keyed by the raw category label; LinkedHashMap keeps the categories in
                    // toolstrip order.
                    plotInfo_Map.put(catTool.getLabel(),plotInfoArray);
                }
            }
        }
        // The map is stored first, then the MATLAB-side listener class is instantiated once MATLAB
        // is ready; a failure there is only logged.
        PlotUtils.setPlotsMap(plotInfo_Map);
        Matlab.whenMatlabReady(new Runnable() {
            @Override
            public void run() {
                try {
                    Matlab.mtFeval("internal.matlab.plotstab.PlotsTabListeners" +
                            ".getInstance",null,0);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        });
        return plotList;
    }

    /**
     * Get list of licensed products
     * @return List of product.names
     */
    private static List<String> getLicenseInfo(String[] entitledProducts, Product[] allProducts) {
        List<String> productNames = new ArrayList<>();
        Product currentProduct;
        ProductIdentifier productIdentifier;

        // A null entitlement array counts every installed product as licensed; entitled IDs with
        // no known ProductIdentifier are dropped.
        if (entitledProducts == null) {
            for (Product prod : allProducts) {
                currentProduct = prod;
                productNames.add(currentProduct.getName());
            }
        } else {
            for (String prod : Arrays.asList(entitledProducts)) {
                productIdentifier = ProductIdentifier.get(prod);
                if (productIdentifier != null)
                    productNames.add(productIdentifier.getName());
            }
        }
        return productNames;
    }

    /**
     * Formatted/Upper-cased title for category.
     */
    private static String getFormattedTitle(String title) {
        // A fixed English locale keeps the result independent of the default locale, which could
        // otherwise map letters such as 'i' differently.
        return title.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Formatted ID for Plot.
     *
     * @param name plot internal name label
     * @return formatted plot ID as 'a.b.c' to 'plots_a_b_c'
     */
    private static String getPlotFormattedTag(String name) {
        // Camel-cases first and then replaces dots, so "a.b c" becomes "a.bC" and then
        // "plots_a_bC".
        String camelCase = getCamelCase(name).replace('.', '_');
        return "plots_" + camelCase;
    }

    /**
     * Convert a string to Camel case.
     *
     * @param camelCase string to be converted
     * @return camel case version of the string
     */
    public static String getCamelCase(String camelCase) {
        // Compacts the array in place: each whitespace character is dropped, later characters
        // shift left by the number dropped so far (blanks), and the character after each
        // whitespace is uppercased. For example, "line plots" becomes "linePlots"; the first
        // character is never changed.
        char[] makeCamel = camelCase.toCharArray();
        int blanks = 0;
        for (int i = 0; i < makeCamel.length; i++) {
            if (Character.isWhitespace(makeCamel[i])) {
                if (i + 1 < makeCamel.length) {
                    makeCamel[i + 1] = Character.toUpperCase(makeCamel[i + 1]);
                }
                blanks++;
            } else {
                makeCamel[i - blanks] = makeCamel[i];
            }
        }
        // Trims the tail that is left over after the shift, one position for each removed
        // whitespace character.
        return new String(makeCamel, 0, makeCamel.length - blanks);
    }

    /**
     * The product name comes from the tool set that owns the tool, not from the tool itself.
     */
    private static String geProductName(TSRegistry toolRegistry, TSToolSetContents.Tool tool) {
        TSToolSet set =toolRegistry.getToolSet(tool.getToolSetName());
        return set.getProductName();
    }

    /**
     * Encodes an icon as a base64 PNG data URI.
     *
     * @param icon icon which will be converted.
     * @return data URI holding the PNG image.
     */
    private static String getBase64Encoding(Icon icon) {
        // Renders the icon, encodes it as PNG and then as Base64, and adds the prefix that makes
        // it a data URI.
        return "data:image/png;base64," + DatatypeConverter.printBase64Binary(getBytesFrom(getImage(icon)));
    }

    /**
     * Get image from icon.
     */
    private static BufferedImage getImage(Icon icon) {
        // Width and height are raised to at least 1, because BufferedImage throws on zero or
        // negative sizes; the ARGB type keeps unpainted pixels transparent.
        BufferedImage image = new BufferedImage(Math.max(1,icon.getIconWidth()),Math.max(1,icon.getIconHeight()),BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        // A new JPanel serves as the component argument that paintIcon requires.
        icon.paintIcon(new JPanel(),g,0,0);
        g.dispose();
        return image;
    }

    /**
     * Get bytes array from an image.
     *
     * @param img icon/image which will be converted to bytes array.
     * @return byte array
     */
    private static byte[] getBytesFrom(BufferedImage img) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // If writing fails, the exception is logged and the bytes written so far are returned,
            // possibly none, which gives a data URI with an empty payload.
            ImageIO.write(img, "png", byteArrayOutputStream);
        } catch (IOException e) {
            Log.logException(e);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
