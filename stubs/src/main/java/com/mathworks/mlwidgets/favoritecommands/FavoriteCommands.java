// Stand-in for the later desktop's favorite commands, which are not here: the feature is off.
package com.mathworks.mlwidgets.favoritecommands;

public class FavoriteCommands {
    private static final FavoriteCommands INSTANCE = new FavoriteCommands();

    public static boolean isEnabled() {
        return false;
    }

    public static FavoriteCommands getInstance() {
        return INSTANCE;
    }

    public void setFactoryFavoritesLoaded() {
    }
}
