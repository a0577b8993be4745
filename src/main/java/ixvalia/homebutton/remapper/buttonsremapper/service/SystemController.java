package ixvalia.homebutton.remapper.buttonsremapper.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixvalia.homebutton.remapper.buttonsremapper.reciever.ButtonAdmin;

import config.PrefKeys;

/**
 * Key event situation description
 * 1.Click: key released and not pressed again within the double-tap delay (clickDelay)
 * 2.Double Click: key released a second time within clickDelay of the first release
 * 3.Long Click: key held down for the long-press delay (longPressDelay)
 */
public class SystemController extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener{

    // configuration variables
    public boolean remapEnabled = true;
    /**
     * Per-button switches, read in onServiceConnected and refreshed by onSharedPreferenceChanged.
     * When a button's flag is false, onKeyEvent hands its events to the system unchanged.
     * menuEnabled gates both KEYCODE_MENU and KEYCODE_APP_SWITCH.
     */
    public boolean backEnabled, homeEnabled, menuEnabled, volumeUpEnabled, volumeDownEnabled, playPauseEnabled;
    /**
     * Package names in which no key is remapped, joined by ":abid:" and split by splitPackageList.
     * An empty string means no exclusions, and onKeyEvent then skips the lookup.
     */
    public String excludedApps = "";
    /**
     * When true, onKeyEvent passes keys through while a package whose name contains "camera" is in
     * front, unless cameraActive is set.
     */
    public boolean skipOnCamera = true;
    /**
     * Package of the window last reported in front by a TYPE_WINDOW_STATE_CHANGED event. The
     * running-process list cannot tell this, as it holds only this app's own processes.
     */
    public String foregroundPackage = "";

    /**
     * Each button has three slots, and each slot is a triple of action, type code and extra. For
     * TYPE_APP and TYPE_SHORTCUT the action is a package name. For TYPE_SYSTEM it is a number
     * string such as "2" or "17" that picks a case in runMappedAction.
     */
    public String backPrimaryAction = "", backSecondaryAction = "", backTertiaryAction = "";
    /**
     * The type code tells runMappedAction how to read the action string. TYPE_NONE is rewritten
     * there to system action "1", the button's own default behaviour.
     */
    public int backPrimaryCode = PrefKeys.TYPE_NONE, backSecondaryCode = PrefKeys.TYPE_NONE, backTertiaryCode = PrefKeys.TYPE_NONE;
    /**
     * Extras are read only for TYPE_SHORTCUT, where they hold the activity class name passed with
     * the action's package to ComponentName.
     */
    public String backPrimaryExtra = "", backSecondaryExtra = "", backTertiaryExtra = "";

    /**
     * Home triples, dispatched for KEYCODE_HOME with codes 20, 21 and 22.
     */
    public String homePrimaryAction = "", homeSecondaryAction = "", homeTertiaryAction = "";
    public int homePrimaryCode = PrefKeys.TYPE_NONE, homeSecondaryCode = PrefKeys.TYPE_NONE, homeTertiaryCode = PrefKeys.TYPE_NONE;
    public String homePrimaryExtra ="", homeSecondaryExtra ="", homeTertiaryExtra ="";

    /**
     * The menu triples serve both KEYCODE_MENU and KEYCODE_APP_SWITCH in dispatchSlotAction, with
     * codes 30 to 32.
     */
    public String menuPrimaryAction = "", menuSecondaryAction = "", menuTertiaryAction = "";
    public int menuPrimaryCode = PrefKeys.TYPE_NONE, menuSecondaryCode = PrefKeys.TYPE_NONE, menuTertiaryCode = PrefKeys.TYPE_NONE;
    public String menuPrimaryExtra ="", menuSecondaryExtra ="", menuTertiaryExtra ="";

    /**
     * With TYPE_NONE, the volume-up tertiary slot starts handleVolumeUpHold, and the other two
     * slots give one step up each.
     */
    public String volumeUpPrimaryAction = "", volumeUpSecondaryAction = "", volumeUpTertiaryAction = "";
    public int volumeUpPrimaryCode = PrefKeys.TYPE_NONE, volumeUpSecondaryCode = PrefKeys.TYPE_NONE, volumeUpTertiaryCode = PrefKeys.TYPE_NONE;
    public String volumeUpPrimaryExtra="", volumeUpSecondaryExtra = "", volumeUpTertiaryExtra = "";

    /**
     * With TYPE_NONE, the volume-down tertiary slot starts handleVolumeDownHold, and the other two
     * slots give one step down each.
     */
    public String volumeDownPrimaryAction = "", volumeDownSecondaryAction = "", volumeDownTertiaryAction = "";
    public int volumeDownPrimaryCode = PrefKeys.TYPE_NONE, volumeDownSecondaryCode = PrefKeys.TYPE_NONE, volumeDownTertiaryCode = PrefKeys.TYPE_NONE;
    public String volumeDownPrimaryExtra="", volumeDownSecondaryExtra = "", volumeDownTertiaryExtra = "";

    /**
     * Play/pause triples are used for KEYCODE_HEADSETHOOK, with codes 60 to 62.
     */
    public String playPausePrimaryAction = "", playPauseSecondaryAction = "", playPauseTertiaryAction = "";
    public int playPausePrimaryCode = PrefKeys.TYPE_NONE, playPauseSecondaryCode = PrefKeys.TYPE_NONE, playPauseTertiaryCode = PrefKeys.TYPE_NONE;
    public String playPausePrimaryExtra = "", playPauseSecondaryExtra = "", playPauseTertiaryExtra = "";

    /**
     * The double-tap window and the long-press hold time in ms, as set on the settings screen.
     */
    public int clickDelay = 300, longPressDelay = 500;

    /**
     * Slot indices compared in dispatchSlotAction: primary runs on a single click, secondary on a
     * double click and tertiary on a long press. The three values only need to differ from each
     * other.
     */
    public int primarySlot = 0, secondarySlot = 1, tertiarySlot = 2;

    /**
     * Opened in onServiceConnected and null until then, which is why onDestroy catches
     * NullPointerException around the unregister call.
     */
    public SharedPreferences prefs;

    // toggle variables
    public boolean muted = false;
    /**
     * Set and cleared by cameraStateReceiver, and cleared again by toggleFlashlight when it stops
     * the flashlight service. While it is true, the camera pass-through in onKeyEvent is off.
     */
    public boolean cameraActive = false;
    /**
     * Tracks the rotation lock toggled by system action "20". It is held only in memory, so each
     * new service instance starts at false whatever USER_ROTATION currently holds.
     */
    public boolean rotationLocked = false;

    // clicking services
    public int pressCount = 0;
    /**
     * pressCount counts releases in the current clickDelay window. secondPressPending is true while
     * that window's decision runnable is queued.
     */
    public boolean secondPressPending = false;

    /**
     * keyReleased is cleared on each fresh key down and set on the release, so the long-press
     * runnable can tell whether the key is still down. longPressFired records that the tertiary
     * slot ran for the current press, so its release is swallowed.
     */
    public boolean keyReleased, longPressFired;
    /**
     * A new Handler is made on each fresh key down, and both the long-press and the click-decision
     * runnables are posted on it. It stays null until the first key down, which the release path
     * relies on when it catches NullPointerException.
     */
    public Handler handler;
    /**
     * The long-press runnable of the latest key down, removed from handler when the key comes up
     * before longPressDelay.
     */
    public Runnable pendingRunnable;
    /**
     * Set on the down of the matching volume key and cleared on its up. The hold loops repeat only
     * while the matching flag is true.
     */
    public boolean volumeDownHeld, volumeUpHeld;

    /**
     * Application context assigned at the end of onServiceConnected and used for toasts, activity
     * starts and system services. Methods that use it need the service to be connected first.
     */
    public Context context;

    /**
     * A BroadcastReceiver that tracks the camera state reported by the camera detector broadcast.
     */
    public BroadcastReceiver cameraStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "call_camera" extra decides the state: 0 sets cameraActive and 1 clears it. Any
            // other value, including a missing extra that yields the default 4, leaves it
            // unchanged.
            int cameraState = intent.getIntExtra("call_camera", 4);
            if (cameraState == 0) {
                cameraActive = true;
            }else if (cameraState==1) {
                cameraActive = false;
            }
        }
    };

    /***
     * @return a String array of package names
     */
    public String[] splitPackageList(String packageList){
        // The separator has no regex metacharacters, so it splits literally. Trailing empty pieces
        // are dropped, so "a.b:abid:c.d:abid:" gives ["a.b", "c.d"].
        return packageList.split(":abid:");
    }

    /**
     * Only as current as the last TYPE_WINDOW_STATE_CHANGED event. Before any such event
     * foregroundPackage is empty, and the result is false.
     */
    public boolean isCameraForeground(){
        // Any app in front whose package name contains "camera" counts, not only one specific
        // app.
        return foregroundPackage.contains("camera");
    }

    /**
     * Re-splits the stored list on every call and returns true at the first entry equal to
     * foregroundPackage.
     */
    public boolean isExcludedAppForeground(){
        final String[] excludedNames = splitPackageList(excludedApps);

        //check whether an excluded app is in the foreground
        for (String name : excludedNames) {
            // Matching is exact on the package name.
            if (name.equals(foregroundPackage))
                return true;
        }
        // No entry matched, including the case where the list is empty or holds only separators.
        return false;
    }

    /**
     * Starts the launcher through a CATEGORY_HOME intent rather than the global home action.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service, not from an
     * activity.
     */
    @SuppressLint("WrongConstant")
    public void goHome(){
        Intent HomeIntent = new Intent();
        HomeIntent.setAction(Intent.ACTION_MAIN);
        HomeIntent.addCategory(Intent.CATEGORY_HOME);
        HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(HomeIntent);
    }

    /**
     * Builds the runnable that onKeyEvent posts for longPressDelay on each fresh key down. The
     * captured event is that key down, and its key code picks the button in dispatchSlotAction.
     */
    public final Runnable createLongPressRunnable(final KeyEvent event) {
        return new Runnable() {
            @Override
            public void run() {
                // If the key came up before longPressDelay, this press is a click and the long-press slot
                // must not run.
                if (keyReleased) return;

                // Marks the press so that its coming ACTION_UP is consumed without counting a
                // click.
                longPressFired = true;
                // With TYPE_NONE on a volume key, this starts the hold loop. For back, home, menu
                // and headset the default tertiary code has no action.
                dispatchSlotAction(event, tertiarySlot);
            }
        };
    }

    /**
     * Builds the click decision posted on the first release of a burst. The captured event is that
     * first release, so its key picks the button even if later releases in the window came from
     * another handled key, because pressCount is shared by all of them.
     */
    public final Runnable createShortPressRunnable(final KeyEvent event)
    {
        // Example with clickDelay 300: releases at 0 and 200 leave pressCount at 2 when this runs
        // at 300, so the secondary slot runs. A release at 350 then starts a new burst.
        return new Runnable() {
            @Override
            public void run() {
                // Exactly two releases within the clickDelay window pick the secondary slot. One
                // release, or three or more, falls back to the primary slot. Either way the
                // counters are cleared for the next burst.
                if(pressCount == 2) { // if it was a double click
                    // The counters are reset before dispatching, so a release during the action's
                    // own work starts a fresh burst.
                    pressCount = 0;
                    secondPressPending = false;
                    dispatchSlotAction(event, secondarySlot);
                }else{
                    pressCount = 0;
                    secondPressPending = false;
                    dispatchSlotAction(event, primarySlot);
                }
            }
        };
    }

    /**
     * Default long-press action for volume down: one step down now, then, while the key is still
     * held, the same path runs again every 300ms. Example: with the default 500ms long press the
     * key is released at 1500ms, so steps happen at 500, 800, 1100 and 1400, four in all.
     */
    public void handleVolumeDownHold() {
        // The first step happens as soon as the long press fires. The check queued below is what
        // continues the loop.
        adjustVolume(false);
        // Each round posts on a new Handler, so key release does not remove it. Only the
        // volumeDownHeld test below stops the loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(volumeDownHeld) {
                    // Re-enters through runMappedAction with code 52, so the next step takes the
                    // same default path and queues the following check.
                    runMappedAction("1", PrefKeys.TYPE_SYSTEM, "", 52);
                }
            }
        }, 300);
    }

    /**
     * keyCode identifies the button and click type the action was mapped from
     * (10/11/12 back, 20/21/22 home, 30/31/32 menu, 40/41/42 volume up, 50/51/52 volume down,
     * 60/61/62 headset).
     */
    @SuppressLint("WrongConstant")
    public void runMappedAction(String mappedAction, int mappedCode, String mappedExtra, int keyCode)
    {
        // Unassigned slots fall back to the button's own behaviour. Example: a back single click
        // with TYPE_NONE arrives with code 10 and performs the global back action, while a back
        // long press arrives with 12, which case "1" does not handle, so nothing runs.
        if(mappedCode == PrefKeys.TYPE_NONE) {
            mappedAction = "1";
            mappedCode = PrefKeys.TYPE_SYSTEM;
        }

        // App launch: getLaunchIntentForPackage returns null when the package is missing or has no
        // launcher entry. setFlags then throws NullPointerException, and the second catch shows
        // the generic error.
        if (mappedCode == PrefKeys.TYPE_APP) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(mappedAction);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Assigned App removed!", Toast.LENGTH_SHORT).show();
            }catch(NullPointerException e){
                Toast.makeText(context, "Error Occured!", Toast.LENGTH_SHORT).show();
            }
        } else if (mappedCode == PrefKeys.TYPE_SHORTCUT) {
            // Shortcut: an explicit launcher intent built from the package in the action and the
            // class in the extra. A removed activity raises ActivityNotFoundException.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(mappedAction, mappedExtra));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Assigned shortcut removed!", Toast.LENGTH_SHORT).show();
            }
        } else if (mappedCode == PrefKeys.TYPE_SYSTEM) {
            // System actions are chosen by their number string, and a string that matches no case
            // does nothing.
            switch (mappedAction) {
                // Only codes 10, 20, 30, 40, 41, 42, 50, 51, 52 and 60 have a default here, and
                // any other code passes through with no effect. Codes 42 and 52 start the hold
                // loops instead of a single step.
                case "1":
                    // default behaviour of the button
                    if (keyCode == 10) {
                        performGlobalAction(GLOBAL_ACTION_BACK);
                    }else if(keyCode == 20){
                        performGlobalAction(GLOBAL_ACTION_HOME);
                    } else if (keyCode == 30) {
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                    } else if (keyCode == 40 || keyCode == 41) {
                        adjustVolume(true);
                    } else if (keyCode == 42) {
                        // Volume-up long press: two immediate steps, then more rounds while the
                        // key stays down.
                        handleVolumeUpHold();
                    } else if (keyCode == 50 || keyCode == 51) {
                        adjustVolume(false);
                    } else if (keyCode == 52) {
                        handleVolumeDownHold();
                    } else if (keyCode == 60) {
                        // Headset single click defaults to a full play/pause key press.
                        sendPlayPauseKey();
                    }
                    break;
                case "2":
                    // "2" and "6" both reach the home screen: "2" through the global action, "6"
                    // through goHome's launcher intent.
                    performGlobalAction(GLOBAL_ACTION_HOME);
                    break;
                case "3":
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    break;
                case "4":
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    break;
                case "5":
                    // Opens the power menu through the accessibility global action.
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    break;
                case "6":
                    goHome();
                    break;
                case "7":
                    // Needs ButtonAdmin as an active device admin, otherwise lockScreen only shows
                    // a toast.
                    lockScreen();
                    break;
                case "8":
                    // Starts or stops a flashlight service depending on whether it is already
                    // running.
                    toggleFlashlight();
                    break;
                case "9":
                    // Silent toggle, whose meaning depends on the API level, and "10" cycles
                    // through the three ringer modes.
                    toggleSilentMode();
                    break;
                case "10":
                    cycleRingerMode();
                    break;
                case "11":
                    // Media mute uses the in-memory muted flag, while mic mute reads the system
                    // state.
                    toggleMediaMute();
                    break;
                case "12":
                    toggleMicMute();
                    break;
                case "13":
                    // "13" and "14" give one volume step each, on the stream the system treats as
                    // active.
                    adjustVolume(true);
                    break;
                case "14":
                    adjustVolume(false);
                    break;
                case "15":
                    // Expands the quick settings panel, and "16" the notification shade.
                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                    break;
                case "16":
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    break;
                case "17":
                    // Reads the current brightness, or 0 if the setting is absent, and adds 25,
                    // writing only results within 0 to 255. Example: 200 becomes 225 and is
                    // stored, while 240 would be 265, so only the "Full Brightness" toast appears.
                    int raisedBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)+ 25;
                    if(raisedBrightness < 0 || raisedBrightness > 255 ){
                        Toast.makeText(context, "Full Brightness", Toast.LENGTH_SHORT).show();
                    }else{
                        // Writing needs the write system settings permission, which the user may
                        // not have granted.
                        try {
                            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, raisedBrightness);
                        }catch(java.lang.SecurityException e){
                            Toast.makeText(context, "Cannot change brightness!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case "18":
                    // Subtracts 10 and writes only results within 0 to 255. Example: 5 gives -5,
                    // so the "Low Brightness" toast shows and brightness stays at 5, while 10
                    // gives 0, which is stored.
                    int loweredBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) - 10;
                    if(loweredBrightness < 0 || loweredBrightness > 255 ){
                        Toast.makeText(context, "Low Brightness", Toast.LENGTH_SHORT).show();
                    }else{
                        try {
                            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, loweredBrightness);
                        }catch(java.lang.SecurityException e){
                            Toast.makeText(context, "Cannot change brightness!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case "19":
                    // Decides from the current or pending state: disabling or disabled turns Wi-Fi
                    // on, and enabling or enabled turns it off. WIFI_STATE_UNKNOWN matches neither
                    // branch, so nothing happens.
                    WifiManager wifiManager = (WifiManager)context.getSystemService(WIFI_SERVICE);
                    int wifiState = wifiManager.getWifiState();
                    if(wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_DISABLED){
                        wifiManager.setWifiEnabled(true);
                        Toast.makeText(context, "Turning on WIFI...!", Toast.LENGTH_SHORT).show();
                    }else if(wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED){
                        wifiManager.setWifiEnabled(false);
                        Toast.makeText(context, "Turning off WIFI...!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "20":
                    try {
                        // getInt without a default throws SettingNotFoundException when the
                        // setting is missing, which is caught below. Auto-rotate is switched off
                        // first so that the fixed rotation written next is the one used.
                        if(Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)==1){
                            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        }

                        // Alternates USER_ROTATION between 0 and 1 according to the in-memory
                        // flag, not the stored setting. The flag flips only after a write
                        // succeeds, because a SecurityException skips the assignment.
                        if (rotationLocked) {
                            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
                            rotationLocked = false;
                        } else {
                            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 1);
                            rotationLocked = true;
                        }
                    }catch(Settings.SettingNotFoundException e){
                        Toast.makeText(context, "Cannot rotate screen!", Toast.LENGTH_SHORT).show();
                    }catch(java.lang.SecurityException e){
                        Toast.makeText(context, "Cannot rotate screen!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "21":
                    sendPlayPauseKey();
                    break;

                case "22":
                    // "22" sends a next-track key and "23" a previous-track key, both through
                    // sendMediaTrackKey.
                    sendMediaTrackKey(true);
                    break;

                case "23":
                    sendMediaTrackKey(false);
                    break;
                case "24":
                    // Starts whichever activity handles ACTION_WEB_SEARCH, in a new task because
                    // the caller is a service.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case "25":
                    try {
                        // Starts the voice command activity, and the toast below covers the case
                        // where none is installed.
                        context.startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found to handle voice commands.", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Picks the key's triple for the slot and a code whose tens digit names the button and whose
     * ones digit is 0, 1 or 2 for primary, secondary or tertiary, then calls runMappedAction.
     * Example: a volume-down double click passes the volumeDownSecondary triple with 51. An
     * unhandled key or a slot matching none of the three does nothing.
     */
    public void dispatchSlotAction(KeyEvent keyEvent, int slot) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(slot == primarySlot)
                    runMappedAction(volumeDownPrimaryAction, volumeDownPrimaryCode, volumeDownPrimaryExtra, 50);
                else if(slot == secondarySlot)
                    runMappedAction(volumeDownSecondaryAction, volumeDownSecondaryCode, volumeDownSecondaryExtra, 51);
                else if(slot == tertiarySlot){
                    runMappedAction(volumeDownTertiaryAction, volumeDownTertiaryCode, volumeDownTertiaryExtra, 52);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(slot == primarySlot)
                    runMappedAction(volumeUpPrimaryAction, volumeUpPrimaryCode, volumeUpPrimaryExtra, 40);
                else if(slot == secondarySlot)
                    runMappedAction(volumeUpSecondaryAction, volumeUpSecondaryCode, volumeUpSecondaryExtra, 41);
                else if(slot == tertiarySlot)
                    runMappedAction(volumeUpTertiaryAction, volumeUpTertiaryCode, volumeUpTertiaryExtra, 42);
                break;

            case KeyEvent.KEYCODE_HOME:
                if(slot == primarySlot)
                    runMappedAction(homePrimaryAction, homePrimaryCode, homePrimaryExtra, 20);
                else if(slot == secondarySlot)
                    runMappedAction(homeSecondaryAction, homeSecondaryCode, homeSecondaryExtra, 21);
                else if(slot == tertiarySlot)
                    runMappedAction(homeTertiaryAction, homeTertiaryCode, homeTertiaryExtra, 22);
                break;

            // APP_SWITCH and MENU share the menu triples and codes 30 to 32, so both keys behave
            // the same.
            case KeyEvent.KEYCODE_APP_SWITCH:
                if(slot == primarySlot)
                    runMappedAction(menuPrimaryAction, menuPrimaryCode, menuPrimaryExtra, 30);
                else if(slot == secondarySlot)
                    runMappedAction(menuSecondaryAction, menuSecondaryCode, menuSecondaryExtra, 31);
                else if(slot == tertiarySlot)
                    runMappedAction(menuTertiaryAction, menuTertiaryCode, menuTertiaryExtra, 32);
                break;
            case KeyEvent.KEYCODE_BACK:
                if(slot == primarySlot)
                    runMappedAction(backPrimaryAction, backPrimaryCode, backPrimaryExtra, 10);
                else if(slot == secondarySlot)
                    runMappedAction(backSecondaryAction, backSecondaryCode, backSecondaryExtra, 11);
                else if(slot == tertiarySlot)
                    runMappedAction(backTertiaryAction, backTertiaryCode, backTertiaryExtra, 12);
                break;

            case KeyEvent.KEYCODE_MENU:
                if(slot == primarySlot)
                    runMappedAction(menuPrimaryAction, menuPrimaryCode, menuPrimaryExtra, 30);
                else if(slot == secondarySlot)
                    runMappedAction(menuSecondaryAction, menuSecondaryCode, menuSecondaryExtra, 31);
                else if(slot == tertiarySlot)
                    runMappedAction(menuTertiaryAction, menuTertiaryCode, menuTertiaryExtra, 32);
                break;

            // The headset hook uses the play/pause triples, and its default single click (60)
            // sends play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if(slot == primarySlot)
                    runMappedAction(playPausePrimaryAction, playPausePrimaryCode, playPausePrimaryExtra, 60);
                else if(slot == secondarySlot)
                    runMappedAction(playPauseSecondaryAction, playPauseSecondaryCode, playPauseSecondaryExtra, 61);
                else if(slot == tertiarySlot)
                    runMappedAction(playPauseTertiaryAction, playPauseTertiaryCode, playPauseTertiaryExtra, 62);
                break;

            default:
                break;
        }
    }

    /**
     * Flips between two states without remembering the mode it replaced. Example: on an API below
     * 23, a vibrating ringer goes to silent on the first call and to normal on the second.
     */
    public void toggleSilentMode() {
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 23 this toggles the ringer between silent and normal. From 23 on it
        // toggles Do Not Disturb, which needs notification policy access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the ringer is changed directly, with no permission check here.
            final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            if (n.isNotificationPolicyAccessGranted()) {
                // Any other filter, including priority-only or
                // alarms-only, is switched back to ALL.
                if (n.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                    n.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                } else {
                    n.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                }
            } else {
                // Without notification policy access the interruption filter is left as it is and
                // only this toast shows.
                Toast.makeText(context, "Notification Permission needs Activated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes ADJUST_RAISE or ADJUST_LOWER with FLAG_SHOW_UI, one step on the stream
     * the system picks as active.
     */
    public void adjustVolume(boolean raiseVolume) {
        ((AudioManager) context.getSystemService(AUDIO_SERVICE)).adjustVolume(raiseVolume ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Same loop as handleVolumeDownHold but two steps up per round. Example with a 500ms long
     * press released at 1000: two steps at 500 and two at 800, four in all, and the check at 1100
     * finds the flag cleared.
     */
    public void handleVolumeUpHold() {
        adjustVolume(true);
        adjustVolume(true);
        // Each round posts a new check on a new Handler, so key release does not cancel it, and
        // only the volumeUpHeld test does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (volumeUpHeld) {
                    runMappedAction("1", PrefKeys.TYPE_SYSTEM, "", 42);
                }
            }
        }, 300);
    }


    /**
     * Walks the running-service list, where Integer.MAX_VALUE asks for every entry, and matches by
     * class name alone. toggleFlashlight uses the answer to choose between start and stop.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the mute state from AudioManager on each call, so it also flips a mute set elsewhere.
     * The toast reports the new state.
     */
    public void toggleMicMute() {
        AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        if(audio.isMicrophoneMute()){
            audio.setMicrophoneMute(false);

            Toast.makeText(context, "Mute Mic released!", Toast.LENGTH_SHORT).show();
        }else{
            audio.setMicrophoneMute(true);

            Toast.makeText(context, "Mute Mic", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Follows the in-memory muted flag rather than the stream's current volume. Unmuting sets
     * index 100 on STREAM_MUSIC, not the volume it had before muting.
     */
    public void toggleMediaMute() {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (muted) {
            muted = false;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            muted = true;
        }
    }

    /**
     * Sends one ACTION_DOWN for the next or previous track inside an ordered ACTION_MEDIA_BUTTON
     * broadcast with no receiver permission. The event and down times are both the wall-clock time
     * read here.
     */
    public void sendMediaTrackKey(boolean next) {
        long eventtime = System.currentTimeMillis();

        if (next) {
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            sendOrderedBroadcast(downIntent, null);
        } else {
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            sendOrderedBroadcast(downIntent, null);
        }
    }

    /**
     * Records the package of each window-state change, which isCameraForeground and
     * isExcludedAppForeground compare against. Events with no package name keep the previous
     * value.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null)
            foregroundPackage = event.getPackageName().toString();
    }
    /**
     * Nothing is set up here, and all setup waits for onServiceConnected.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Undoes the two registrations made in onServiceConnected. prefs is null if the service is
     * destroyed before connecting, and the empty catch absorbs that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }catch (NullPointerException e){

        }
        //unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraStateReceiver);
    }

    /**
     * Returning true consumes the event, so the system never sees it. Every path that does not
     * call super returns true, including ACTION_MULTIPLE and the repeated downs of a held key.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int action;

        // Only these seven keys are considered, and every other key goes straight to the system.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_APP_SWITCH:
                break;
            default:
                return super.onKeyEvent(event);
        }

        // While an app whose package name has "camera" is in front, keys pass through unmapped. A
        // camera-active broadcast turns this check off.
        if(skipOnCamera) {
            if (!cameraActive && isCameraForeground())
                return super.onKeyEvent(event);
        }

        // The excluded-app lookup runs only when the stored list is non-empty.
        if(!excludedApps.equals("")){
            if(isExcludedAppForeground())
                return super.onKeyEvent(event);
        }

        // The master switch is checked after the per-app checks, and a key it lets through still
        // needs its own button flag below.
        if(!remapEnabled)
            return super.onKeyEvent(event);

        // Per-button switch. A disabled button passes both down and up to the system, so no press
        // state is started for it.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP :
                if(!volumeUpEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(!volumeDownEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                if(!menuEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_BACK:
                if(!backEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_HOME:
                if(!homeEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_MENU:
                if(!menuEnabled)
                    return super.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if(!playPauseEnabled)
                    return super.onKeyEvent(event);
                break;
            default:
                return super.onKeyEvent(event);
        }

        // A press starts here: the long-press check is queued for longPressDelay on a fresh Handler, and
        // the held flag lets the volume hold loops keep repeating until the matching ACTION_UP
        // clears it. The auto-repeat downs of a held key are consumed without starting it again.
        if ((action = event.getAction()) == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Clears the previous press's flags before the new long-press check is queued.
            keyReleased = false;
            longPressFired = false;

            pendingRunnable = createLongPressRunnable(event);
            // Replacing the Handler does not remove what was queued on the old one, so a pending
            // click decision from an earlier release still runs.
            handler = new Handler();
            if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                volumeDownHeld = true;
            else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                volumeUpHeld = true;

            // Example with longPressDelay 500: down at 0 and up at 300 removes this runnable, so
            // only a click is counted. Up at 700 finds longPressFired already set and is consumed.
            handler.postDelayed(pendingRunnable, longPressDelay);
        } else if (action == KeyEvent.ACTION_MULTIPLE) {

        } else if (action == KeyEvent.ACTION_UP) {
            // The hold flag is cleared before the longPressFired check, so the hold loops stop on
            // release even though the release is otherwise swallowed.
            if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                volumeDownHeld = false;
            else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                volumeUpHeld = false;
            // Once the long press has fired, the release is consumed and no click is
            // counted, so a long press never also produces a single or double click.
            if (longPressFired)
                return true;

            // Both this flag and removeCallbacks keep the tertiary slot from running for a press
            // released early. The runnable reads the flag itself.
            keyReleased = true;
            try{
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                }
            }catch (NullPointerException e){

            }

            // A decision runnable is built on every release but queued only on the first of a
            // burst, and the later ones are dropped.
            Runnable shortPress = createShortPressRunnable(event);

            // Incrementing
            pressCount++;

            // Only the first release in a burst queues the clickDelay decision. Later releases just
            // raise pressCount, so a second release within clickDelay turns the click into a double
            // click.
            if (!secondPressPending) {
                try{
                    // Posted on the Handler of the press just released, with the clickDelay
                    // current at this moment.
                    handler.postDelayed(shortPress, clickDelay);
                    secondPressPending = true;
                }catch(NullPointerException e){
                    // No press was seen before this release, so it is not counted.
                    pressCount = 0;

                }
            }
        }
        // Consumes the down, the up and anything between, as the remapped action replaces the
        // key's own effect.
        return true;

    }

    /**
     * Empty, so an interrupt leaves all queued runnables and flags in place.
     */
    @Override
    public void onInterrupt() {

    }



    /**
     * Opens the preferences and registers for changes, registers the camera receiver, requests
     * window-state events and key filtering through setServiceInfo, and then loads every setting
     * into the fields. Defaults: remapping and the camera skip on, delays of 300 and 500 ms, and
     * each slot on DEFAULT_ACTION with TYPE_NONE, which runMappedAction treats as the button's
     * default behaviour.
     */
    @Override
    public void onServiceConnected() {
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Register the receiver for camera state broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(cameraStateReceiver, new IntentFilter("com.in_so.event.cameraphone.detector"));

        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        // FLAG_REQUEST_FILTER_KEY_EVENTS is what routes hardware keys to onKeyEvent, and without
        // it no remapping happens.
        info.flags = info.flags | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS | AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY | AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS | AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        // A new AccessibilityServiceInfo replaces the current configuration, so the event types and
        // flags set here are the whole key and event setup. Window changes tell the app in front.
        setServiceInfo(info);

        // The master switch defaults to on. Button switches use DEFAULT_BUTTON_ENABLED.
        remapEnabled = prefs.getBoolean(PrefKeys.KEY_REMAP_ENABLED, true);

        backEnabled = prefs.getBoolean(PrefKeys.KEY_BACK_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        homeEnabled = prefs.getBoolean(PrefKeys.KEY_HOME_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        menuEnabled = prefs.getBoolean(PrefKeys.KEY_MENU_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        volumeUpEnabled = prefs.getBoolean(PrefKeys.KEY_VOLUME_UP_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        volumeDownEnabled = prefs.getBoolean(PrefKeys.KEY_VOLUME_DOWN_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        playPauseEnabled = prefs.getBoolean(PrefKeys.KEY_PLAY_PAUSE_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);

        // Empty by default, which onKeyEvent reads as no exclusions.
        excludedApps = prefs.getString(PrefKeys.KEY_EXCLUDED_APPS, "");
        skipOnCamera = prefs.getBoolean(PrefKeys.KEY_SKIP_ON_CAMERA, true);

        // Each slot is read as a whole triple, with DEFAULT_ACTION, TYPE_NONE and an empty extra
        // as defaults.
        backPrimaryAction = prefs.getString(PrefKeys.KEY_BACK_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        backPrimaryCode = prefs.getInt(PrefKeys.KEY_BACK_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        backPrimaryExtra = prefs.getString(PrefKeys.KEY_BACK_PRIMARY_EXTRA, "");

        backSecondaryAction = prefs.getString(PrefKeys.KEY_BACK_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        backSecondaryCode = prefs.getInt(PrefKeys.KEY_BACK_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        backSecondaryExtra = prefs.getString(PrefKeys.KEY_BACK_SECONDARY_EXTRA, "");

        backTertiaryAction = prefs.getString(PrefKeys.KEY_BACK_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        backTertiaryCode = prefs.getInt(PrefKeys.KEY_BACK_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        backTertiaryExtra = prefs.getString(PrefKeys.KEY_BACK_TERTIARY_EXTRA, "");

        homePrimaryAction = prefs.getString(PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        homePrimaryCode = prefs.getInt(PrefKeys.KEY_HOME_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        homePrimaryExtra = prefs.getString(PrefKeys.KEY_HOME_PRIMARY_EXTRA, "");

        homeSecondaryAction = prefs.getString(PrefKeys.KEY_HOME_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        homeSecondaryCode = prefs.getInt(PrefKeys.KEY_HOME_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        homeSecondaryExtra = prefs.getString(PrefKeys.KEY_HOME_SECONDARY_EXTRA, "");

        homeTertiaryAction = prefs.getString(PrefKeys.KEY_HOME_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        homeTertiaryCode = prefs.getInt(PrefKeys.KEY_HOME_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        homeTertiaryExtra = prefs.getString(PrefKeys.KEY_HOME_TERTIARY_EXTRA, "");

        menuPrimaryAction = prefs.getString(PrefKeys.KEY_MENU_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        menuPrimaryCode = prefs.getInt(PrefKeys.KEY_MENU_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        menuPrimaryExtra = prefs.getString(PrefKeys.KEY_MENU_PRIMARY_EXTRA, "");

        menuSecondaryAction = prefs.getString(PrefKeys.KEY_MENU_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        menuSecondaryCode = prefs.getInt(PrefKeys.KEY_MENU_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        menuSecondaryExtra = prefs.getString(PrefKeys.KEY_MENU_SECONDARY_EXTRA, "");

        menuTertiaryAction = prefs.getString(PrefKeys.KEY_MENU_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        menuTertiaryCode = prefs.getInt(PrefKeys.KEY_MENU_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        menuTertiaryExtra = prefs.getString(PrefKeys.KEY_MENU_TERTIARY_EXTRA, "");

        volumeUpPrimaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeUpPrimaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        volumeUpPrimaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_PRIMARY_EXTRA, "");

        volumeUpSecondaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeUpSecondaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        volumeUpSecondaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_SECONDARY_EXTRA, "");

        volumeUpTertiaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeUpTertiaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        volumeUpTertiaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_TERTIARY_EXTRA, "");

        volumeDownPrimaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeDownPrimaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        volumeDownPrimaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_EXTRA, "");

        volumeDownSecondaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeDownSecondaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        volumeDownSecondaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_EXTRA, "");

        volumeDownTertiaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        volumeDownTertiaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        volumeDownTertiaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_EXTRA, "");

        playPausePrimaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
        playPausePrimaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_CODE, PrefKeys.TYPE_NONE);
        playPausePrimaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_EXTRA, "");

        playPauseSecondaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
        playPauseSecondaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_CODE, PrefKeys.TYPE_NONE);
        playPauseSecondaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_EXTRA, "");

        playPauseTertiaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
        playPauseTertiaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_CODE, PrefKeys.TYPE_NONE);
        playPauseTertiaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_EXTRA, "");

        // Delays in milliseconds, read by onKeyEvent at every press and release.
        clickDelay = prefs.getInt(PrefKeys.KEY_CLICK_DELAY, 300);
        longPressDelay = prefs.getInt(PrefKeys.KEY_LONG_PRESS_DELAY, 500);
        // Assigned last, so runMappedAction and the toggle helpers that use context depend on this
        // method having finished.
        context = getApplication();
    }

    /**
     * Reloads only the field tied to the changed key. A slot reloads its whole triple when its
     * action key changes, but a change to only its code or extra key matches no branch, so the
     * action key has to be written as well for the new values to arrive. The remap key alone is
     * compared ignoring case.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if(key.equals(PrefKeys.KEY_BACK_ENABLED)){
            backEnabled = prefs.getBoolean(PrefKeys.KEY_BACK_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_HOME_ENABLED)){
            homeEnabled = prefs.getBoolean(PrefKeys.KEY_HOME_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_MENU_ENABLED)){
            menuEnabled = prefs.getBoolean(PrefKeys.KEY_MENU_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_VOLUME_UP_ENABLED)){
            volumeUpEnabled = prefs.getBoolean(PrefKeys.KEY_VOLUME_UP_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_VOLUME_DOWN_ENABLED)){
            volumeDownEnabled = prefs.getBoolean(PrefKeys.KEY_VOLUME_DOWN_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_PLAY_PAUSE_ENABLED)){
            playPauseEnabled = prefs.getBoolean(PrefKeys.KEY_PLAY_PAUSE_ENABLED, PrefKeys.DEFAULT_BUTTON_ENABLED);
        }else if(key.equals(PrefKeys.KEY_BACK_PRIMARY_ACTION)){
            backPrimaryAction = prefs.getString(PrefKeys.KEY_BACK_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            backPrimaryCode = prefs.getInt(PrefKeys.KEY_BACK_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            backPrimaryExtra = prefs.getString(PrefKeys.KEY_BACK_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_BACK_SECONDARY_ACTION)){
            backSecondaryAction = prefs.getString(PrefKeys.KEY_BACK_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            backSecondaryCode = prefs.getInt(PrefKeys.KEY_BACK_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            backSecondaryExtra = prefs.getString(PrefKeys.KEY_BACK_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_BACK_TERTIARY_ACTION)){
            backTertiaryAction = prefs.getString(PrefKeys.KEY_BACK_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            backTertiaryCode = prefs.getInt(PrefKeys.KEY_BACK_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            backTertiaryExtra = prefs.getString(PrefKeys.KEY_BACK_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_HOME_PRIMARY_ACTION)){
            homePrimaryAction = prefs.getString(PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            homePrimaryCode = prefs.getInt(PrefKeys.KEY_HOME_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            homePrimaryExtra = prefs.getString(PrefKeys.KEY_HOME_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_HOME_SECONDARY_ACTION)){
            homeSecondaryAction = prefs.getString(PrefKeys.KEY_HOME_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            homeSecondaryCode = prefs.getInt(PrefKeys.KEY_HOME_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            homeSecondaryExtra = prefs.getString(PrefKeys.KEY_HOME_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_HOME_TERTIARY_ACTION)){
            homeTertiaryAction = prefs.getString(PrefKeys.KEY_HOME_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            homeTertiaryCode = prefs.getInt(PrefKeys.KEY_HOME_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            homeTertiaryExtra = prefs.getString(PrefKeys.KEY_HOME_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_MENU_PRIMARY_ACTION)){
            menuPrimaryAction = prefs.getString(PrefKeys.KEY_MENU_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            menuPrimaryCode = prefs.getInt(PrefKeys.KEY_MENU_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            menuPrimaryExtra = prefs.getString(PrefKeys.KEY_MENU_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_MENU_SECONDARY_ACTION)){
            menuSecondaryAction = prefs.getString(PrefKeys.KEY_MENU_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            menuSecondaryCode = prefs.getInt(PrefKeys.KEY_MENU_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            menuSecondaryExtra = prefs.getString(PrefKeys.KEY_MENU_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_MENU_TERTIARY_ACTION)){
            menuTertiaryAction = prefs.getString(PrefKeys.KEY_MENU_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            menuTertiaryCode = prefs.getInt(PrefKeys.KEY_MENU_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            menuTertiaryExtra = prefs.getString(PrefKeys.KEY_MENU_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION)){
            volumeUpPrimaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeUpPrimaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            volumeUpPrimaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_UP_SECONDARY_ACTION)){
            volumeUpSecondaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeUpSecondaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            volumeUpSecondaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_UP_TERTIARY_ACTION)){
            volumeUpTertiaryAction = prefs.getString(PrefKeys.KEY_VOLUME_UP_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeUpTertiaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_UP_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            volumeUpTertiaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_UP_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_ACTION)){
            volumeDownPrimaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeDownPrimaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            volumeDownPrimaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_ACTION)){
            volumeDownSecondaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeDownSecondaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            volumeDownSecondaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_ACTION)){
            volumeDownTertiaryAction = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            volumeDownTertiaryCode = prefs.getInt(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            volumeDownTertiaryExtra = prefs.getString(PrefKeys.KEY_VOLUME_DOWN_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION)){
            playPausePrimaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION, PrefKeys.DEFAULT_ACTION);
            playPausePrimaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_CODE, PrefKeys.TYPE_NONE);
            playPausePrimaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_ACTION)){
            playPauseSecondaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_ACTION, PrefKeys.DEFAULT_ACTION);
            playPauseSecondaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_CODE, PrefKeys.TYPE_NONE);
            playPauseSecondaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_SECONDARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_ACTION)){
            playPauseTertiaryAction = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_ACTION, PrefKeys.DEFAULT_ACTION);
            playPauseTertiaryCode = prefs.getInt(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_CODE, PrefKeys.TYPE_NONE);
            playPauseTertiaryExtra = prefs.getString(PrefKeys.KEY_PLAY_PAUSE_TERTIARY_EXTRA, "");
        }else if(key.equals(PrefKeys.KEY_CLICK_DELAY)){

            // New delays apply from the next press, while runnables already queued keep the delay
            // they were posted with.
            clickDelay = prefs.getInt(PrefKeys.KEY_CLICK_DELAY, 300);
        }else if(key.equals(PrefKeys.KEY_LONG_PRESS_DELAY)){
            longPressDelay = prefs.getInt(PrefKeys.KEY_LONG_PRESS_DELAY, 500);
        }else if(key.equals(PrefKeys.KEY_EXCLUDED_APPS)){
            // The excluded list is re-split on each key event, so no cache needs clearing here.
            excludedApps = prefs.getString(PrefKeys.KEY_EXCLUDED_APPS, "");
        }else if(key.equals(PrefKeys.KEY_SKIP_ON_CAMERA)){
            skipOnCamera = prefs.getBoolean(PrefKeys.KEY_SKIP_ON_CAMERA, true);
        }else if(key.equalsIgnoreCase(PrefKeys.KEY_REMAP_ENABLED)){
            remapEnabled = prefs.getBoolean(PrefKeys.KEY_REMAP_ENABLED, true);
        }
    }

    /**
     * Chooses the flashlight service class by API level, stops it if isServiceRunning finds it and
     * starts it otherwise, passing a "checker" extra. Stopping also clears cameraActive, so the
     * camera pass-through in onKeyEvent applies again.
     */
    public void toggleFlashlight(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //lollipop
            if(isServiceRunning(FL_Lollipop.class)){
                Intent i = new Intent(context, FL_Lollipop.class);
                i.putExtra("checker","com.inso.buttonMapper.TURN_OFF");
                context.stopService(i);
                cameraActive=false;
            }else{
                Intent i = new Intent(context, FL_Lollipop.class);
                i.putExtra("checker", "com.inso.buttonMapper.TURN_ON");
                context.startService(i);
            }
        }else{
            if(isServiceRunning(FlashlightService.class)) {
                context.stopService(new Intent(context, FlashlightService.class));
                cameraActive=false;
            } else {
                Intent i = new Intent(context, FlashlightService.class);
                i.putExtra("checker","com.inso.buttonMapper.TURN_ON");
                context.startService(i);
            }
        }
    }

    /**
     * Sends a full KEYCODE_MEDIA_PLAY_PAUSE press, down then up, as two ordered
     * ACTION_MEDIA_BUTTON broadcasts that share one timestamp.
     */
    public void sendPlayPauseKey(){
        long eventtime = System.currentTimeMillis();

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        sendOrderedBroadcast(downIntent, null);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Cycles silent to vibrate to normal to silent. A mode outside these three is left as it is.
     */
    public void cycleRingerMode(){
        AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        int mCurrentMode = audio.getRingerMode();
        if(mCurrentMode == AudioManager.RINGER_MODE_SILENT){
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }else if (mCurrentMode == AudioManager.RINGER_MODE_VIBRATE){
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }else if (mCurrentMode == AudioManager.RINGER_MODE_NORMAL){
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Locks the screen at once through DevicePolicyManager, but only if ButtonAdmin is an active
     * device admin. Otherwise the toast asks for admin rights and nothing else happens.
     */
    public void lockScreen(){
        ComponentName deviceAdmin;
        DevicePolicyManager dpm;
        deviceAdmin = new ComponentName(this, ButtonAdmin.class);
        dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(deviceAdmin)) {
            dpm.lockNow();
        }else{
            Toast.makeText(context, "Cannot turn screen off. needs Device Admin", Toast.LENGTH_SHORT).show();
        }
    }

}
