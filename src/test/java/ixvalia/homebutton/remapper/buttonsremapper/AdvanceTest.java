/*
 * Robolectric tests that drive the Advance screen as a user would: MainActivity's advance options
 * row opens it, list rows are clicked and the switch is toggled, and each change is checked in the
 * preferences file. The exclusion test also feeds a home key down into a connected
 * SystemController. There, onKeyEvent returning false means the key passed through, and true means
 * it was taken for remapping.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.activity.Advance;
import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;
import ixvalia.homebutton.remapper.buttonsremapper.service.SystemController;

@RunWith(RobolectricTestRunner.class)
public class AdvanceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same private preferences file the screens use, so the assertions see their commits.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);

    private Advance openAdvance() {
        MainActivity main = TestApps.openMain();
        main.findViewById(R.id.lay_advance_options).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(getMainLooper()).idle();
        // Builds Advance from the intent MainActivity actually started, so the test also covers
        // that navigation.
        return Robolectric.buildActivity(Advance.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void toggle(Advance advance, String pkg) {
        // The row position comes from the screen's own packages list, so it matches the list
        // order.
        int position = advance.packages.indexOf(pkg);
        advance.appList.performItemClick(null, position, position);
    }

    private boolean isChecked(Advance advance, String pkg) {
        return advance.appList.isItemChecked(advance.packages.indexOf(pkg));
    }

    /**
     * True when SystemController took the key, false when it passed the key through with the given
     * app in front.
     */
    private boolean homeDownWith(SystemController service, String foreground) {
        TestApps.setForeground(service, foreground);
        return service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
    }

    @Test
    public void checkedAppsAreExcludedFromRemapping() throws Exception {
        TestApps.install("com.example.game", "Game");
        TestApps.install("com.example.reader", "Reader");
        TestApps.install("com.example.notes", "Notes");
        // Home remapping is switched on so that only the exclusion list decides whether the key
        // passes through.
        prefs.edit().putBoolean(PrefKeys.KEY_HOME_ENABLED, true).commit();
        SystemController service = Robolectric.setupService(SystemController.class);
        // Connected before any key event is sent.
        service.onServiceConnected();
        Advance advance = openAdvance();

        toggle(advance, "com.example.game");
        toggle(advance, "com.example.reader");
        // Packages are joined in list order with the separator.
        assertEquals("com.example.game:abid:com.example.reader", prefs.getString(PrefKeys.KEY_EXCLUDED_APPS, ""));
        assertFalse(homeDownWith(service, "com.example.reader"));
        assertTrue(homeDownWith(service, "com.example.notes"));

        // Clicking a checked row again unchecks it and drops it from the stored string.
        toggle(advance, "com.example.game");
        assertEquals("com.example.reader", prefs.getString(PrefKeys.KEY_EXCLUDED_APPS, ""));
        assertTrue(homeDownWith(service, "com.example.game"));

        // the stored state shows when the screen opens again
        Advance reopened = openAdvance();
        assertTrue(isChecked(reopened, "com.example.reader"));
        assertFalse(isChecked(reopened, "com.example.game"));
    }

    @Test
    public void cameraSwitchStoresItsSetting() {
        SwitchCompat skipOnCamera = openAdvance().findViewById(R.id.skip_on_camera);
        // An unset value shows the switch on.
        assertTrue(skipOnCamera.isChecked());
        skipOnCamera.setChecked(false);
        // setChecked fires the listener, and its synchronous commit makes the new value readable
        // at once.
        assertFalse(prefs.getBoolean(PrefKeys.KEY_SKIP_ON_CAMERA, true));
    }
}
