package com.mathworks.mde.projects;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.projects.ProjectFileAdapter;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.ProjectPluginInterface;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Cache;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Root class for the Project Explorer, which is responsible for providing the common
 * infrastructure for the other plugin classes.
 */
public class ProjectExplorerPlugin implements ProjectPluginInterface {
	/**
	 * With Integer.MAX_VALUE as the limit, entries in practice leave these caches only when
	 * flushed.
	 */
	private static final int MAX_CACHED_M_FILES = Integer.MAX_VALUE;
		
	/* Mapping from MATLAB files to their ATs. */
    private final Cache<File,MTree> fTreeCache =
    	Cache.makeAsynchronous(MTree.createCache(MAX_CACHED_M_FILES, true), 100, null,
    						   new Runnable() {
    							   public void run() {
    								   /* Refresh the tree after any tree cache update, since
    								    * structure data will change. */
    								   ProjectExplorer.getInstance().refresh();
    							   }
    						   },
    						   null);
    
    /* Mapping from MATLAB files to MLint messages. This cache is *NOT* backed by the AT cache,
     * so MLint messages can be flushed independently of their ATs. */
    private final Cache<File,List> fLintMessageCache =
    	Cache.makeAsynchronous(Cache.createFileCache(Cache.FileCacheStyle.FLUSH_PARENTS_RECURSIVELY,
    												 new Cache.Loader<File,List>() {
    													 // The active MLint configuration is read at load
    													 // time, so a configuration change reaches cached
    													 // entries only after they are flushed.
    													 public List load(final File inFile) throws IOException {
    														 MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
    														 // readFileToString without a charset decodes with
    														 // the platform default encoding.
    														 String source = FileUtils.readFileToString(inFile);
							
    														 return MLint.getMessagesUsingMainThread(source, inFile.getAbsolutePath(), config, new MLint.DefaultCodeAnalyzerContentType());
    													 }
    												 }, MAX_CACHED_M_FILES),
    							   100, new Vector<File>(0), new Runnable() {
    								   // Summaries are built from the message cache, so any
    								   // message change makes every summary stale.
    								   // fLintSummaryCache is read when this runs, not when it is
    								   // built, which is why declaring it further down compiles;
    								   // it would still be null if this ran during construction.
    								   public void run() {
    									   /* Flush and reload all lint summaries when we're notified of any
    									    * change in the lint message cache. */
    									   fLintSummaryCache.flush();
    									   ProjectExplorer.getInstance().refresh();
    								   }
    							   },
    							   null);
    
    /* Mapping from MATLAB files to lint summaries. */
    private final Cache<File,MLintSummary> fLintSummaryCache =
    	Cache.createFileCache(Cache.FileCacheStyle.FLUSH_PARENTS_RECURSIVELY,
    						  new Cache.Loader<File,MLintSummary>() {
    							  public MLintSummary load(final File inFile) throws IOException {
    								  // Each summary reads through fLintMessageCache, so messages
    								  // must be reloaded or flushed before summaries.
    								  return new MLintSummary(inFile, fLintMessageCache);
    							  }
    						  }, MAX_CACHED_M_FILES);
    	
    /**
     * These three are null while their feature is off; update creates and removes them.
     */
    private ProjectExplorerLintEffect fLintEffect;
	private FunctionDetailProvider fStructureProvider;
	private FileMonitorDaemon fRefreshDaemon;
	
	private ProjectExplorerEditorListener fEditorListener;
	private static java.util.ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
		
    public void initialize(final ProjectPluginContext inContext) {
		update(inContext);
		inContext.registerSettingsPanel(new SettingsPanel(inContext));

        /* Add an editor listener to keep the caches coherent with any editor changes. */
        fEditorListener = new ProjectExplorerEditorListener(inContext.getProject(), fTreeCache, fLintMessageCache, fLintSummaryCache);
        // Removed again in destroy with the same arguments.
        MLEditorServices.builtinAddFileListener(fEditorListener, null);
        
        /* Add a project file adapter to keep the caches in sync with project file changes. */
        inContext.addProjectFileListener(new ProjectFileAdapter() {
				public void fileAdded(final File inFile) {
					/* Reload any cached data for the added file. */
					try {
						// The order follows the dependency: trees, then messages, then the
						// summaries built from them. Only entries already cached are reloaded. An
						// IOException from one call skips the reloads after it.
						fTreeCache.reloadIfPresent(inFile);
                        fLintMessageCache.reloadIfPresent(inFile);
                        fLintSummaryCache.reloadIfPresent(inFile);
					} catch (IOException e) {
						/* Unreadable files are ignored. */
					}
				}

				public void fileRemoved(final File inFile) {
					/* Flush everything cached for removed files. */
					fTreeCache.flush(inFile);
                    fLintMessageCache.flush(inFile);
                    fLintSummaryCache.flush(inFile);
				}
        	});
    }
	
	/**
	 * Pairs with initialize: the editor listener registered there is removed here.
	 */
	public void destroy(final ProjectPluginContext inContext) {
		/* Cancel any outstanding expansion restore in the explorer tree. */
		ProjectExplorer.getInstance().getTree().cancelPendingRestore();
        MLEditorServices.builtinRemoveFileListener(fEditorListener, null);
	}
    
    /**
     * Messages go before summaries, which are built from them.
     */
    void flushAllCaches() {
        fTreeCache.flush();
        fLintMessageCache.flush();
        fLintSummaryCache.flush();
    }
	
	/**
	 * Synchronized so calls from initialize and from settings commits don't interleave. Each
	 * extension ends up registered exactly when its state flag is set, so calling this again with
	 * unchanged state changes nothing.
	 */
	private synchronized void update(final ProjectPluginContext inContext) {
		ExplorerTreeExtensions extensions = inContext.getTreeExtensions();
		ProjectExplorerState state = (ProjectExplorerState)inContext.getStateInstance(ProjectExplorerState.class);
		
		// Only a structure provider change sets this; toggling lint underlining or auto refresh
		// doesn't refresh the tree here.
		boolean reloadTree = false;
		if (!state.isStructureEnabled()) {
			/* Remove this extension if structure tree items are disabled. */
			if (fStructureProvider != null) {
				// The order is reset, remove child extensions, then unregister. Nulling the field
				// lets a later enable build a fresh provider.
				fStructureProvider.reset();
				fStructureProvider.removeChildExtensions();
	        	extensions.removeFileDetailProvider(fStructureProvider);
	        	fStructureProvider = null;
	        	reloadTree = true;
			}
		} else if (fStructureProvider == null ||
				   state.isStructureArgsEnabled() != fStructureProvider.argsEnabled() ||
				   state.isMlintEnabled() != fStructureProvider.mlintEnabled()) {
			/* Extension is enabled now but either wasn't previously or needs new settings. */
			if (fStructureProvider != null) {
				/* The previous extension exists and needs to be discarded. */
				fStructureProvider.reset();
				fStructureProvider.removeChildExtensions();
				extensions.removeFileDetailProvider(fStructureProvider);
			}
			
			// The args and MLint flags are fixed when the provider is built, so a change to either
			// forces a new provider.
			fStructureProvider = new FunctionDetailProvider(inContext.getTreeExtensions(),
		    		                                        fTreeCache, fLintMessageCache,
															state.isStructureArgsEnabled(),
															state.isMlintEnabled());
			
            extensions.addFileDetailProvider(fStructureProvider);
            
            /* Refresh the tree after the replacement of the file detail provider. */
            reloadTree = true;
		}

		// The structure provider takes the MLint flag separately; this effect only adds the
		// underline and tooltip.
		if (state.isMlintEnabled() && fLintEffect == null) {
			fLintEffect = new ProjectExplorerLintEffect(fLintSummaryCache);
			extensions.addItemEffect(fLintEffect);
		} else if (!state.isMlintEnabled() && fLintEffect != null) {
			extensions.removeItemEffect(fLintEffect);
			fLintEffect = null;
		}
		
		if (state.isAutoRefreshEnabled() && fRefreshDaemon == null) {
			// The daemon shares all three caches with the rest of the plugin.
			fRefreshDaemon = new FileMonitorDaemon(fTreeCache, fLintMessageCache, fLintSummaryCache);
			extensions.addDaemon(fRefreshDaemon);
		} else if (!state.isAutoRefreshEnabled() && fRefreshDaemon != null) {
			extensions.removeDaemon(fRefreshDaemon);
			fRefreshDaemon = null;
		}
		
		/* Refresh the tree if necessary, e.g. Structure view has been enabled. */
		if (reloadTree)
			ProjectExplorer.getInstance().refresh();
	}
	
	/** Settings panel. */
    private class SettingsPanel extends MJPanel implements PrefsEditorPanelV1 {
    	private final ProjectPluginContext fContext;
    	
    	private final JCheckBox fLintCheck, fAutoRefreshCheck, fStructureCheck, fStructureArgsCheck;
        private PrefsHelp fHelp = new PrefsHelp(MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map", "desktop_project_explorer_settings");
        
    	public SettingsPanel(final ProjectPluginContext inContext) {
            final CellConstraints cc = new CellConstraints();
            
    		fContext = inContext;

    		fLintCheck = new JCheckBox(sRes.getString("settings.enableMlint"));
            fLintCheck.setName("EnableMlintCheck");
            fLintCheck.getAccessibleContext().setAccessibleName(sRes.getString("settings.enableMlint"));
            
            fStructureCheck = new JCheckBox(sRes.getString("settings.enableStructure"));
            fStructureCheck.setName("EnableStructureCheck");
            fStructureCheck.getAccessibleContext().setAccessibleName(sRes.getString("settings.enableStructure"));
            
			fStructureArgsCheck = new JCheckBox(sRes.getString("settings.enableStructureArgs"));
            fStructureArgsCheck.setName("EnableStructureArgsCheck");
            fStructureArgsCheck.getAccessibleContext().setAccessibleName(sRes.getString("settings.enableStructureArgs"));
            
            fAutoRefreshCheck = new JCheckBox(sRes.getString("settings.enableAutoRefresh"));
            fAutoRefreshCheck.setName("EnableAutoRefreshCheck");
            fAutoRefreshCheck.getAccessibleContext().setAccessibleName(sRes.getString("settings.enableAutoRefresh"));

    		// Columns are a 4dlu margin, a 20dlu indent, a growing column and a 4dlu margin.
    		// Content rows 2, 4, 6 and 8 sit between 4dlu gaps.
    		final FormLayout layout = new FormLayout("4dlu, 20dlu, p:grow, 4dlu",		// Columns
            										 "4dlu, p, 4dlu, p, 4dlu, p, 4dlu, p, 4dlu");		// Rows
    		setLayout(layout);
    		add(fLintCheck, cc.xyw(2, 2, 2));
            add(fAutoRefreshCheck, cc.xyw(2, 4, 2));
            add(fStructureCheck, cc.xyw(2, 6, 2));
			// This box takes column 3 only, so it sits 20dlu right of the boxes above, which span
			// columns 2 and 3.
			add(fStructureArgsCheck, cc.xy(3, 8));
			
            fStructureCheck.addItemListener(new ItemListener() {
					public void itemStateChanged(final ItemEvent inEvent) {
						// Each check or uncheck of the structure box enables or disables the args
						// box to match.
						fStructureArgsCheck.setEnabled(inEvent.getStateChange() == ItemEvent.SELECTED);
					}
				});

    		// Off the event dispatch thread this only queues the reset.
    		reset();
    	}

		public void reset() {
			// Swing components must be touched on the event dispatch thread.
			if (!SwingUtilities.isEventDispatchThread()) {
				/* Re-run on the EDT when called from another thread. */
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						reset();
					}
				});
			} else {
				/* Init dialog controls from explorer state. */
				final ProjectExplorerState state =
					(ProjectExplorerState)fContext.getStateInstance(ProjectExplorerState.class);
				
				fLintCheck.setSelected(state.isMlintEnabled());
				fStructureCheck.setSelected(state.isStructureEnabled());
				fStructureArgsCheck.setSelected(state.isStructureArgsEnabled());
				fStructureArgsCheck.setEnabled(fStructureCheck.isSelected());
				fAutoRefreshCheck.setSelected(state.isAutoRefreshEnabled());
			}
		}

		/**
		 * All four flags are written before update runs, so it sees one consistent set of
		 * settings.
		 */
		public void commitChanges(final PrefsNode node) {
			/* Update the state when changes are committed. */
			final ProjectExplorerState state =
				(ProjectExplorerState)fContext.getStateInstance(ProjectExplorerState.class);
			
			state.setMlintEnabled(fLintCheck.isSelected());
			state.setAutoRefreshEnabled(fAutoRefreshCheck.isSelected());
			state.setStructureEnabled(fStructureCheck.isSelected());
			state.setStructureArgsEnabled(fStructureArgsCheck.isSelected());
			
			// Registers or removes extensions at once and may refresh the tree.
			ProjectExplorerPlugin.this.update(fContext);
		}

		public boolean validateChanges(final PrefsNode node) {
			/* Settings cannot be invalid. */
			return true;
		}

		public void cancelChanges(final PrefsNode node) {
			/* Restore and refresh dialog controls. We don't need to commit anything
			 * here, since the state is only modified when a commit has been accepted. */
			reset();
		}

		/**
	   	 * Indicates whether this panel can determine, without assistance, that changes to it are 
	   	 * pending.
		 * @param node The PrefsNode.
		 * @return Always <code>false</code>.
		 */
		public boolean canDetectPendingEdits(final PrefsNode node) {
			/* Doesn't listen for edits. */
			return false;
		}

		/**
		 * Checks whether there are any pending edits to the state.
		 * @param node The PrefsNode.
		 * @return Always <code>false</code>.
		 */
		public boolean hasPendingEdits(final PrefsNode node) {
			return false;
		}

		public JComponent getComponent(final PrefsNode node) {
			return this;
		}

		/**
		 * Returns the current <code>PrefsHelp</code>
		 * 
		 * @return PrefsHelp help
		 */
		public PrefsHelp getHelp() {
				return fHelp;
		}
		
		public void doHelp() {
			PrefsHelp help = getHelp();
			MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
		}
	}
}
