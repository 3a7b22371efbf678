// Stand-in for the online engine's user manager: the products the signed-in user is entitled to. The
// sign-in service is not here and no user is ever signed in, so the list is empty.
package com.mathworks.matlabserver.internalservices.workersecurity;

public class UserManager {
    public static final class EntitledProducts {
        public String[] getEntitledProducts() {
            return new String[0];
        }
    }

    public EntitledProducts getEntitledProducts() {
        return new EntitledProducts();
    }
}
