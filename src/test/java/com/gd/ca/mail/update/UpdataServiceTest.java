/*
 * Checks that isNewer compares dotted versions numerically, part by part. 1.10 beats 1.9 and an
 * extra nonzero part wins, but an extra zero part does not.
 */
package com.gd.ca.mail.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdataServiceTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertTrue(UpdataService.isNewer("1.10", "1.9"));
        assertTrue(UpdataService.isNewer("1.0.1", "1.0"));
        assertFalse(UpdataService.isNewer("1.0", "1.0.0"));
        assertFalse(UpdataService.isNewer("0.9", "1.0"));
    }
}
