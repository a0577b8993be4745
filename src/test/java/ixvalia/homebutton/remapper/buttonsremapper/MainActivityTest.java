/*
 * Checks the main screen against stored preferences: each button row's label, the master switch
 * and its accessibility flow, row and menu navigation, the delay dialogs and the reset to
 * defaults. Tests write the preferences they need with map or a direct edit before opening the
 * screen, so the first labels already reflect them; one check writes after opening to show a label
 * following a change. Dialog buttons go through clickButton, which idles the main looper so the
 * click's posted work has finished before the asserts.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.activity.Advance;
import ixvalia.homebutton.remapper.buttonsremapper.activity.Buttons_Handler;
import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;
import ixvalia.homebutton.remapper.buttonsremapper.service.SystemController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);
    }

    private void map(String actionKey, String codeKey, String action, int code) {
        // Writes the type code and action string in one commit; commit, unlike apply, returns only
        // after the values are stored.
        prefs.edit().putInt(codeKey, code).putString(actionKey, action).commit();
    }

    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so the work the button click posted has run.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void labelsShowEachSlotsActionAndFollowChanges() throws Exception {
        TestApps.install("com.example.notes", "Notes");
        map(PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.KEY_HOME_PRIMARY_CODE, "8", PrefKeys.TYPE_SYSTEM);
        map(PrefKeys.KEY_BACK_PRIMARY_ACTION, PrefKeys.KEY_BACK_PRIMARY_CODE, "com.example.notes", PrefKeys.TYPE_APP);
        map(PrefKeys.KEY_MENU_PRIMARY_ACTION, PrefKeys.KEY_MENU_PRIMARY_CODE, "com.example.gone", PrefKeys.TYPE_APP);
        map(PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION, PrefKeys.KEY_VOLUME_UP_PRIMARY_CODE, "com.example.notes", PrefKeys.TYPE_SHORTCUT);
        MainActivity main = TestApps.openMain();

        // Each slot type gives its own label: system code "8" its action name, an installed
        // package its app label, a missing package a notice, a shortcut its package's label, and
        // an unset slot "Default".
        assertEquals("Flashlight", main.homeActionText.getText().toString());
        assertEquals("Notes", main.backActionText.getText().toString());
        assertEquals("Assigned app not found.", main.recentAppsActionText.getText().toString());
        assertEquals("Notes", main.volumeUpActionText.getText().toString());
        assertEquals("Default", main.volumeDownActionText.getText().toString());

        // Written after the screen opened, yet the headset label changes, so the screen follows
        // preference changes without being reopened.
        map(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_PRIMARY_CODE, "21", PrefKeys.TYPE_SYSTEM);
        assertEquals("Play / pause", main.headsetActionText.getText().toString());
    }

    @Test
    public void enableSwitchWithTheServiceEnabledStartsAndStopsIt() {
        TestApps.enableAccessibilityService(true);
        MainActivity main = TestApps.openMain();
        // With the accessibility service already enabled, opening the screen shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each toggle both writes KEY_REMAP_ENABLED and starts or stops SystemController;
        // Robolectric records these as the next started or stopped service.
        main.enablerSwitch.setChecked(true);
        assertTrue(prefs.getBoolean(PrefKeys.KEY_REMAP_ENABLED, false));
        assertEquals(SystemController.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.enablerSwitch.setChecked(false);
        assertFalse(prefs.getBoolean(PrefKeys.KEY_REMAP_ENABLED, true));
        assertEquals(SystemController.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void enableSwitchWithoutTheServiceAsksForAccessibility() {
        MainActivity main = TestApps.openMain();
        // Without the service, turning the switch on shows a dialog whose positive button opens
        // accessibility settings for a result.
        main.enablerSwitch.setChecked(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        // back from the settings with the service enabled
        main.enablerSwitch.setChecked(false);
        TestApps.enableAccessibilityService(true);
        // The result handler checks the service at return time: enabled turns the switch on, while
        // disabled leaves it off and stores false.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(main.enablerSwitch.isChecked());
        // and with it disabled again
        TestApps.enableAccessibilityService(false);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(main.enablerSwitch.isChecked());
        assertFalse(prefs.getBoolean(PrefKeys.KEY_REMAP_ENABLED, true));

        // cancelling the dialog turns the switch back off
        main.enablerSwitch.setChecked(true);
        // Cancelling the dialog, not only a button, turns the switch back off.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(main.enablerSwitch.isChecked());
    }

    @Test
    public void buttonRowsOpenButtonsHandlerAndAdvanceOpensAfterTheAd() {
        MainActivity main = TestApps.openMain();
        int[] rows = {R.id.lay_back_button, R.id.lay_home_btn, R.id.lay_recent_apps_button,
                R.id.lay_volume_up_button, R.id.lay_volume_down_button, R.id.lay_headset_button};
        // The loop index is the expected button_id, so the row order pins back=0, home=1, recent
        // apps=2, volume up=3, volume down=4 and headset=5.
        for (int buttonId = 0; buttonId < rows.length; buttonId++) {
            main.findViewById(rows[buttonId]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(Buttons_Handler.class.getName(), next.getComponent().getClassName());
            assertEquals(buttonId, next.getIntExtra("button_id", -1));
        }

        main.findViewById(R.id.lay_advance_options).performClick();
        // Advance options first shows a progress dialog; Advance starts only after the main looper
        // runs the posted work that closes it.
        assertTrue(main.progressDialog.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(main.progressDialog.isShowing());
        assertEquals(Advance.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void delayDialogsStoreNumbersOnly() {
        MainActivity main = TestApps.openMain();
        main.findViewById(R.id.lay_long_press_ui).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.delay_edit)).setText("700");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        // A number is stored as an int and the label shows it with the "ms(delay)" suffix.
        assertEquals(700, prefs.getInt(PrefKeys.KEY_LONG_PRESS_DELAY, 0));
        assertEquals("700 ms(delay)", main.longPressOptionsText.getText().toString());

        main.findViewById(R.id.lay_double_tap_ui).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.delay_edit)).setText("");
        // An empty entry is refused with a toast and leaves KEY_CLICK_DELAY unwritten, so the
        // label still shows the 300 ms default.
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Only Numbers can be used", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(PrefKeys.KEY_CLICK_DELAY));
        assertEquals("300 ms(delay)", main.doubleTapOptionsText.getText().toString());
    }

    @Test
    public void menuOpensAccessibilityLoadsDefaultsAndShowsThePolicy() {
        map(PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.KEY_HOME_PRIMARY_CODE, "8", PrefKeys.TYPE_SYSTEM);
        // Non-default values give the reset something to undo: home enabled, a home system action
        // and a 900 ms long-press delay.
        prefs.edit().putBoolean(PrefKeys.KEY_HOME_ENABLED, true).putInt(PrefKeys.KEY_LONG_PRESS_DELAY, 900).commit();
        MainActivity main = TestApps.openMain();

        shadowOf(main).clickMenuItem(R.id.action_access);
        // The accessibility menu item starts settings for a result, as the switch's dialog does.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(main).clickMenuItem(R.id.action_default);
        // The defaults item asks first; after the positive button, home is off, its code is
        // TYPE_NONE, the delays are 500 and 300 ms and the labels show the reset values.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean(PrefKeys.KEY_HOME_ENABLED, true));
        assertEquals(PrefKeys.TYPE_NONE, prefs.getInt(PrefKeys.KEY_HOME_PRIMARY_CODE, -1));
        assertEquals(500, prefs.getInt(PrefKeys.KEY_LONG_PRESS_DELAY, 0));
        assertEquals(300, prefs.getInt(PrefKeys.KEY_CLICK_DELAY, 0));
        assertEquals("Default", main.homeActionText.getText().toString());
        assertEquals("500 ms(delay)", main.longPressOptionsText.getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_privacy);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        // The privacy item shows a dialog with the title Privacy Policy.
        assertEquals("Privacy Policy", shadowOf(policy).getTitle().toString());
    }

    @Test
    public void loadDefaultsResetsEveryTypeKeyAndKeepsTheServiceRunning() {
        prefs.edit().putString(PrefKeys.KEY_HOME_SECONDARY_ACTION, "4").putString(PrefKeys.KEY_MENU_SECONDARY_ACTION, "4")
                .putBoolean(PrefKeys.KEY_HOME_ENABLED, true).commit();
        for (String[] keys : Buttons_Handler.BUTTON_KEYS) {
            for (int slot = 0; slot < 3; slot++) {
                // The test uses index 2 + 3 * slot of each BUTTON_KEYS row as a code key, so slots
                // 0, 1 and 2 use indexes 2, 5 and 8.
                prefs.edit().putInt(keys[2 + 3 * slot], PrefKeys.TYPE_SYSTEM).commit();
            }
        }
        // Connected before the reset so the test can check how the service treats keys afterwards.
        SystemController service = Robolectric.setupService(SystemController.class);
        service.onServiceConnected();
        MainActivity main = TestApps.openMain();

        main.resetToDefaults();
        // After the reset every key ending in _code must hold TYPE_NONE and every key ending in
        // _action a String, including the code keys and "4" actions written above.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().endsWith("_code")) {
                assertEquals(entry.getKey(), PrefKeys.TYPE_NONE, entry.getValue());
            } else if (entry.getKey().endsWith("_action")) {
                assertTrue(entry.getKey(), entry.getValue() instanceof String);
            }
        }
        // After connecting again, a home press is not consumed, because the reset turned
        // KEY_HOME_ENABLED off.
        service.onServiceConnected();
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
    }
}
