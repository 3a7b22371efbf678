package examples;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.licensing.borrowing.BorrowUI;
import com.mathworks.services.Prefs;

/**
 * Starts the desktop the way the engine does, then opens the licence borrowing window as the engine does
 * (BorrowUI.getInstance().showGUI()), with borrowing switched on as the engine's setting
 * (BorrowUI.enableFeature) leaves it for the next start. The licence manager stand-in lists the features of the
 * installation's licence files (<matlabroot>/licenses) and refuses every borrow and return.
 */
public class MdeBorrow {

    public static void main(String[] args) throws Exception {
        Prefs.setBooleanPref("com.mathworks.mde.licensing.borrowing.BorrowUI.enabled", true);
        MLDesktop.getInstance().initMainFrame(false, true, false);
        BorrowUI.getInstance().showGUI();
    }
}
