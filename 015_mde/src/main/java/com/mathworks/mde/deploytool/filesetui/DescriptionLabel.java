/*
 * Wraps a bold label on the file set editor's background. Its overrides keep the text bold across
 * every font change and let its width shrink to zero. They also replace any foreground other than
 * the editor's description color with a gray adapted to the current color scheme.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;

final class DescriptionLabel {
    private final MJLabel fLabel;

    DescriptionLabel(String name) {
        fLabel = new MJLabel(name) {
            // A zero minimum width lets layouts squeeze the label horizontally while it keeps its
            // natural height.
            public Dimension getMinimumSize() {
                return new Dimension(0, (int) super.getMinimumSize().getHeight());
            }

            public void setForeground(final Color fg) {
                super.setForeground(fg.equals(FileSetEditor.DESCRIPTION_FOREGROUND) ? fg
                        : ColorUtils.convertToCurrentColorScheme(new Color(150, 150, 150), fg));                
            }

            public void setFont(Font font) {
                super.setFont(font.deriveFont(Font.BOLD));
            }
        };
        
        fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD));
        fLabel.setBackground(FileSetEditor.BACKGROUND);
        fLabel.setForeground(FileSetEditor.DESCRIPTION_FOREGROUND);
    }

    public JComponent getComponent() {
        return fLabel;
    }
}
