/*
 * Builds one editor action per integer type code and broadcasts that code to its observers each
 * time the action is performed. The constructor's switch turns the code into a display name, a
 * short command key, and for some codes a tooltip and an icon. The text comes from the desktop
 * resource bundle through bundleString, from MJUtilities.intlString, from the sRes bundle, or is a
 * literal string. Observers are registered with addObserver and receive the code as an Integer
 * from actionPerformed, so one listener can serve many actions and branch on the value.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Editor action identified by a type code; performing it notifies the registered observers with that code.
 **/
class GenericAction extends MJAbstractAction implements EditorAction {
    /**
     * Observable only notifies while its changed flag is set, and setChanged is protected, so this
     * subclass exposes a single call that sets the flag and notifies in one step.
     */
    static class RegisteredObservable extends Observable {

        void notifyRegisteredObservers(Object arg) {
            // Without this, notifyObservers would return without calling any observer.
            setChanged();
            notifyObservers(arg);
            clearChanged();
        }
    }

    /**
     * Each action owns its own observable, so an observer added to one action hears only that
     * action's code.
     */
    private RegisteredObservable fObservable = new RegisteredObservable();
    /**
     * Selects the setup branch in the constructor and is also the value sent to observers on every
     * performance.
     */
    private int fType;

    public GenericAction(int type) {
        fType = type;

        ImageIcon icon = null;
        // Set before the switch, so every action carries this context, including codes that match
        // no case.
        putValue("ActionContext", "MATLAB Editor");
        // A code with no case, such as 5, falls through with no name, command key, tooltip or
        // icon; the context is still set and registerAccelerator still runs.
        switch (fType) {
        // The label comes from MJUtilities.intlString, but the tooltip comes from the desktop
        // bundle, which is looked up separately here.
        case 1:
            setNameCommandKey(MJUtilities.intlString("action.Open"), "action.Open");
            ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
            setTip(bundle.getString("toolbar.OpenFile"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/open.gif"));
            break;
        case 3:
            // The command key is passed without a dot, so setNameCommandKey keeps "Mfile" whole.
            setNameCommandKey(bundleString("menuitem.Mfile"), "Mfile");
            setTip(bundleString("toolbar.NewMFile"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/new.gif"));
            break;
        case 16:
            setNameCommandKey(bundleString("menuitem.FindFiles"), "FindFiles");
            break;
        case 28:
            // This overload reads the label from sRes under the given key and reduces the key to
            // "OpenSelection" for the command key.
            setNameCommandKey("menuitem.File.OpenSelection", sRes);
            break;
        case 13:
            // Unlike most cases, the icon is created before the tooltip is set; the order has no
            // effect because both are applied independently.
            setNameCommandKey(MJUtilities.intlString("action.Save"), "action.Save");
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/save.gif"));
            setTip(sRes.getString("tooltip.Save"));
            break;
        case 2:
            setNameCommandKey("menuitem.File.SaveAll", sRes);
            break;
        case 14:
            setNameCommandKey("menuitem.File.SaveAs", sRes);
            break;
        case 17:
            setNameCommandKey("menuitem.Edit.FindAndReplace", sRes);
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/find.gif"));
            setTip(sRes.getString("tooltip.Findtext"));
            break;
        case 18:
            setNameCommandKey("menuitem.Edit.FindNext", sRes);
            break;
        case 20:
            setNameCommandKey("menuitem.Edit.FindBack", sRes);
            break;
        case 19:
            setNameCommandKey("menuitem.Edit.FindSelection", sRes);
            break;
        case 21:
            setNameCommandKey("menuitem.Edit.FindPrevSelection", sRes);
            break;
        case 38:
            setNameCommandKey("menuitem.Edit.ToggleBookmark", sRes);
            break;
        case 39:
            setNameCommandKey("menuitem.Edit.NextBookmark", sRes);
            break;
        case 40:
            setNameCommandKey("menuitem.Edit.PrevBookmark", sRes);
            break;
        case 22:
            setNameCommandKey(MJUtilities.intlString("text.GotoLine"), "text.GotoLine");
            break;
        case 49:
            setNameCommandKey("menuitem.Codepad.CodepadModeOff", sRes);
            break;
        case 51:
            setNameCommandKey("menuitem.Codepad.XML", sRes);
            break;
        case 52:
            setNameCommandKey("menuitem.Codepad.HTML", sRes);
            break;
        case 53:
            setNameCommandKey("menuitem.Codepad.Word", sRes);
            break;
        case 54:
            setNameCommandKey("menuitem.Codepad.PPT", sRes);
            break;
        case 70:
            // The label and tooltip are both computed by Codepad.getDefaultPublishLabel, with
            // different first flags; the command key becomes "PublishDefault".
            setNameCommandKey(Codepad.getDefaultPublishLabel(true, false), "menuitem.Codepad.PublishDefault");
            setTip(Codepad.getDefaultPublishLabel(false, false));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/publish.gif"));
            break;
        case 67:
            setNameCommandKey("menuitem.Codepad.AddDivider", sRes);
            setTip(sRes.getString("toolbar.AddDivider"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/add_divider.gif"));
            break;
        case 69:
            // One bundle key supplies both the label and the tooltip.
            setNameCommandKey("toolbar.CodepadCells", sRes);
            setTip(sRes.getString("toolbar.CodepadCells"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/cell_titles.gif"));
            break;
        case 68:
            setNameCommandKey("menuitem.Codepad.CreateCell", sRes);
            break;
        case 57:
            setNameCommandKey("menuitem.Codepad.NextCell", sRes);
            break;
        case 58:
            setNameCommandKey("menuitem.Codepad.PrevCell", sRes);
            break;
        case 50:
            setNameCommandKey("menuitem.Codepad.EvalCell", sRes);
            setTip(sRes.getString("tooltip.EvaluateCell"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/evaluate.gif"));
            break;
        case 55:
            setNameCommandKey("menuitem.Codepad.EvalCellAdvance", sRes);
            setTip(sRes.getString("tooltip.EvalCellAdvance"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/evaluate_advance.gif"));
            break;
        case 56:
            setNameCommandKey("menuitem.Codepad.EvalFile", sRes);
            setTip(sRes.getString("tooltip.EvalFile"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/evaluate_end.gif"));
            break;
        case 59:
            setNameCommandKey("toolbar.CodepadPlus", sRes);
            setTip(sRes.getString("toolbar.CodepadPlus"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/value_increment.gif"));
            break;
        case 60:
            setNameCommandKey("toolbar.CodepadMinus", sRes);
            setTip(sRes.getString("toolbar.CodepadMinus"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/value_decrement.gif"));
            break;
        case 61:
            setNameCommandKey("toolbar.CodepadMultiply", sRes);
            setTip(sRes.getString("toolbar.CodepadMultiply"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/value_multiply.gif"));
            break;
        case 62:
            setNameCommandKey("toolbar.CodepadDivide", sRes);
            setTip(sRes.getString("toolbar.CodepadDivide"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/value_divide.gif"));
            break;
        case 63:
            // Literal text with no lookup, so the label and command key are the same untranslated
            // string, and having no dot it passes through whole.
            setNameCommandKey("IncreaseAddIncrement", "IncreaseAddIncrement");
            break;
        case 64:
            setNameCommandKey("DecreaseAddIncrement", "DecreaseAddIncrement");
            break;
        case 65:
            setNameCommandKey("IncreaseMultIncrement", "IncreaseMultIncrement");
            break;
        case 66:
            setNameCommandKey("DecreaseMultIncrement", "DecreaseMultIncrement");
            break;
        case 76:
            setNameCommandKey("menuitem.Codepad.SectionTitle", sRes);
            break;
        case 77:
            setNameCommandKey("menuitem.Codepad.DescriptiveText", sRes);
            break;
        case 78:
            setNameCommandKey("menuitem.Codepad.BoldText", sRes);
            break;
        case 79:
            setNameCommandKey("menuitem.Codepad.MonoText", sRes);
            break;
        case 80:
            setNameCommandKey("menuitem.Codepad.BulletedList", sRes);
            break;
        case 81:
            setNameCommandKey("menuitem.Codepad.PreformattedText", sRes);
            break;
        case 82:
            setNameCommandKey("menuitem.Codepad.TexEq", sRes);
            break;
        case 83:
            setNameCommandKey("menuitem.Codepad.Latex", sRes);
            break;
        case 23:
            setNameCommandKey("menuitem.Text.Comment", sRes);
            break;
        case 24:
            setNameCommandKey("menuitem.Text.Uncomment", sRes);
            break;
        case 31:
            setNameCommandKey("menuitem.Text.MergeComments", sRes);
            break;
        case 27:
            setNameCommandKey("menuitem.Text.EvaluateSelection", sRes);
            break;
        case 30:
            setNameCommandKey("contextmenuitem.HelponSelection", sRes);
            break;
        case 71:
            setNameCommandKey("menuitem.Debug.MLint", sRes);
            break;
        case 72:
            setNameCommandKey("menuitem.Debug.Profiler", sRes);
            break;
        case 47:
            setNameCommandKey("menuitem.Debug.Run", sRes);
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_go.gif"));
            setTip(sRes.getString("tooltip.Run"));
            break;
        case 43:
            setNameCommandKey("menuitem.Debug.GoUntilCursor", sRes);
            break;
        case 75:
            setNameCommandKey("menuitem.Debug.Dependency", sRes);
            break;

        case 44:
            setNameCommandKey("menuitem.Breakpoints.SetClearBreakpoint", sRes);
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/setbkpt.gif"));
            setTip(sRes.getString("tooltip.Setclearbreakpoint"));
            break;
        case 73:
            setNameCommandKey("menuitem.EnableDisableBreakpoint", sRes);
            break;
        case 74:
            setNameCommandKey("menuitem.SetModifyCondition", sRes);
            break;

        case 37:
            setNameCommandKey("toolbar.ShowFunctions", sRes);
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/function.gif"));
            setTip(sRes.getString("tooltip.Showfunction"));
            break;

        case 45:
            setNameCommandKey(MJUtilities.intlString("menuitem.Print"), "menuitem.Print");
            setTip(sRes.getString("tooltip.Print"));
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/print.gif"));

            break;
        case 29:
            setNameCommandKey(MJUtilities.intlString("menuitem.PrintSelection"), "menuitem.PrintSelection");
            break;
        case 46:
            setNameCommandKey(MJUtilities.intlString("menuitem.PageSetup"), "menuitem.PageSetup");
            break;
        case 4:
            setNameCommandKey(MJUtilities.intlString("menuitem.Preferences"), "menuitem.Preferences");
            break;
        }

        // Only codes that loaded an image take the icon-only button form; the rest show their
        // name.
        if (icon != null)
            setButtonOnlyIcon(icon);
        // Called after the switch, so the name and command key chosen above are already set when
        // it runs.
        registerAccelerator();
    }

    /** A string of the desktop's bundle. */
    private static String bundleString(String key) {
        // The bundle is fetched on every call; ResourceBundle.getBundle and getString throw
        // MissingResourceException if the bundle or key is absent, which would abort the
        // constructor.
        return ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString(key);
    }

    private void setNameCommandKey(String nameKey, ResourceBundle rb) {
        // The bundle key is used twice: its translated value becomes the label, and the key itself
        // is trimmed into the command key. A missing key throws MissingResourceException.
        setNameCommandKey(rb.getString(nameKey), nameKey);
    }

    /**
     * Sets the label, then derives the command key, which is also used as the component name. For
     * example, "menuitem.File.SaveAll" gives "SaveAll", while "Mfile" stays "Mfile".
     */
    private void setNameCommandKey(String name, String key) {
        setName(name);
        // keep only the part after the last '.' (if there is one) as the command key
        int i = key.lastIndexOf(".");
        // The second test skips a key ending in a dot. For "abc." the last dot is at index 3,
        // which is the length 4 minus 1, so the key stays "abc." rather than becoming empty.
        if (i != -1 && i < key.length() - 1) {
            key = key.substring(i + 1);
        }
        putValue(Action.ACTION_COMMAND_KEY, key);
        setComponentName(key);
    }

    /**
     * Observable ignores an observer that is already registered, so adding the same one twice
     * still gives one notification per performance.
     */
    public void addObserver(Observer o) {
        fObservable.addObserver(o);
    }

    public void removeObserver(Observer o) {
        fObservable.deleteObserver(o);
    }

    /**
     * Drops every observer, after which performing the action notifies no one.
     */
    public void removeAllObservers() {
        fObservable.deleteObservers();
    }

    public void actionPerformed(ActionEvent e) {
        // The event itself is not forwarded; observers get only the boxed type code, for example
        // 13 for the save action, and must branch on it.
        fObservable.notifyRegisteredObservers(new Integer(fType));
    }
}
