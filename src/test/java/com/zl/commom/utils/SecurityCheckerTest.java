package com.zl.commom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

/** The risk level from the mask: only checks the mask selects count, bit by bit for the string checks. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {

    @Test
    public void riskLevelFromHitMask() throws Exception {
        java.lang.reflect.Field field = SecurityChecker.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        StandInServer.start(); // the process's proxy: network bit 1 is hit
        // Written the way isDeveloper reads it (Android moves this Secure key to Global).
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ADB_ENABLED, 1);
        SecurityChecker checker = SecurityChecker.getInstance(RuntimeEnvironment.getApplication());

        JsonObject detail = new JsonObject();
        assertEquals(1, checker.calculateRiskLevel(new String[]{"1", "0", "0", "1"}, detail));
        assertTrue(detail.has("isDeveloper") && detail.has("isUsbDebugging"));
        String[] proxyBit = {"1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "01"};
        assertEquals(2, checker.calculateRiskLevel(proxyBit, null));
        String[] vpnBit = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "10"};
        assertEquals(0, checker.calculateRiskLevel(vpnBit, null));
        assertEquals(0, checker.calculateRiskLevel(null, null));
    }
}
