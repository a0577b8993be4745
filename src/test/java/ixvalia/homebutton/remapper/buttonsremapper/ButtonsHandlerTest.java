/*
 * Drives the button editor screen from the main screen and checks what each choice writes to the
 * shared preferences and shows on both screens. open clicks one of the main screen's button rows
 * and builds Buttons_Handler from the intent that click started, so the main screen stays alive to
 * show its own label updates. choose then walks the editor's two dialogs, type first and item
 * second. It idles the main looper so the writes and label refreshes have run before the asserts.
 */
package ixvalia.homebutton.remapper.buttonsremapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.activity.Buttons_Handler;
import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ButtonsHandlerTest {

    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0);
        // Installed before the main screen opens, so the app and shortcut lists in the editor
        // contain a Notes entry to pick.
        TestApps.install("com.example.notes", "Notes");
        main = TestApps.openMain();
    }

    private Buttons_Handler open(int row) {
        main.findViewById(row).performClick();
        // Robolectric records a started activity instead of launching it, so the handler is built
        // from that recorded intent, which carries the button the clicked row stands for.
        return Robolectric.buildActivity(Buttons_Handler.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps a slot's row, then "System action", "App" or "Shortcut", then the item whose text
     * starts with the given label.
     */
    private void choose(Buttons_Handler handler, int row, int type, String label) {
        handler.findViewById(row).performClick();
        // The first dialog's item index picks the kind of target: 0 system action, 1 app, 2
        // shortcut, as the tests pass it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matching on the start of the item text lets a label match an item with more text
            // after it; the first match in list order wins.
            if (items.getItemAtPosition(i).toString().startsWith(label)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                // Idles so the work posted by the pick has run before the caller asserts.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item starts with the label, so a renamed or missing item fails with
        // its name.
        throw new AssertionError("no item " + label);
    }

    @Test
    public void systemActionIsStoredAndShownOnTheMainScreen() {
        Buttons_Handler handler = open(R.id.lay_home_btn);
        choose(handler, R.id.lay_primary_action, 0, "Flashlight");
        // Flashlight is stored as the action string "8" with TYPE_SYSTEM in the slot's code key.
        assertEquals("8", prefs.getString(PrefKeys.KEY_HOME_PRIMARY_ACTION, ""));
        assertEquals(PrefKeys.TYPE_SYSTEM, prefs.getInt(PrefKeys.KEY_HOME_PRIMARY_CODE, -1));
        assertEquals("Flashlight", ((TextView) handler.findViewById(R.id.txt_primary_action)).getText().toString());
        assertEquals("Flashlight", main.homeActionText.getText().toString());
    }

    @Test
    public void appAndShortcutAreStoredWithTheirTypes() {
        Buttons_Handler handler = open(R.id.lay_back_button);
        choose(handler, R.id.lay_secondary_action, 1, "Notes");
        // An app pick stores the package name and TYPE_APP; the shortcut pick below also stores
        // the activity class name in the slot's extra key.
        assertEquals("com.example.notes", prefs.getString(PrefKeys.KEY_BACK_SECONDARY_ACTION, ""));
        assertEquals(PrefKeys.TYPE_APP, prefs.getInt(PrefKeys.KEY_BACK_SECONDARY_CODE, -1));

        choose(handler, R.id.lay_tertiary_action, 2, "Notes");
        assertEquals("com.example.notes", prefs.getString(PrefKeys.KEY_BACK_TERTIARY_ACTION, ""));
        assertEquals("com.example.notes.Main", prefs.getString(PrefKeys.KEY_BACK_TERTIARY_EXTRA, ""));
        assertEquals(PrefKeys.TYPE_SHORTCUT, prefs.getInt(PrefKeys.KEY_BACK_TERTIARY_CODE, -1));
    }

    @Test
    public void headsetEditsThePlayPauseKeysAndTheSwitchWritesItsFlag() {
        Buttons_Handler handler = open(R.id.lay_headset_button);
        SwitchCompat enabler = handler.findViewById(R.id.button_enabler);
        // On fresh preferences the headset editor's switch starts off, and turning it on writes
        // KEY_PLAY_PAUSE_ENABLED, so the headset row edits the play-pause keys.
        assertFalse(enabler.isChecked());
        enabler.setChecked(true);
        assertTrue(prefs.getBoolean(PrefKeys.KEY_PLAY_PAUSE_ENABLED, false));

        choose(handler, R.id.lay_primary_action, 0, "Play / pause");
        assertEquals("21", prefs.getString(PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION, ""));
        assertEquals("Play / pause", main.headsetActionText.getText().toString());
    }
}
