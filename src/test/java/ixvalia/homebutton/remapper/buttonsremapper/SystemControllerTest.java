/*
 * Feeds key events to a connected SystemController accessibility service and checks what each
 * mapped slot does. connect turns the home button on and connects the service before each test;
 * tests then write a slot's type, action and extra and press keys. Timing runs on the paused main
 * looper, so idle advances the clock that separates click, double click and long press. Results
 * are read from Robolectric's records of global actions, started activities and services,
 * broadcasts, toasts and system settings.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.reciever.ButtonAdmin;
import ixvalia.homebutton.remapper.buttonsremapper.service.FL_Lollipop;
import ixvalia.homebutton.remapper.buttonsremapper.service.SystemController;

@RunWith(RobolectricTestRunner.class)
public class SystemControllerTest {

    private Application app;
    private SharedPreferences prefs;
    private SystemController service;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);
        // Only home is turned on here, so other buttons pass through unless a test turns them on.
        prefs.edit().putBoolean(PrefKeys.KEY_HOME_ENABLED, true).commit();
        service = Robolectric.setupService(SystemController.class);
        service.onServiceConnected();
    }

    private void map(String actionKey, String codeKey, String extraKey, String action, int code, String extra) {
        // Writes one slot's code, extra and action in a single commit.
        prefs.edit().putInt(codeKey, code).putString(extraKey, extra).putString(actionKey, action).commit();
    }

    private void mapHome(String action, int code, String extra) {
        map(PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.KEY_HOME_PRIMARY_CODE, PrefKeys.KEY_HOME_PRIMARY_EXTRA, action, code, extra);
    }

    private boolean press(int keyCode, int action) {
        return service.onKeyEvent(new KeyEvent(action, keyCode));
    }

    private void idle(long ms) {
        // Advances the main looper's clock and runs the delayed tasks that come due, which the
        // press timing relies on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int keyCode) {
        press(keyCode, KeyEvent.ACTION_DOWN);
        press(keyCode, KeyEvent.ACTION_UP);
        // 1000 ms is past the default 300 ms click delay, so a pending single click resolves
        // before the next press.
        idle(1000);
    }

    @Test
    public void clickDoubleClickAndLongPressRunTheirOwnSlot() {
        // Primary is the click slot, secondary the double click and tertiary the long press; the
        // expected list shows "3" as back, "4" as recents and "15" as quick settings.
        mapHome("3", PrefKeys.TYPE_SYSTEM, "");
        map(PrefKeys.KEY_HOME_SECONDARY_ACTION, PrefKeys.KEY_HOME_SECONDARY_CODE, PrefKeys.KEY_HOME_SECONDARY_EXTRA, "4", PrefKeys.TYPE_SYSTEM, "");
        map(PrefKeys.KEY_HOME_TERTIARY_ACTION, PrefKeys.KEY_HOME_TERTIARY_CODE, PrefKeys.KEY_HOME_TERTIARY_EXTRA, "15", PrefKeys.TYPE_SYSTEM, "");

        click(KeyEvent.KEYCODE_HOME);
        // Down and up with no idle, then a full click: the second tap lands within the click delay
        // and makes a double click.
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
        click(KeyEvent.KEYCODE_HOME);
        // A 600 ms hold passes the 500 ms default long-press delay; both the down and the up
        // report consumed.
        assertTrue(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
        idle(600);
        assertTrue(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP));
        idle(1000);
        // a held key's auto-repeat downs neither start the press again nor make its release a click
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        // Twelve repeats 50 ms apart hold the key for 600 ms; a repeat count above zero marks an
        // auto-repeat down, each still consumed, and the release gives the second quick settings
        // entry.
        for (int repeat = 1; repeat <= 12; repeat++) {
            idle(50);
            assertTrue(service.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, repeat)));
        }
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
        idle(1000);

        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_QUICK_SETTINGS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void keysPassThroughWhenDisabledExcludedOrCameraInFront() {
        // Back is off, so its press is not consumed; home is on, so its press is.
        assertFalse(press(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN));
        assertTrue(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));

        // Excluded packages are one colon-joined string; while a listed package is in front, home
        // passes through.
        prefs.edit().putString(PrefKeys.KEY_EXCLUDED_APPS, "com.example.game:abid:com.example.reader").commit();
        TestApps.setForeground(service, "com.example.reader");
        assertFalse(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
        prefs.edit().putString(PrefKeys.KEY_EXCLUDED_APPS, "").commit();

        TestApps.setForeground(service, "com.android.camera");
        assertFalse(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
        // the torch reports its camera use, which lifts the camera check
        FL_Lollipop.reportCameraUse(app, 0);
        // Idles so the camera-use report has reached the service before the next press.
        idle(10);
        assertTrue(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));

        prefs.edit().putBoolean(PrefKeys.KEY_REMAP_ENABLED, false).commit();
        // KEY_REMAP_ENABLED false lets home through even though KEY_HOME_ENABLED is still true.
        assertFalse(press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
    }

    @Test
    public void launchesAppsAndShortcutsAndToastsAMissingApp() throws Exception {
        // An app slot launches its package, a shortcut slot launches the component named by
        // package and extra, and an uninstalled package gives an error toast.
        TestApps.install("com.example.notes", "Notes");
        mapHome("com.example.notes", PrefKeys.TYPE_APP, "");
        click(KeyEvent.KEYCODE_HOME);
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        mapHome("com.example.notes", PrefKeys.TYPE_SHORTCUT, "com.example.notes.Main");
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());

        mapHome("com.example.gone", PrefKeys.TYPE_APP, "");
        click(KeyEvent.KEYCODE_HOME);
        assertEquals("Error Occured!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemActionsKeepTheirBounds() {
        // System action "5" runs the power dialog global action.
        mapHome("5", PrefKeys.TYPE_SYSTEM, "");
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(Collections.singletonList(GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());

        mapHome("17", PrefKeys.TYPE_SYSTEM, "");
        // Brightness up ("17") adds 25, so 100 becomes 125; at 240 it leaves the value and toasts
        // Full Brightness, and brightness down ("18") at 5 likewise leaves it and toasts Low
        // Brightness.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(125, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 240);
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(240, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("Full Brightness", ShadowToast.getTextOfLatestToast());
        mapHome("18", PrefKeys.TYPE_SYSTEM, "");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 5);
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(5, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("Low Brightness", ShadowToast.getTextOfLatestToast());

        mapHome("19", PrefKeys.TYPE_SYSTEM, "");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Action "19" flips the current wifi state on each press.
        wifi.setWifiEnabled(false);
        click(KeyEvent.KEYCODE_HOME);
        assertTrue(wifi.isWifiEnabled());
        click(KeyEvent.KEYCODE_HOME);
        assertFalse(wifi.isWifiEnabled());

        mapHome("10", PrefKeys.TYPE_SYSTEM, "");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Action "10" steps the ringer from normal to silent to vibrate and back to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /**
     * Settings.System on a device where the app has not been allowed to write system settings.
     */
    @Implements(Settings.System.class)
    public static class NoWriteSettings extends ShadowSettings.ShadowSystem {
        /**
         * Any Settings.System write that reaches this method throws SecurityException, as on a
         * device where writing system settings is not allowed.
         */
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
            throw new SecurityException("WRITE_SETTINGS not granted");
        }
    }

    @Test
    @Config(shadows = NoWriteSettings.class)
    public void brightnessWithoutWriteSettingsShowsAToast() {
        // The refused brightness write ends in a toast, and the test goes on to check its text.
        mapHome("17", PrefKeys.TYPE_SYSTEM, "");
        click(KeyEvent.KEYCODE_HOME);
        assertEquals("Cannot change brightness!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockScreenNeedsAnActiveAdmin() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Lock screen ("7") needs ButtonAdmin as an active device admin; without it the keyguard
        // stays unlocked and a toast says so.
        mapHome("7", PrefKeys.TYPE_SYSTEM, "");
        click(KeyEvent.KEYCODE_HOME);
        assertFalse(keyguard.isKeyguardLocked());
        assertEquals("Cannot turn screen off. needs Device Admin", ShadowToast.getTextOfLatestToast());

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ButtonAdmin.class));
        click(KeyEvent.KEYCODE_HOME);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void flashlightTurnsOnAndOffThroughFlLollipop() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with a flash unit is added as id "0" so the torch has a camera to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        mapHome("8", PrefKeys.TYPE_SYSTEM, "");

        click(KeyEvent.KEYCODE_HOME);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FL_Lollipop.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the service start, so the torch service is built from the
        // recorded intent and started here with flags 0 and start id 1.
        ServiceController<FL_Lollipop> torch = Robolectric.buildService(FL_Lollipop.class, start).create().startCommand(0, 1);
        idle(10);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // cameraActive turns true after the looper idles, once the torch has reported its camera
        // use.
        assertTrue(service.cameraActive);

        // With FL_Lollipop listed as running, the next flashlight press stops it instead of
        // starting it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FL_Lollipop.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(FL_Lollipop.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the torch service turns the torch off and clears cameraActive.
        torch.destroy();
        idle(10);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(service.cameraActive);
    }

    @Test
    public void changedDelaysTakeEffect() {
        map(PrefKeys.KEY_HOME_SECONDARY_ACTION, PrefKeys.KEY_HOME_SECONDARY_CODE, PrefKeys.KEY_HOME_SECONDARY_EXTRA, "4", PrefKeys.TYPE_SYSTEM, "");
        map(PrefKeys.KEY_HOME_TERTIARY_ACTION, PrefKeys.KEY_HOME_TERTIARY_CODE, PrefKeys.KEY_HOME_TERTIARY_EXTRA, "15", PrefKeys.TYPE_SYSTEM, "");
        // Raised delays: long press 1000 ms and click 800 ms.
        prefs.edit().putInt(PrefKeys.KEY_LONG_PRESS_DELAY, 1000).putInt(PrefKeys.KEY_CLICK_DELAY, 800).commit();

        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        idle(700);
        // At 700 ms the new long-press delay has not passed, so nothing has run; after 1100 ms and
        // the release, the long-press action has run once.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        idle(400);
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
        assertEquals(Collections.singletonList(GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(service).getGlobalActionsPerformed());

        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        press(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
        // 500 ms between taps is over the 300 ms default but under the new 800 ms click delay, so
        // the taps still make a double click and run recents.
        idle(500);
        click(KeyEvent.KEYCODE_HOME);
        assertEquals(Arrays.asList(GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void headsetSlotsRun() {
        // The headset key uses the play-pause slots and needs KEY_PLAY_PAUSE_ENABLED; the primary
        // slot is left unset.
        prefs.edit().putBoolean(PrefKeys.KEY_PLAY_PAUSE_ENABLED, true).commit();
        map(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_SECONDARY_CODE, PrefKeys.KEY_PLAY_PAUSE_SECONDARY_EXTRA, "3", PrefKeys.TYPE_SYSTEM, "");
        map(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_TERTIARY_CODE, PrefKeys.KEY_PLAY_PAUSE_TERTIARY_EXTRA, "4", PrefKeys.TYPE_SYSTEM, "");

        click(KeyEvent.KEYCODE_HEADSETHOOK);
        // With the primary slot unset, a headset click sends a media button broadcast carrying a
        // play/pause key event.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, ((KeyEvent) sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

        // A double click runs "3" (back), and the 600 ms hold below runs "4" (recents).
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        idle(600);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }
}
