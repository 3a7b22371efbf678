// Stand-in for the maker's older toolkit command center: pressing a command source runs its tag's command on
// the target. A source that is an MWCommandSource is handed the center as its target and sends the command
// itself; another button sends it on its action. A command can be switched off (its sources are disabled and
// it is not run); updateCommand asks a chain target whether the command is enabled now.
package com.mathworks.mwt.command;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;

public class MWCommandCenter implements MWCommandTarget {
    private final MWCommandTarget fTarget;
    private final Map<Integer, Boolean> fEnabled = new HashMap<Integer, Boolean>();
    private final Map<Integer, List<Object>> fSources = new HashMap<Integer, List<Object>>();
    private final Map<Object, ActionListener> fListeners = new HashMap<Object, ActionListener>();

    public MWCommandCenter(MWCommandTarget target) {
        fTarget = target;
    }

    public void addCommand(int tag, boolean enabled, int flags) {
        fEnabled.put(tag, enabled);
    }

    /** A source is an MWCommandSource, or a button. */
    public void addCommandSource(Object source, final int tag) {
        if (source instanceof MWCommandSource) {
            ((MWCommandSource) source).setTarget(this);
            ((MWCommandSource) source).setCommand(tag);
        } else if (source instanceof AbstractButton) {
            ActionListener l = e -> doCommand(tag);
            ((AbstractButton) source).addActionListener(l);
            fListeners.put(source, l);
        }
        fSources.computeIfAbsent(tag, k -> new ArrayList<Object>()).add(source);
    }

    public void removeCommandSource(Object source, int tag) {
        List<Object> sources = fSources.get(tag);
        if (sources != null) {
            sources.remove(source);
        }
        if (source instanceof MWCommandSource) {
            ((MWCommandSource) source).setTarget(null);
        } else if (fListeners.containsKey(source)) {
            ((AbstractButton) source).removeActionListener(fListeners.remove(source));
        }
    }

    /** Runs the command on the target unless the command is switched off. */
    public void doCommand(int tag) {
        if (!Boolean.FALSE.equals(fEnabled.get(tag))) {
            fTarget.doCommand(tag);
        }
    }

    public void setCommandEnabled(int tag, boolean enabled) {
        fEnabled.put(tag, enabled);
        enableSources(tag, enabled);
    }

    /** Enables or disables the command's sources as the command stands now. */
    public void updateCommand(int tag) {
        boolean enabled = !Boolean.FALSE.equals(fEnabled.get(tag))
                && (!(fTarget instanceof MWCommandChain) || ((MWCommandChain) fTarget).isCommandEnabled(tag));
        enableSources(tag, enabled);
    }

    private void enableSources(int tag, boolean enabled) {
        List<Object> sources = fSources.get(tag);
        if (sources != null) {
            for (Object c : new ArrayList<Object>(sources)) {
                if (c instanceof MWCommandSource) {
                    ((MWCommandSource) c).enableCommand(enabled);
                } else {
                    ((Component) c).setEnabled(enabled);
                }
            }
        }
    }
}
