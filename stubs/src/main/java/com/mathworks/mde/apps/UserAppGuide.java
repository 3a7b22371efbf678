// Stand-in for the later desktop's guide to the user's own apps, which is not here: there is nothing to set up.
package com.mathworks.mde.apps;

public class UserAppGuide {
    public static void configure() {
    }
}
