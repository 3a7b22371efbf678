/*
 * Builds a panel holding a single entity-level add link and registers that link with the editor.
 * The empty grow rows above and below centre the link vertically. doClick forwards a click point
 * and opens the entity's add-files dialog only when the point falls within the link.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Point;

import javax.swing.JComponent;

final class EntityControls {
    private final MJPanel fPanel;
    private final HyperlinkTextLabel fAddLink;
    private final FileSetEditor fEditor;
    private final EntityInstance fEntity;

    EntityControls(FileSetEditor editor, EntityInstance entity) {
        fEditor = editor;
        fEntity = entity;
        fPanel = new MJPanel(new FormLayout("p", "0dlu:grow, p, 0dlu:grow"));
        CellConstraints cc = new CellConstraints();

        fAddLink = FileSetLinkUtils.createEntityLevelAddLink(fEditor, entity);
        fPanel.add(fAddLink.getComponent(), cc.xy(1, 2));
        fEditor.addLink(fAddLink);

        fPanel.setBackground(FileSetEditor.BACKGROUND);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public void doClick(Point location) {
        // getBounds is in the panel's coordinate space, so the location passed in must be relative
        // to this panel.
        if (fAddLink.getComponent().getBounds().contains(location)) {
            FileSetLinkUtils.showEntityLevelAddDialog(fEditor, fEntity);
        }
    }
}
