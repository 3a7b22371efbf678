package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationEditor;
import com.mathworks.mlwidgets.configeditor.ui.RunRequestListener;
import com.mathworks.mwswing.desk.DTWindowCloser;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Utilities to save the file to be run; show the Configuration Editor;
 * show the Path Change dialog.
 */
public class EditorSaveRunAndPublishUtils {
	private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

	// Lazily created and not thread-safe.
	private static ConfigurationEditor sConfigurationEditor;
	private static boolean sNeedToPrime = true;

	private EditorSaveRunAndPublishUtils() {
	}

	/**
	 * Saves the file and runs the configuration of the same.
	 */
	static void saveFileAndExecuteConfiguration(
			final EditorDocument edDocument,
			EditorDocumentCallback documentCallback,
			final Configuration configuration, final Component parentComponent) {
		assert EditorUtils.isMatlabAvailable();

		// The configuration is looked up only when the runnable runs, after any save has finished.
		// A null configuration falls back to the file's most recently run one, or the default.
		Runnable toRunAfterSave = new Runnable() {
			public void run() {
				Configuration config = configuration;
				if (config == null) {
					config = ConfigurationManager.getInstance()
							.getMostRecentlyRunConfigurationForFileOrDefault(
									edDocument.getFile());
				}

				runConfiguration(config, parentComponent);
			}
		};

		// Dirty documents and buffers are saved first and run from the save callback. A clean file
		// runs at once on the calling thread.
		if (edDocument.isDirty() || edDocument.isBuffer()) {
			// If doc is dirty/buffer, call this, which will save it
			// asynchronously.
			edDocument.saveFileAsync(toRunAfterSave, null);
		} else // Otherwise the doc is already saved to disk, so run it.
		{
			toRunAfterSave.run();
		}
	}

	static void showConfigurationEditor(final EditorDocument edDocument) {

		Runnable toRunAfterSave = new Runnable() {
			public void run() {

				ConfigurationEditor configurationEditor = getConfigurationEditor();
				configurationEditor.showConfigurationsForFile(edDocument.getFile());
				configurationEditor.getFrame().setVisible(true);
				configurationEditor.getFrame().toFront();
			}
		};

		boolean isBuffer = edDocument.isBuffer();
		// Only buffers are saved first. A dirty file opens the editor without being saved.
		if (isBuffer) // Buffer file, so save and THEN launch the Configuration Editor.
		{
			edDocument.saveFileAsync(toRunAfterSave, null);
		} else { // Normal file, so launch Configuration Editor now.
			toRunAfterSave.run();
		}
	}
	
	public static void showRunAfterPathChange(Configuration config, Component parentComponent) {
		File configFile = config.getAssociatedMFile();
		CompletionObserver runCompletionObserver = getRunCompletionObserver(config);
		// The dialog is built only for its effect. The observer evaluates the run expression once
		// the path step completes.
		new EditorPathChange(DialogFactory.getParentFrame(parentComponent), EditorUtils.lookup("msg.ToRun"), configFile.getAbsolutePath(), configFile, runCompletionObserver, PATH_DIALOG_HELP_PREFIX);
	}
	private static void runConfiguration(Configuration config, Component parentComponent) {

		// Cache the run.
		ConfigurationManager.getInstance().setMostRecentlyRunConfigurationForFile(config);

		// Run it.
		showRunAfterPathChange(config, parentComponent);
	}

	private static CompletionObserver getRunCompletionObserver(
			final Configuration configuration) {
		// The expression is read now, so later changes to the configuration are not seen by this
		// observer.
		final String expression = configuration.getMatlabExpression();
		return new CompletionObserver() {
			public void completed(int i, Object o) {
				MLExecuteServices.consoleEval(
						expression, 1024);
			}
		};
	}

	private static ConfigurationEditor getConfigurationEditor() {

		if (null == sConfigurationEditor) {
			sConfigurationEditor = new ConfigurationEditor (
					new RunRequestListener() {

						public void runRequested(Configuration config, Component parentComponent) {

							EditorSaveRunAndPublishUtils.runConfiguration(config, parentComponent);
						}
					});

			// The run button's starting state comes from the current debug mode. The debug adapter
			// only reports later changes.
			sConfigurationEditor.setRunButtonEnabled(!EditorApplication.getInDebugMode());

			sConfigurationEditor.getFrame().addWindowListener(
					new WindowAdapter() {

						public void windowClosed(WindowEvent e) {

							// Closing the window drops the editor, so the next call builds a new
							// one.
							EditorSaveRunAndPublishUtils.sConfigurationEditor = null;
						}
					});
		}

		// Priming runs only once per session, even though the editor can be rebuilt many times.
		// The flag is cleared last, so if registration throws, the next call tries again.
		if (sNeedToPrime) {
			prime();
		}

		return sConfigurationEditor;
	}

	/*
	 * Prime the Configuration Editor for use.
	 */
	private static void prime() {
		assert sNeedToPrime;

		// When MATLAB closes, persist the configurations, but only valid if the
		// editor has been launched at least once!
		registerForMatlabDesktopCloseEvent();

		registerMatlabDebugAdapter();

		sNeedToPrime = false;
	}

	private static void registerForMatlabDesktopCloseEvent() {
		MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {

			public boolean canClose() {
				// This closer never blocks the desktop from closing. It only persists
				// configurations.
				return true;
			}

			public void close() {
				// Persist the configurations.
				ConfigurationManager.getInstance().persist(true);
			}
		});
	}
	
	private static void registerMatlabDebugAdapter() {
		EditorApplication
		.addDebugObserver(new MatlabDebugAdapter() {

			public void doDebugMode(boolean enteringMode) {
				// The editor may have been closed, or never created, when debug mode changes.
				if (sConfigurationEditor != null)
					sConfigurationEditor.setRunButtonEnabled(!enteringMode);
			}
		});
	}
}
