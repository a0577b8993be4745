/*
 * Checks the launcher entry path and the main screen on fresh preferences. The package's launch
 * intent must name LauncherActivity, which on setup starts MainActivity; that recorded intent then
 * builds MainActivity. All six of its action labels must read Default, and its home row must be on
 * screen.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;
import ixvalia.homebutton.remapper.buttonsremapper.ui.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithDefaultLabels() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (CharSequence label : new CharSequence[]{main.homeActionText.getText(), main.backActionText.getText(),
                main.recentAppsActionText.getText(), main.volumeUpActionText.getText(),
                main.volumeDownActionText.getText(), main.headsetActionText.getText()}) {
            assertEquals("Default", label.toString());
        }
        // getGlobalVisibleRect returns true only when some part of the view is visible within its
        // window.
        assertTrue(main.homeButtonLayout.getGlobalVisibleRect(new Rect()));
    }
}
