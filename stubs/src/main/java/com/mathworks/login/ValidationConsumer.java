// Stand-in for the maker's sign-in framework: ValidationConsumer, the side that asks for a sign-in (does it
// have a display, and which component the sign-in window belongs to).
package com.mathworks.login;

import java.awt.Component;

public interface ValidationConsumer {
    boolean hasDisplay();

    Component getInvoker();
}
