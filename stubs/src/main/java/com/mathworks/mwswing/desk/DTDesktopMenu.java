// Stand-in for the maker's docking desktop framework: DTDesktopMenu, a frame's Desktop menu.
package com.mathworks.mwswing.desk;

public class DTDesktopMenu extends DTMenu {
    public DTDesktopMenu(String name, boolean lazy) {
        super(name, lazy);
    }
}
