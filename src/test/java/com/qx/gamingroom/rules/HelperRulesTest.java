/*
 * Checks small helpers of the app: the preset-name validator and the blank and Chinese-text tests
 * of CommonUtils, NotchManager's choice of a NotchHandler from Build.MANUFACTURER, DeveloperUtils'
 * reads of global settings and a system property, and ConfigUtils.clearButtonSlot on a paired
 * slot. Each test first sets up the Robolectric environment itself, through reflection,
 * Settings.Global or ShadowSystemProperties, and then reads the helper's answer.
 */
package com.qx.gamingroom.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.DeveloperUtils;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.notch.NotchHandler;
import com.qx.gamingroom.notch.NotchManager;
import com.qx.gamingroom.notch2.HuaweiNotchSupport;
import com.qx.gamingroom.notch2.OppoNotchSupport;
import com.qx.gamingroom.notch2.PieNotchHandler;
import com.qx.gamingroom.notch2.VivoNotchSupport;
import com.qx.gamingroom.notch2.XiaomiNotchSupport;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The preset-name and list filters of the home list, the notch vendor choice and the
 * developer-settings reads of the activation check.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    @BeforeClass
    public static void startStubServer() {
        StubHttpServer.start();
    }

    /** Rename (HomeFragment EDIT_PRESET_NAME), download choice (202005) and locale filter (202003). */
    @Test
    public void presetNameAndListFilters() {
        CommonUtils.NameValidator validator = CommonUtils.getNameValidator();
        // Each of slash, backslash, colon, asterisk, question mark, double quote, less-than,
        // greater-than and vertical bar is rejected on its own inside a name, while letters,
        // digits, spaces and Chinese text pass.
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            assertTrue(bad, validator.containsSpecialChars(bad));
        }
        assertFalse(validator.containsSpecialChars("My preset 2"));
        assertFalse(validator.containsSpecialChars("吃鸡 预设"));

        // Null and a whitespace-only string both count as blank, while any visible text does not.
        assertTrue(CommonUtils.isBlank(null));
        assertTrue(CommonUtils.isBlank(" "));
        assertFalse(CommonUtils.isBlank("http://x/map.ini"));

        // One Chinese character anywhere is enough, as in the string that mixes Latin and Chinese
        // text.
        assertTrue(CommonUtils.containsChinese("和平精英"));
        assertTrue(CommonUtils.containsChinese("PUBG 国际服"));
        assertFalse(CommonUtils.containsChinese("PUBG Mobile"));
    }

    /** The handler queryInfo settles on for each vendor, from a window not attached yet. */
    @Test
    public void notchHandlerFollowsTheVendor() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Object[][] vendors = {
                {"HUAWEI", HuaweiNotchSupport.class},
                {"OPPO", OppoNotchSupport.class},
                {"vivo", VivoNotchSupport.class},
                {"Xiaomi", XiaomiNotchSupport.class},
                {"Google", PieNotchHandler.class}};
        for (Object[] vendor : vendors) {
            // MANUFACTURER is a static final field, so it is replaced through reflection for each
            // vendor.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", vendor[0]);
            // The handler is reset to a PieNotchHandler before every query so that the previous
            // vendor's choice cannot carry over. For the last entry the test therefore only shows
            // that no vendor handler replaces it.
            ReflectionHelpers.setField(NotchManager.getInstance(), "handler", new PieNotchHandler());
            NotchManager.getInstance().queryInfo(activity, info -> { });
            // The private handler field is read back directly, and the assertion message names the
            // vendor that failed.
            NotchHandler chosen = ReflectionHelpers.getField(NotchManager.getInstance(), "handler");
            assertEquals((String) vendor[0], vendor[1], chosen.getClass());
        }
    }

    /** Settings.Global switches and the MIUI security property the activation check reads. */
    @Test
    public void developerSettingsAreRead() {
        MyApplication app = MyApplication.getInstance();
        ContentResolver resolver = app.getContentResolver();
        // Under Robolectric none of the switches is set at first, so all three reads start out
        // false.
        assertFalse(DeveloperUtils.isDeveloperModeEnabled(app));
        assertFalse(DeveloperUtils.isUsbDebuggingEnabled(app));
        assertFalse(DeveloperUtils.isUsbDebuggingSecurityEnabled(app));

        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        // The security switch is a system property, not a Settings entry, so it is set through
        // ShadowSystemProperties.
        ShadowSystemProperties.override("persist.security.adbinput", "1");

        assertTrue(DeveloperUtils.isDeveloperModeEnabled(app));
        assertTrue(DeveloperUtils.isUsbDebuggingEnabled(app));
        assertTrue(DeveloperUtils.isUsbDebuggingSecurityEnabled(app));
    }

    /** Clearing the last slot of the 358-421 pairs clears its partner 32 below, not the next band. */
    @Test
    public void clearingTheLastPairedSlotClearsItsPartner() {
        ButtonBinding[] t = KeyMapCodecTest.table();
        KeyMapCodecTest.put(t, 389, 9, "b", 520, 500, 5, 6, 0);
        KeyMapCodecTest.put(t, 421, 9, "b", 560, 550, 5, 6, 0);
        KeyMapCodecTest.put(t, 453, 10, "a", 600, 600, 12, 0, 0);

        // Slot 421 is the last slot of the paired band. Its partner, 421 - 32 = 389, is cleared,
        // while slot 453 (421 + 32, the start of the next band) keeps x 600.
        ConfigUtils.clearButtonSlot(t, 421);

        assertEquals(-1, t[389].x);
        assertEquals(600, t[453].x);
    }
}
