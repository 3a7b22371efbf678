/*
 * Builds one shared editor group, created lazily and under a lock by getInstance, and sets its two
 * icons, title, toolbar and menu bar once in the constructor.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupProperty;

import javax.swing.ImageIcon;

public class EditorGroup extends DTGroupBase
{
    private static EditorGroup sInstance = null;

    public static synchronized EditorGroup getInstance()
    {
        if (sInstance == null)
            sInstance = new EditorGroup();
        return sInstance;
    }

    private EditorGroup()
    {
        IDEEditor.getInstance();
        setIcon(new ImageIcon(getClass().getResource(IDEEditor.getIconName())));
        setSmallIcon(new ImageIcon(getClass().getResource(IDEEditor.getSmallIconName())));
        setTitle(EditorApplication.getSRes().getString("find.title"));
        setToolBar(ActionManager.createGroupToolbar());
        setMenuBar(ActionManager.createGroupMenuBar());
    }

    String getTitle()
    {
        // Returns the title stored under TITLE, as set in the constructor.
        return (String)getGroupProperty(DTGroupProperty.TITLE);
    }
}
