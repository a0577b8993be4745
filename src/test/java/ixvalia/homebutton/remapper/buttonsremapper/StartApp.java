/*
 * Follows the app's launch chain under Robolectric and prints the last screen's texts, its options
 * menu titles and any showing dialog's message, for looking at the app by hand. Each activity is
 * built from the intent its predecessor started, and the walk ends at the first that starts
 * nothing. print then walks that activity's window view tree depth first.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way a launcher does, with Robolectric as the Android host, and prints what
 * the screen it lands on shows. Not a test: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = null;
        // A built activity may start another, as a launcher screen does; the loop stops at the
        // first that starts nothing, and that activity is the one printed.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        print(activity.getWindow().getDecorView(), "");
        // RoboMenu gives onCreateOptionsMenu a menu to fill outside a real window, so its titles
        // can be listed.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with all its children, so hidden sections print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text print, buttons included since Button extends TextView; indent
        // is passed unchanged, so the output is flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
