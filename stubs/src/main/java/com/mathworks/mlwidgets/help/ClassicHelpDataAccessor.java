// Stand-in for the maker's help widgets: the help of the installed products as the classic help browser
// reads it (HelpInfo).
package com.mathworks.mlwidgets.help;

public class ClassicHelpDataAccessor {
    public static HelpInfoItem[] getInstalledProductHelpInfo() {
        return HelpInfo.getInstalledProductHelpInfo();
    }
}
