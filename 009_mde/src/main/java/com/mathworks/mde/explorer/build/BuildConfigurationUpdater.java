/*
 * Keeps a build configuration in step with the Swing components that edit its parameters, holding
 * one component per parameter key. registerComponent is called first and attaches a listener that
 * turns the component's current value into text and writes it through setFromText.
 * setConfiguration then loads each parameter of the set from a configuration into its component.
 * Writes are suspended while it loads and resume on a later event-thread turn, so the events
 * raised by filling the fields don't write back. Each text write also passes the configuration to
 * BuildController.addConfiguration, while class and library map editors store their whole maps
 * directly.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.control.BuildController;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the fields in a configuration from GUI inputs.
 */
public final class BuildConfigurationUpdater
{
    private Project fProject;
    private DynamicBuildConfigurationImpl fConfiguration;
    /**
     * True while setConfiguration is filling components; setFromText ignores changes while it is
     * set.
     */
    private boolean fSuspend;
    private final BuildTargetParameterSet fSet;
    /**
     * Component for each parameter key, added by registerComponent and looked up by
     * setConfiguration and getComponent.
     */
    private final Map<String, JComponent> fComponents = new TreeMap<String, JComponent>();

    public BuildConfigurationUpdater(BuildTargetParameterSet set)
    {
        fSet = set;
    }

    /**
     * Each parameter in fSet needs a registered component of the class its type is cast to here; a
     * missing one raises a NullPointerException, and a wrong class raises a ClassCastException.
     */
    public void setConfiguration(Project project, DynamicBuildConfigurationImpl configuration)
    {
        fProject = project;
        fConfiguration = configuration;
        fSuspend = true;

        for (BuildTargetParameter param : fSet.getParameters())
        {
            final String key = param.getKey();
            switch (param.getType())
            {
            case ENUM:
                ((EnumEditor)fComponents.get(key)).setSelectedKey(fConfiguration.getString(key));
                break;
            case STRING:
                ((MJTextField)fComponents.get(key)).setText(fConfiguration.getString(key));
                break;
            case VERSION:
            {
                // A version is shown as "major.minor", so {1, 4} becomes "1.4", which setFromText
                // splits back at the first dot.
                int[] version = fConfiguration.getVersion(key);
                ((MJTextField)fComponents.get(key)).setText(version[0] + "." + version[1]);
            }
            break;
            case INT:
                ((MJTextField)fComponents.get(key)).setText("" + fConfiguration.getInt(key));
                break;
            case BOOLEAN:
                ((MJCheckBox)fComponents.get(key)).setSelected(fConfiguration.getBoolean(key));
                break;
            case FILE:
            {
                File file = fConfiguration.getFile(key);
                ((MJTextField)fComponents.get(key)).setText(file == null ? "" : file.getAbsolutePath());
            }
            break;
            case DIR:
            {
                File dir = fConfiguration.getDir(key);
                ((MJTextField)fComponents.get(key)).setText(dir == null ? "" : dir.getAbsolutePath());
            }
            break;
            // Lists are joined with semicolons, the same separator that parseFileList and the
            // STRING_LIST case split on.
            case FILE_LIST:
                ((MJTextField)fComponents.get(key)).setText(joinStrings(";", fConfiguration.getFileList(key)));
                break;
            case DIR_LIST:
                ((MJTextField)fComponents.get(key)).setText(joinStrings(";", fConfiguration.getDirList(key)));
                break;
            case STRING_LIST:
                ((MJTextField)fComponents.get(key)).setText(joinStrings(";", fConfiguration.getStringList(key)));
                break;
            case WARNING:
                ((WarningSelector)fComponents.get(key)).setValue(param, fConfiguration.getWarning(key));
                break;
            case CLASS_MAPPING:
                ((ClassMapEditor)fComponents.get(key)).setClassMap(fProject, fConfiguration.getClassMap(key));
                break;
            case FLAT_LIBRARY_MAPPING:
                ((FlatLibraryMapEditor)fComponents.get(key)).setLibraryMap(fProject,
                        fConfiguration.getFlatLibraryMap(key));
                break;
            default:
                throw new IllegalArgumentException("" + param.getType());
            }
        }

        // Suspension lasts until the event-thread work already queued has run, so change events
        // raised while loading are ignored too.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fSuspend = false;
            }
        });
    }

    public JComponent getComponent(BuildTargetParameter param)
    {
        return fComponents.get(param.getKey());
    }

    /**
     * Map editors write their whole map into the configuration on every change, without the
     * fSuspend and null checks. Every other kind of component goes through setFromText as text. A
     * component of any other class is rejected after it has been stored in the map.
     */
    public void registerComponent(final BuildTargetParameter argParameter, final JComponent argComponent)
    {
        fComponents.put(argParameter.getKey(), argComponent);

        if (argComponent instanceof ClassMapEditor)
        {
            ((ClassMapEditor)argComponent).addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
                    fConfiguration.setClassMap(argParameter.getKey(), ((ClassMapEditor)argComponent).getClassMap());
                }
            });
        }
        else if (argComponent instanceof FlatLibraryMapEditor)
        {
            ((FlatLibraryMapEditor)argComponent).addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
                    fConfiguration.setFlatLibraryMap(argParameter.getKey(),
                            ((FlatLibraryMapEditor)argComponent).getLibraryMap());
                }
            });
        }
        else if (argComponent instanceof MJTextField)
        {
            ((MJTextField)argComponent).getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent evt)
                {
                    setFromText(((MJTextField)argComponent).getText(), argParameter);
                }

                public void removeUpdate(DocumentEvent evt)
                {
                    setFromText(((MJTextField)argComponent).getText(), argParameter);
                }

                // Attribute changes leave the text unchanged, so they are ignored.
                public void changedUpdate(DocumentEvent evt)
                {
                }
            });
        }
        else if (argComponent instanceof MJCheckBox)
        {
            ((MJCheckBox)argComponent).addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    setFromText("" + ((MJCheckBox)argComponent).isSelected(), argParameter);
                }
            });
        }
        else if (argComponent instanceof EnumEditor)
        {
            ((EnumEditor)argComponent).addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
                    EnumEditor editor = (EnumEditor)argComponent;
                    // The parameter is taken from the event source, not from argParameter, so
                    // EnumEditor has to fire with the parameter as the source.
                    BuildTargetParameter parameter = (BuildTargetParameter)evt.getSource();
                    setFromText(editor.getSelectedKey().toString(), parameter);
                }
            });
        }
        else if (argComponent instanceof WarningSelector)
        {
            ((WarningSelector)argComponent).addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
                    WarningSelector selector = (WarningSelector)argComponent;
                    BuildTargetParameter parameter = (BuildTargetParameter)evt.getSource();
                    setFromText(selector.getValue(parameter).toString(), parameter);
                }
            });
        }
        else
        {
            throw new IllegalArgumentException(argComponent.getClass().getName());
        }
    }

    private void setFromText(String text, BuildTargetParameter parameter)
    {
        // Does nothing until setConfiguration has run and its deferred resume has cleared
        // fSuspend.
        if (fSuspend || fProject == null || fConfiguration == null)
            return;
        // Passes the configuration to the controller before every write.
        BuildController.addConfiguration(fProject, fConfiguration);

        final String key = parameter.getKey();
        switch (parameter.getType())
        {
        case ENUM:
            fConfiguration.setString(key, text);
            break;
        case STRING:
            fConfiguration.setString(key, text);
            break;
        case VERSION:
        {
            try
            {
                // Splits at the first dot, so "2.10" gives 2 and 10. Text without a dot makes
                // substring throw, and any failed parse leaves the stored version unchanged.
                int index = text.indexOf(".");
                fConfiguration.setVersion(key, Integer.parseInt(text.substring(0, index)),
                        Integer.parseInt(text.substring(index + 1)));
            }
            catch (Exception e)
            {
            }
        }
            break;
        case INT:
            try
            {
                // Text that is not a number, such as an empty or partly typed field, is ignored
                // and the previous value stays.
                fConfiguration.setInt(key, new Integer(text));
            }
            catch (NumberFormatException e)
            {
            }
            break;
        case BOOLEAN:
            fConfiguration.setBoolean(key, Boolean.parseBoolean(text));
            break;
        case FILE:
        {
            // Empty text gives a File with an empty path, not null.
            fConfiguration.setFile(key, new File(text));
        }
            break;
        case DIR:
        {
            fConfiguration.setDir(key, new File(text));
        }
            break;
        case FILE_LIST:
            fConfiguration.setFileList(key, parseFileList(text));
            break;
        case DIR_LIST:
            fConfiguration.setDirList(key, parseFileList(text));
            break;
        case STRING_LIST:
            // split drops trailing empty strings, so "a;b;" gives a and b, but "a;;b" keeps the
            // empty middle entry; unlike parseFileList, this does not trim.
            fConfiguration.setStringList(key, text.split(";"));
            break;
        case WARNING:
            // The text must be the name of a WarningState constant, as the selector's value
            // produces; valueOf throws on any other text.
            fConfiguration.setWarning(key, DynamicBuildConfiguration.WarningState.valueOf(text));
            break;
        default:
            throw new IllegalArgumentException("" + parameter.getType());
        }
    }

    /**
     * Trims each entry and drops blank ones, so " a.m ; ;b.m" gives a.m and b.m.
     */
    private static File[] parseFileList(String string)
    {
        List<File> list = new LinkedList<File>();
        for (String item : string.split(";"))
        {
            if (item.trim().length() > 0)
                list.add(new File(item.trim()));
        }
        return list.toArray(new File[list.size()]);
    }

    /**
     * Puts the separator only between items; an empty array yields an empty string.
     */
    private static String joinStrings(String seperator, Object[] list)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.length; ++i)
        {
            buf.append(list[i].toString());
            if (i < list.length - 1)
                buf.append(seperator);
        }
        return buf.toString();
    }
}
