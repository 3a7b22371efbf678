// Stand-in for the maker's comparison framework, which is outside code: a comparison type that a plug-in
// registers for file extensions. Its plug-ins are loaded by ComparisonPluginImpl.loadPlugins and each type
// joins the comparison tool (mde.difftool) as a kind of file: two files of its extensions are wrapped as sources
// (prepareForComparison), compared by the comparison the type creates, off the event thread, and the
// comparison's report is shown in the tool's report window.
package com.mathworks.comparisons.register.impl;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.mde.difftool.FileComparisonListener;
import com.mathworks.mde.difftool.FileTypeComparison;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class ComparisonTypeFileExtensionImpl implements ComparisonType, FileTypeComparison {
    private final String fName;
    private final ComparisonDataType fDataType;
    private final List<String> fExtensions = new ArrayList<String>();
    private final ComparisonParameterSet fDefaults = new ComparisonParameterSet();

    protected ComparisonTypeFileExtensionImpl(String name, ComparisonDataType dataType, String[] extensions) {
        fName = name;
        fDataType = dataType;
        for (String extension : extensions) {
            fExtensions.add("." + extension);
        }
    }

    public String getName() {
        return fName;
    }

    protected <T> void setDefaultParameter(ComparisonParameter<T> parameter, T value) {
        fDefaults.setValue(parameter, value);
    }

    /** Fills the parameters that the caller left unset with this type's defaults. */
    protected void prepareForComparison(ComparisonParameterSet parameters) {
        for (ComparisonParameter<?> parameter : fDefaults.getParameters()) {
            if (!parameters.hasParameter(parameter)) {
                copy(parameter, parameters);
            }
        }
    }

    private <T> void copy(ComparisonParameter<T> parameter, ComparisonParameterSet parameters) {
        parameters.setValue(parameter, fDefaults.getValue(parameter));
    }

    public ComparisonSource prepareForComparison(ComparisonSource source) {
        return source;
    }

    public Comparison createComparison(ComparisonData data) {
        throw new UnsupportedOperationException(fName + " creates no comparison");
    }

    public SwingDTClientPlugin createConcreteComparison(ComparisonData data) {
        return (SwingDTClientPlugin) createComparison(data);
    }

    public Collection<String> getExtensions() {
        return fExtensions;
    }

    public String getDataTypeName() {
        return fDataType.getName();
    }

    public String getParentDataTypeName() {
        return fDataType.getParent() == null ? null : fDataType.getParent().getName();
    }

    public void compareFiles(final String leftFile, final String rightFile, final FileComparisonListener listener) {
        new Thread("Comparison: " + fName) {
            @Override
            public void run() {
                ComparisonParameterSet parameters = new ComparisonParameterSet();
                prepareForComparison(parameters);
                List<ComparisonSource> sources = Arrays.asList(prepareForComparison(new LocalFileSource(new File(leftFile))),
                        prepareForComparison(new LocalFileSource(new File(rightFile))));
                try {
                    final String report = createConcreteComparison(new ComparisonData(sources, parameters)).getReport();
                    SwingUtilities.invokeLater(() -> listener.showHTML(report));
                } catch (Exception e) {
                    final String message = fName + ": " + (e.getCause() != null ? e.getCause() : e).toString();
                    SwingUtilities.invokeLater(() -> listener.showText(message));
                } finally {
                    for (ComparisonSource source : sources) {
                        source.dispose();
                    }
                }
            }
        }.start();
    }
}
