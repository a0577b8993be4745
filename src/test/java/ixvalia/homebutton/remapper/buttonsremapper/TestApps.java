/*
 * Test helpers that set up Robolectric device state for tests. They install fake launcher apps
 * through the shadow package manager, switch the secure accessibility setting on or off, feed
 * window-change events straight into a SystemController instance, and open MainActivity by
 * replaying the intent that LauncherActivity starts.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;
import ixvalia.homebutton.remapper.buttonsremapper.service.SystemController;
import ixvalia.homebutton.remapper.buttonsremapper.ui.LauncherActivity;

/**
 * Test set-up on the Robolectric device: installed apps, the accessibility setting, and
 * MainActivity opened as the launcher opens it.
 */
final class TestApps {

    /**
     * Runs LauncherActivity through its lifecycle with setup, takes the intent it started, and
     * builds MainActivity from that exact intent, so MainActivity receives whatever the launcher
     * passes.
     */
    static MainActivity openMain() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    static void enableAccessibilityService(boolean enabled) {
        // Enabling writes the service's component in short flattened form, and disabling writes an
        // empty list rather than removing the key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                enabled ? "ixvalia.homebutton.remapper.buttonsremapper/.service.SystemController" : "");
    }

    /**
     * Brings the given app's window to the front, as the system reports it to the service.
     */
    static void setForeground(SystemController service, String pkg) {
        // The event is delivered by calling the service directly on the test thread, so no system
        // dispatch is involved.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    /**
     * Installs an app with one launcher activity, pkg + ".Main".
     */
    static void install(String pkg, String label) throws Exception {
        // The label is set as nonLocalizedLabel so that loading it needs no resources.
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = pkg;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = applicationInfo;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        // The activity and its MAIN/LAUNCHER filter make the app appear in launcher queries; for
        // example, pkg "p.q" yields component p.q/p.q.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }
}
