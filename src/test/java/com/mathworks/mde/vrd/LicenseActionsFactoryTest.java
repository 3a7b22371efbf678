package com.mathworks.mde.vrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Without a licensing implementation the desktop's licence actions stay disabled and refuse start-up. */
public class LicenseActionsFactoryTest {

    @Test
    public void withoutLicensingEverythingIsRefused() {
        LicenseActions actions = LicenseActionsFactory.getLicenseActions();
        assertFalse(actions.isEnabled());
        assertFalse(actions.startup(null));
        assertEquals(0, actions.getActions(null).length);
    }
}
