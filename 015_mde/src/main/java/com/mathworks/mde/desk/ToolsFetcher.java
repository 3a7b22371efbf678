/*
 * Builds gallery listings of apps and plots from the desktop toolstrip registry and hands them to
 * a caller's Handler or, through the publish methods, to a message-service channel. Each request
 * first waits for ContributedToolsLoader to finish loading, then walks a fixed toolset tree of
 * categories and their tools, turning each tool into a ToolData with base64 PNG icons and grouping
 * the entries in CategoryData lists. Entries are filtered against the licensed product names from
 * getLicenseInfo, and categories left empty are dropped. Building the plot list also gives
 * PlotUtils a per-family PlotInfo map and asks MATLAB, once ready, to set up the plots tab
 * listeners.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.environment.context.Util;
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
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
	 * Publishes the apps gallery to "/AppsGalleryChannel" once loading is done; a null licenseData
	 * counts every installed product as licensed.
	 */
	public static void publishAppList(String licenseData) {
		getAppList(new Handler() {

			public void handleToolList(List<CategoryData> map) {
				MessageServiceFactory.getMessageService().publish(
						"/AppsGalleryChannel", map);
			}
		}, licenseData);
	}

	/**
	 * Publishes the plots gallery to "/PlotsGalleryChannel"; it also carries the PlotUtils and
	 * MATLAB side effects of buildPlotList.
	 */
	public static void publishPlotList(String licenseData) {
		getPlotList(new Handler() {

			public void handleToolList(List<CategoryData> map) {
				MessageServiceFactory.getMessageService().publish(
						"/PlotsGalleryChannel", map);
			}
		}, licenseData);
	}

	/**
	 * The list is built inside the loader callback, so the handler runs only when loading
	 * completes, possibly after this method has returned.
	 */
	public static void getAppList(final Handler handler, final String licenseData) {
		ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {

			public void loadingDone(ContributedTools tools) {
				handler.handleToolList(buildAppsList(licenseData));
			}
		});
	}

	/**
	 * Builds the plot list in the same deferred way as getAppList.
	 */
	public static void getPlotList(final Handler handler, final String licenseData) {
		ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {

			public void loadingDone(ContributedTools tools) {
				handler.handleToolList(buildPlotList(licenseData));
			}
		});
	}

	/**
	 * Receives the finished category list; the publish methods forward it unchanged to a channel.
	 */
	public static interface Handler {
		void handleToolList(List<CategoryData> map);
	}

	/**
	 * One gallery entry; the build methods fill its fields directly after the no-arg constructor,
	 * so anything not set stays null, for example both icons when the tool's icon is not an
	 * IconSet.
	 */
	public static class ToolData{

		private String tag;

	    private String text;

	    private String description;

	    private String code;
	    
	    private String smallIcon;
	    
	    private String largeIcon;
	    
	    public ToolData(){
	    	
	    }
	    
	    /**
	     * The two icon fields are left out of this text.
	     */
	    @Override
	    public String toString(){
	    	final StringBuilder builder = new StringBuilder();
	        builder.append( "      id              : " + tag + "\n" )
	               .append( "    label           : " + text + "\n" )
	               .append( "    description     : " + description + "\n" )
	               .append( "    code            : " + code + "\n" );

	        return builder.toString();
	    }

	    
		public ToolData(String tag, String text, String description,
				String code, String smallIcon, String largeIcon) {
			super();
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
	 * A titled group of entries; the build methods assign the public fields directly while walking
	 * the toolset tree.
	 */
	public static class CategoryData {
		
		public String tag;
		public String title;
		public List<ToolData> items;
		
		public CategoryData(){
	    	
	    }
		
		@Override
	    public String toString(){
	        final StringBuilder builder = new StringBuilder();
	        builder.append( "id    : " + tag + "\n" )
	               .append( "label : " + title + "[\n" );
	        for ( ToolData item : items ) {
	            builder.append( item.toString() );
	            builder.append( '\n' );
	        }
	        return builder.toString();
	    }
		
		public CategoryData(String tag, String title, List<ToolData> items) {
			super();
			this.tag = tag;
			this.title = title;
			this.items = items;
		}
		
		public String getTag() {
			return tag;
		}

		public String getTitle() {
			return title;
		}

		public List<ToolData> getItems() {
			return items;
		}
	}
	
	/**
	 * Walks category tools under the "apps" tool of "apps_toolset" and keeps every app on the
	 * desktop, but in MATLAB Online only apps that pass the license and supported-app checks or
	 * that come from user apps.
	 */
	private static List<CategoryData> buildAppsList(String licenseData) {
		final Product[] availableProducts = ProductInfoUtils
				.getAllProductsInfo();
		final List<String> licenseInfo = getLicenseInfo(licenseData, availableProducts);
		final TSRegistry toolstripRegistry = MLDesktop.getInstance().getToolstripRegistry();
		final List<CategoryData> result = new ArrayList<CategoryData>();
		
		// Tags of apps allowed in MATLAB Online, one per child element of a bundled XML resource;
		// if reading fails the list stays empty, and in MATLAB Online only user apps then pass.
		List<String> appsSupportedByMGG = new ArrayList<String>();
		try {
			final SimpleElement doc = SimpleDOMUtils.read(ToolsFetcher.class
					.getResource("resources/AppsSupportedByMGG.xml"));
			for (int ii = 0; ii < doc.getChildElements().getLength(); ii++) {
				appsSupportedByMGG.add(((SimpleElement) doc.getChildElements()
						.get(ii)).getText());
			}
		} catch (IOException err) {
			Log.logException(err);
		}

		// get root tool from factory
		final TSToolSetContents appsToolSet = toolstripRegistry
				.getToolSetContents("apps_toolset");
		final TSToolSetContents.Tool appsTool = appsToolSet.getTool("apps");

		// get categories
		for (TSToolSetContents.Tool category : appsTool.getChildren()) {
			final List<TSToolSetContents.Tool> appTools = category.getChildren();
			// A category is added to the result before its items are filtered and removed again at
			// the end if nothing survived.
			if (appTools.size() > 0) {
				// create category data
				CategoryData catData = new CategoryData();
				result.add(catData);
				catData.tag = category.getName();
				catData.title = category.getLabel();
				catData.items = new ArrayList<ToolData>();

				for (TSToolSetContents.Tool appTool : appTools) {
					ToolData toolData = new ToolData();
					toolData.tag = appTool.getName();
					toolData.text = appTool.getLabel();
					toolData.description = appTool.getDescription();
					toolData.code = appTool.getCode();

					// icons
					final Icon icon = appTool.getIcon();
					if (icon instanceof IconSet) {
						toolData.smallIcon = getBase64Encoding(((IconSet) icon).getSmallestIcon());
						toolData.largeIcon = getBase64Encoding(((IconSet) icon).getLargestIcon());
					}

					// license
					String pn = geProductName(toolstripRegistry, appTool);

					// evaluate gallery entry
					if (Util.isMATLABOnline()) {
						// && binds tighter than ||, so an entry is kept when it is both licensed
						// and supported, or when it comes from "user_apps_toolset" whatever its
						// license.
						if (licenseInfo.contains(pn)
								&& appsSupportedByMGG.contains(toolData.tag)
								|| appTool.getToolSetName().equals(
										"user_apps_toolset")) {
							catData.items.add(toolData);
						}
					} else {
						catData.items.add(toolData);
					}
				}

				if (catData.items.isEmpty()) {
					result.remove(catData);
				}
			}

		}

		return result;
	}

	/**
	 * Walks plot families under the "plots" tool of "plot_toolset" and keeps only licensed plots,
	 * recording each kept plot's PlotInfo per family for PlotUtils.
	 */
	public static List<CategoryData> buildPlotList(String licenseData) {

		final Product[] availableProducts = ProductInfoUtils
				.getAllProductsInfo();
		final List<String> licenseInfo = getLicenseInfo(licenseData, availableProducts);
		final TSRegistry toolstripRegistry = MLDesktop.getInstance()
				.getToolstripRegistry();
		final TSToolSetContents plotToolSet = toolstripRegistry
				.getToolSetContents("plot_toolset");
		final TSToolSetContents.Tool plotsTool = plotToolSet.getTool("plots");
		PlotActionHandler plotActionHandler = new PlotActionHandler(
				plotToolSet);
		Map<String, PlotInfo> plotCommandMap = plotActionHandler
				.getPlotInfoMap();
		Map<String, PlotInfo[]> plotsMap = new LinkedHashMap<String, PlotInfo[]>();

		final List<CategoryData> result = new ArrayList<CategoryData>();
		// get plots families
		for (TSToolSetContents.Tool family : plotsTool.getChildren()) {
			final List<TSToolSetContents.Tool> plotGroupTools = family
					.getChildren();

			if (plotGroupTools.size() > 0) {
				// index counts every tool in the family, licensed or not, so plotsInfo keeps the
				// children's positions and unlicensed slots stay null; a family of three with the
				// middle one unlicensed gives [info0, null, info2].
				int index = 0;
				// create group data
				CategoryData groupData = new CategoryData();
				result.add(groupData);
				// A family labelled "Line Plots" gets tag "plots_LinePlots" and title "LINE
				// PLOTS".
				groupData.tag = "plots_" + getCamelCase(family.getLabel());
				groupData.title = getFormattedTitle(family.getLabel());
				groupData.items = new ArrayList<ToolData>();
				PlotInfo[] plotsInfo = new PlotInfo[plotGroupTools.size()];

				// get plots within family
				for (TSToolSetContents.Tool plotTool : plotGroupTools) {
					ToolData toolData = new ToolData();
					toolData.tag = getPlotFormattedTag(plotTool.getName());
					toolData.text = plotTool.getLabel();
					toolData.description = plotTool.getDescription();
					toolData.code = plotTool.getCode();
					// icons
					final Icon icon = plotTool.getIcon();
					if (icon instanceof IconSet) {
						toolData.smallIcon = getBase64Encoding(((IconSet) icon).getSmallestIcon());
						toolData.largeIcon = getBase64Encoding(((IconSet) icon).getLargestIcon());
					}
					// license
					String pn = geProductName(toolstripRegistry, plotTool);
					if (licenseInfo.contains(pn)) {
						groupData.items.add(toolData);
						plotsInfo[index] = plotCommandMap.get(plotTool.getName());
					}
					index++;
				}
				if (groupData.items.isEmpty()) {
					result.remove(groupData);
				}else{
				    // Keyed by family label; LinkedHashMap keeps families in toolstrip order.
				    plotsMap.put(family.getLabel(),plotsInfo);
				}
			}
		}
		
		PlotUtils.setPlotsMap(plotsMap);
		// The plots tab listener setup is deferred until MATLAB is ready, and any failure is only
		// logged.
		Matlab.whenMatlabReady(new Runnable() {
			public void run() {
				try {
					Matlab.mtFeval(
							"internal.matlab.plotstab.PlotsTabListeners.getInstance", null, 0);
				} catch (Exception e) {
					Log.logException(e);
				}
			}
		});

		return result;
	}
	
	/**
	 * A null licenseData returns the names of all available products; otherwise it maps each
	 * comma-separated product identifier to its product name and drops identifiers that
	 * ProductIdentifier.get does not resolve.
	 */
	private static List<String> getLicenseInfo(String licenseData, Product[] availableProducts) {
		final List<String> licenseInfo = new ArrayList<String>();
		if (licenseData == null){
			for (Product productData : availableProducts) {
				licenseInfo.add(productData.getName());
			}
		}
		else{
			// Spaces around commas are absorbed, so "a , b,c" splits into "a", "b" and "c".
			String[] licensedProductsId = licenseData.split("\\s*,\\s*");
		    for (String pI : Arrays.asList(licensedProductsId)){
		    	final ProductIdentifier productIdentifier = ProductIdentifier.get(pI);
		    	if (productIdentifier != null){
		    		licenseInfo.add(productIdentifier.getName());
		    	}
		    }
		}
		return licenseInfo;
	}
	
	private static String getFormattedTitle(String title){
		return title.toUpperCase(Locale.ENGLISH);
	}
	
	/**
	 * Camel-cases the name, then turns dots into underscores: "a.b c" becomes "a.bC" and then
	 * "plots_a_bC".
	 */
	private static String getPlotFormattedTag(String tag){
		final String camelCaseTag = getCamelCase(tag);
		final String denotTag = camelCaseTag.replace('.', '_');
		return "plots_"+ denotTag;
	}
	
	/**
	 * Removes whitespace in place and upper-cases the character after each whitespace; size counts
	 * removed characters and is the shift left for later ones, so "line plots" becomes "linePlots"
	 * and the first character keeps its case.
	 */
	public static String getCamelCase(String s) {
	    int size = 0;
	    char[] array = s.toCharArray(); 
	    for (int i = 0; i < array.length; i++) {
	        if (Character.isWhitespace(array[i])) {
	            if (i + 1 < array.length) {
	                array[i + 1] = Character.toUpperCase(array[i + 1]);
	            }
	            size++;
	        } else {
	            array[i - size] = array[i];
	        }
	    }
	    return new String(array, 0, array.length - size);
	}

	/**
	 * The product name comes from the toolset the tool belongs to, not from the tool.
	 */
	private static String geProductName(TSRegistry toolstripRegistry,
			TSToolSetContents.Tool appTool) {
		return toolstripRegistry
				.getToolSet(appTool.getToolSetName()).getProductName();
	}
	
	/**
	 * Produces a data URI that can be used directly as an image source.
	 */
	private static String getBase64Encoding(Icon icon){
		final BufferedImage image = getImage(icon);
		byte[] imgData = getBytesFrom(image);
		String base64 = "data:image/png;base64," + DatatypeConverter.printBase64Binary(imgData);
		return base64;
	}
	
	private static BufferedImage getImage(Icon icon){
	    // BufferedImage rejects zero or negative sizes, so an empty icon becomes a 1x1 transparent
	    // image.
	    final int w = Math.max( 1, icon.getIconWidth() );
	    final int h = Math.max( 1, icon.getIconHeight() );
	    final BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );

	    final Graphics g = image.createGraphics();
	    // paintIcon needs a component; a new JPanel fills that role here.
	    icon.paintIcon( new JPanel(), g, 0, 0 );
	    g.dispose();

	    return image;
	}
	
	/**
	 * If PNG writing fails the error is logged and whatever bytes were written, possibly none, are
	 * returned.
	 */
	private static byte[] getBytesFrom(BufferedImage image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", baos);
		} catch (IOException e) {
			Log.logException(e);
		}
		return baos.toByteArray();
	}
}
