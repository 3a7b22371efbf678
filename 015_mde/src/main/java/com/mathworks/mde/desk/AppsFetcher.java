/*
 * Builds a list of app categories from the toolstrip registry's "apps_toolset" and hands it to a
 * caller-supplied Handler once ContributedToolsLoader reports that loading is done. getAppList
 * starts the load, and its callback calls buildAppList, which walks the "apps" root tool's
 * children as categories and their children as apps, filling CategoryData and AppData. Each icon
 * is painted into an ARGB image, written as PNG and wrapped as a base64 data URI. Toolbox names
 * come from the ToolBoxInfo of the tool set that owns each app, resolved through
 * ProductIdentifier. publishAppList sends the result on "/AppsGalleryChannel" of the message
 * service, and dumpAppList prints it to standard output.
 */
package com.mathworks.mde.desk;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.IconSet;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.xml.bind.DatatypeConverter;

/** 
 * This class traverses apps gallery toolset get list of all categories and supporting apps files.
 * Additionally also fetches icons in base 64 encoded string for displaying apps in gallery
 */
public class AppsFetcher {

    /**
     * Asynchronously retrieve and publish list of categories and apps
     */
    public static void publishAppList () {
        // The handler runs inside the loader callback, so publishing happens only after
        // contributed tools are loaded; the category list itself is the message payload.
        getAppList(new Handler() {
            @Override
            public void handleAppList (List<CategoryData> categories) {
                MessageServiceFactory.getMessageService().publish("/AppsGalleryChannel", categories);
            }
        });
    }
    
    /**
     * DEBUG method to log list of categories and apps
     */
    public static void dumpAppList () {
       getAppList(new Handler() {
            @Override
            public void handleAppList (List<CategoryData> categories) {
                // Each category's toString already appends all of its apps, so one print per
                // category shows the whole tree, and print is enough because every block ends in
                // newlines.
                for (CategoryData categoryData : categories) {
                    System.out.print(categoryData);
                }
            }
        });
    }

    /**
     * Struct like data object for transferring tool data
     */
    public static class AppData {
        /**
         * Filled by buildAppList. smallIcon and largeIcon stay null when the tool's icon is not an
         * IconSet, and the three toolbox fields stay null when no toolbox info or product
         * identifier is found.
         */
        public String id;
        public String label;
        public String description;
        public String code;
        public String smallIcon;
        public String largeIcon;
        public String toolboxName;
        public String toolboxFlexName;
        public String toolboxBaseCode;

        @Override
        public String toString() {
            // Leaves out smallIcon, largeIcon and toolboxBaseCode, so debug output does not
            // include the long base64 strings.
            return "    id              : " + id + "\n" +
                    "    label           : " + label + "\n" +
                    "    description     : " + description + "\n" +
                    "    code            : " + code + "\n" + 
                    "    toolboxName     : " + toolboxName + "\n" +
                    "    toolboxFlexName : " + toolboxFlexName + "\n";
        }
    }

    /**
     * Struct like data object for transferring category data
     */
    public static class CategoryData {
        public String id;
        public String label;
        /**
         * When built by buildAppList this is never empty, because categories without child tools
         * are skipped; toString expects it to be non-null.
         */
        public List<AppData> apps;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("id    : " + id + "\n" +
                "label : " + label +
                    "[\n");

            // Each app block ends with the newline from AppData.toString plus this one, which
            // leaves a blank line between apps.
            for (AppData appData : apps) {
                sb.append(appData.toString());
                sb.append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * Interface for receiving apps list
     */
    public interface Handler {
        void handleAppList (List<CategoryData> categories);
    }

    /**
     * This method loads all the toolstrip toolboxes and asynchronously invoke handler when
     * everything is done
     */
    public static void getAppList (final Handler handler){
        // The registry is read only in loadingDone, after loading finishes, because getToolBoxInfo
        // looks for ContributedTools.ToolBoxToolSet entries; the ContributedTools argument is
        // ignored and the registry is read again.
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            public void loadingDone (ContributedTools contributedTools) {
                handler.handleAppList(buildAppList());
            }
        });
     }

    private static List<CategoryData> buildAppList () {
        TSRegistry toolstripRegistry = MLDesktop.getInstance().getToolstripRegistry();

        // Expects the registry to hold "apps_toolset" with a root tool named "apps". Exactly two
        // levels are read: root children are categories, and their children are apps.
        TSToolSetContents appsToolset = toolstripRegistry.getToolSetContents("apps_toolset");
        TSToolSetContents.Tool rootTool = appsToolset.getTool("apps");
        List<CategoryData> categories = new ArrayList<CategoryData>();
        for (TSToolSetContents.Tool categoryTool : rootTool.getChildren()) {
            List<TSToolSetContents.Tool> appTools = categoryTool.getChildren();
            // Categories with no apps are dropped, so every returned category has at least one
            // app. The order of categories and apps follows the registry's child order.
            if (appTools.size() <= 0 )
                continue;
            CategoryData category = new CategoryData();
            categories.add(category);
            category.id = categoryTool.getName();
            category.label = categoryTool.getLabel();
            category.apps = new ArrayList<AppData>();
            for (TSToolSetContents.Tool appTool : appTools) {
                AppData appData = new AppData();
                category.apps.add(appData);
                appData.id = appTool.getName();
                appData.label = appTool.getLabel();
                appData.description = appTool.getDescription();
                appData.code = appTool.getCode();
                Icon icon = appTool.getIcon();
                // Only IconSet icons are encoded, at both their smallest and largest size; any
                // other icon type leaves both fields null.
                if (icon instanceof IconSet) {
                    appData.smallIcon = getBase64Encoding(((IconSet) icon).getSmallestIcon());
                    appData.largeIcon = getBase64Encoding(((IconSet) icon).getLargestIcon());
                }
                final ContributedTools.ToolBoxInfo toolBoxInfo = getToolBoxInfo(toolstripRegistry, appTool);
                if (toolBoxInfo != null) {
                    // The product is looked up by the toolbox info's fName; an unknown product
                    // leaves the toolbox fields null.
                    ProductIdentifier productIdentifier = ProductIdentifier.get(toolBoxInfo.fName);
                    if (productIdentifier != null ) {
                        appData.toolboxName = productIdentifier.getName();
                        appData.toolboxFlexName = productIdentifier.getFlexName();
                        appData.toolboxBaseCode = productIdentifier.getBaseCode();
                    }
                }
            }
        }
        return categories;
    }

    private static ContributedTools.ToolBoxInfo getToolBoxInfo (TSRegistry toolstripRegistry, TSToolSetContents.Tool appTool) {
        // Finds the tool set that contributed the tool by its name. Tool sets that are not
        // ToolBoxToolSet give null.
        TSToolSet toolSet = toolstripRegistry.getToolSet(appTool.getToolSetName());
        if (toolSet instanceof ContributedTools.ToolBoxToolSet) {
            return ((ContributedTools.ToolBoxToolSet) toolSet).fInfo;
        }
        return null;
    }

    private static String getBase64Encoding(final Icon icon) {
        // Produces a data URI, "data:image/png;base64," followed by the PNG bytes, which can be
        // used directly as an image source. If writing fails, whatever bytes were written,
        // possibly none, are encoded.
        return "data:image/png;base64," + DatatypeConverter.printBase64Binary(getBytesFrom(getImage(icon)));
    }

    private static BufferedImage getImage(final Icon icon) {
        // Sizes are clamped to at least 1 because BufferedImage rejects zero or negative
        // dimensions; an icon that reports 0x0 yields a 1x1 image.
        int width = Math.max(1, icon.getIconWidth());
        int height = Math.max(1, icon.getIconHeight());
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = bufferedImage.createGraphics();
        // A throwaway JPanel fills the component argument that paintIcon requires. The graphics
        // context is released right after painting.
        icon.paintIcon(new JPanel(), graphics, 0, 0);
        graphics.dispose();
        return bufferedImage;
    }
    
    private static byte[] getBytesFrom(final BufferedImage icon) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // An IOException is logged instead of thrown, so the caller always receives an array.
            ImageIO.write(icon, "png", baos);
        } catch (IOException e) {
            Log.logException(e);
        }
        return baos.toByteArray();
    }

}
