package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Holder;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class provides a convenient way of building a settings panel.
 */
final class SettingsPanelBuilder {
    /**
     * The builder always adds to fCurrentPanel with fCurrentConstraints. These point at the root
     * panel, or at the open category's panel and its own constraints.
     */
    private final boolean fStretchHorizontallyByDefault;
    private final MJPanel fComponent;
    private final GridBagConstraints fRootConstraints;
    /**
     * This single constraints object is shared by every row of the current panel. Each add method
     * resets fill, weightx and gridwidth afterwards, so the next row starts from the defaults set
     * by createConstraints.
     */
    private GridBagConstraints fCurrentConstraints;
    private MJPanel fCurrentPanel;
    private String fCategoryName;
    
    // The root holder applies to the top-level panel; each category gets its
    // own holder. Once a category is started, the root panel gets no right
    // padding.
    private Holder<Boolean> fRootSuppressRightPadding;
    private Holder<Boolean> fSuppressRightPadding;
    
    // True once the wrapped component has been retrieved.
    private boolean fFinished;
    
    SettingsPanelBuilder( boolean stretchHorizontallyByDefault ) {
        fStretchHorizontallyByDefault = stretchHorizontallyByDefault;
        fComponent = new MJPanel( new GridBagLayout() );
        fComponent.setOpaque( false );
        
        fRootConstraints = createConstraints();
        fCurrentConstraints = fRootConstraints;
        
        fCurrentPanel = fComponent;
        
        fRootSuppressRightPadding = new Holder<Boolean>();
        fRootSuppressRightPadding.set( false );
        fSuppressRightPadding = fRootSuppressRightPadding;
    }
    
    /**
     * Begins a new category, using the specified <i>title</i> for the titled
     * border and the category name. Subsequently added components will be put
     * into the category. In case the previous category hasn't been closed by
     * a call to {@link #endCategory()}, this method has the effect of calling
     * {@code endCategory()} before starting a new category.
     * 
     * @param title The title for the new category.
     */
    public void startCategory( String title ) {
        if ( fCategoryName != null ) {
            endCategory();
        }
        
        fCategoryName = title;
        // The category panel below stretches across the whole root width. Once any category
        // exists, the root therefore needs no right filler.
        fRootSuppressRightPadding.set( true );
        fSuppressRightPadding = new Holder<Boolean>();
        fSuppressRightPadding.set( false );
        
        fCurrentPanel = new MJPanel( new GridBagLayout() );
        // These are still the root constraints. The category panel takes a full root row spanning
        // both columns. The constraints then go back to their defaults and move one row down, so
        // the next root row lands below the category.
        fCurrentConstraints.fill = GridBagConstraints.HORIZONTAL;
        fCurrentConstraints.weightx = 1.0;
        fCurrentConstraints.gridwidth = 2;
        fComponent.add( fCurrentPanel, fCurrentConstraints );
        fCurrentConstraints.weightx = 0.0;
        fCurrentConstraints.gridwidth = 1;
        fCurrentConstraints.fill = GridBagConstraints.NONE;
        ++fCurrentConstraints.gridy;
        
        // Rows inside the new category count from (0,0) again.
        fCurrentConstraints = createConstraints();
        fCurrentPanel.setOpaque( false );
        fCurrentPanel.setBorder( BorderFactory.createTitledBorder( title ) );
    }
    
    /**
     * Returns the name of the category started last by a call to
     * {@link #startCategory(String)}, or {@code null} if the category isn't
     * started or has been stopped by a call to {@link #endCategory()}.
     * 
     * @return The category currently in progress.
     */
    public String getCurrentCategoryName() {
        return fCategoryName;
    }
    
    /**
     * Completes the category started last by a call to
     * {@link #startCategory(String)}.
     */
    public void endCategory() {
        // Add the category's right padding before switching back to the root
        // panel.
        addRightPadding();
        
        fSuppressRightPadding = fRootSuppressRightPadding;
        fCurrentConstraints = fRootConstraints;
        fCurrentPanel = fComponent;
        fCategoryName = null;
    }
    
    /**
     * Adds a {@code component} to the current category with a standard
     * {@code text} label.<p>
     * 
     * The added component occupies the full horizontal space available in the
     * panel if stretching is the default or if it contains a text field but
     * no spinner.<p>
     * 
     * This method does not let the added component occupy the vertical space
     * available.
     * 
     * @param text The label of the component.
     * 
     * @param tooltip The tooltip for the label. May be {@code null}.
     * 
     * @param component A {@link Component} to add to the {@code panel}.
     */
    public void addComponent( String text, String tooltip, Component component ) {
        MJLabel label = new MJLabel( text + ":" );
        label.setToolTipText( tooltip );
        
        // The label goes in column 0 and the component in column 1. The row advances afterwards.
        fCurrentPanel.add( label, fCurrentConstraints );
        ++fCurrentConstraints.gridx;
        
        // && binds tighter than ||, so this stretches either by default or for a text field with
        // no spinner. A stretched component already takes the spare width, so the right filler is
        // skipped.
        if ( fStretchHorizontallyByDefault ||
                        TreeUtils.findComponent( component, JTextField.class ) != null &&
                        TreeUtils.findComponent( component, JSpinner.class ) == null ) {
            fSuppressRightPadding.set( true );
            fCurrentConstraints.weightx = 1.0;
            fCurrentConstraints.fill = GridBagConstraints.HORIZONTAL;
        }
        
        fCurrentPanel.add( component, fCurrentConstraints );
        fCurrentConstraints.weightx = 0.0;
        fCurrentConstraints.weighty = 0.0;
        fCurrentConstraints.fill = GridBagConstraints.NONE;
        
        fCurrentConstraints.gridx = 0;
        ++fCurrentConstraints.gridy;
    }
    
    /**
     * Adds a {@code component} to the current category. The component spans
     * two columns of the underlying {@code GridBagLayout}.<p>
     * 
     * The added component may occupy the full vertical and horizontal space
     * available in the panel.
     * 
     * @param component A {@link Component} to add to the {@code panel}.
     */
    public void addComponent( Component component ) {
        // A plain text field widens but still leaves room for the right filler. Only a scroll pane
        // without a text area suppresses the filler, and it also takes spare height.
        if ( component instanceof JTextField ) {
            fCurrentConstraints.weightx = 1.0;
            fCurrentConstraints.fill = GridBagConstraints.HORIZONTAL;
        }
        
        if ( TreeUtils.findComponent( component, JScrollPane.class ) != null &&
                TreeUtils.findComponent( component, JTextArea.class ) == null ) {
            fSuppressRightPadding.set( true );
            fCurrentConstraints.weightx = 1.0;
            fCurrentConstraints.weighty = 1.0;
            fCurrentConstraints.fill = GridBagConstraints.BOTH;
        }
        
        fCurrentConstraints.gridwidth = 2;
        fCurrentPanel.add( component, fCurrentConstraints );
        fCurrentConstraints.gridx = 0;
        ++fCurrentConstraints.gridy;
        fCurrentConstraints.gridwidth = 1;
        fCurrentConstraints.weightx = 0.0;
        fCurrentConstraints.weighty = 0.0;
        fCurrentConstraints.fill = GridBagConstraints.NONE;
    }
    
    private static GridBagConstraints createConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets( 3, 6, 3, 6 );
        return constraints;
    }
    
    /**
     * This is a vertical filler spanning both columns. Its weighty of 1.0 absorbs the spare
     * height, so the rows above stay at the top.
     */
    public void addPadding() {
        fCurrentConstraints.fill = GridBagConstraints.BOTH;
        fCurrentConstraints.gridwidth = 2;
        fCurrentConstraints.weighty = 1.0;
        MJPanel padding = new MJPanel();
        padding.setOpaque( false );
        fCurrentPanel.add( padding, fCurrentConstraints );
        fCurrentConstraints.weighty = 0.0;
        fCurrentConstraints.gridwidth = 1;
        ++fCurrentConstraints.gridy;
    }
    
    /**
     * This puts a filler in column 2 spanning every row added so far. It takes the spare width, so
     * columns 0 and 1 keep their preferred size. gridheight briefly holds the row count. After
     * three rows gridy is 3, so the filler sits at (2,0) with height 3, and gridy is restored to
     * 3. With no rows, gridheight is 0, which GridBagLayout reads as REMAINDER.
     */
    private void addRightPadding() {
        if ( fSuppressRightPadding.get() ) {
            return;
        }
        
        MJPanel padding = new MJPanel();
        padding.setOpaque( false );
        fCurrentConstraints.gridx = 2;
        fCurrentConstraints.weightx = 1.0;
        fCurrentConstraints.gridheight = fCurrentConstraints.gridy;
        fCurrentConstraints.gridy = 0;
        fCurrentPanel.add( padding, fCurrentConstraints );
        fCurrentConstraints.gridy = fCurrentConstraints.gridheight;
        fCurrentConstraints.gridheight = 1;
    }
    
    /**
     * The filler is added to the current panel on the first call only. Later calls return the same
     * panel unchanged.
     */
    public JComponent getComponent() {
        if ( !fFinished ) {
            fFinished = true;
            addRightPadding();
        }
        return fComponent;
    }
}
