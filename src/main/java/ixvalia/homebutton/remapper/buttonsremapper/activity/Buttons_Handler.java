/*
 * Edits one button at a time: the button_id extra picks a row of BUTTON_KEYS, whose enable key
 * backs the switch and whose nine slot keys back the three slot rows. Tapping a slot row leads
 * through chooseActionType to either the system action list or an app or activity list. The pick
 * goes to saveSlot, which writes type, extra and action in one commit and then refreshes all three
 * labels through updateSlotLabels and getActionLabel. launcherActivities is also used by Advance
 * to build its app list.
 */
package ixvalia.homebutton.remapper.buttonsremapper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.R;

/**
 * Edits one button's settings: its enable flag and the click, double tap and long press slots,
 * under the keys SystemController reads. MainActivity picks the button with the "button_id" extra.
 */
public class Buttons_Handler extends AppCompatActivity implements View.OnClickListener {

    /**
     * Indexed by button_id (0 back, 1 home, 2 recents, 3 volume up, 4 volume down, 5 headset).
     * Each row holds the enable key, then action, code and extra keys of the primary, secondary
     * and tertiary slots.
     */
    public static final String[][] BUTTON_KEYS = {
            {PrefKeys.KEY_BACK_ENABLED,
                    PrefKeys.KEY_BACK_PRIMARY_ACTION, PrefKeys.KEY_BACK_PRIMARY_CODE, PrefKeys.KEY_BACK_PRIMARY_EXTRA,
                    PrefKeys.KEY_BACK_SECONDARY_ACTION, PrefKeys.KEY_BACK_SECONDARY_CODE, PrefKeys.KEY_BACK_SECONDARY_EXTRA,
                    PrefKeys.KEY_BACK_TERTIARY_ACTION, PrefKeys.KEY_BACK_TERTIARY_CODE, PrefKeys.KEY_BACK_TERTIARY_EXTRA},
            {PrefKeys.KEY_HOME_ENABLED,
                    PrefKeys.KEY_HOME_PRIMARY_ACTION, PrefKeys.KEY_HOME_PRIMARY_CODE, PrefKeys.KEY_HOME_PRIMARY_EXTRA,
                    PrefKeys.KEY_HOME_SECONDARY_ACTION, PrefKeys.KEY_HOME_SECONDARY_CODE, PrefKeys.KEY_HOME_SECONDARY_EXTRA,
                    PrefKeys.KEY_HOME_TERTIARY_ACTION, PrefKeys.KEY_HOME_TERTIARY_CODE, PrefKeys.KEY_HOME_TERTIARY_EXTRA},
            {PrefKeys.KEY_MENU_ENABLED,
                    PrefKeys.KEY_MENU_PRIMARY_ACTION, PrefKeys.KEY_MENU_PRIMARY_CODE, PrefKeys.KEY_MENU_PRIMARY_EXTRA,
                    PrefKeys.KEY_MENU_SECONDARY_ACTION, PrefKeys.KEY_MENU_SECONDARY_CODE, PrefKeys.KEY_MENU_SECONDARY_EXTRA,
                    PrefKeys.KEY_MENU_TERTIARY_ACTION, PrefKeys.KEY_MENU_TERTIARY_CODE, PrefKeys.KEY_MENU_TERTIARY_EXTRA},
            {PrefKeys.KEY_VOLUME_UP_ENABLED,
                    PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION, PrefKeys.KEY_VOLUME_UP_PRIMARY_CODE, PrefKeys.KEY_VOLUME_UP_PRIMARY_EXTRA,
                    PrefKeys.KEY_VOLUME_UP_SECONDARY_ACTION, PrefKeys.KEY_VOLUME_UP_SECONDARY_CODE, PrefKeys.KEY_VOLUME_UP_SECONDARY_EXTRA,
                    PrefKeys.KEY_VOLUME_UP_TERTIARY_ACTION, PrefKeys.KEY_VOLUME_UP_TERTIARY_CODE, PrefKeys.KEY_VOLUME_UP_TERTIARY_EXTRA},
            {PrefKeys.KEY_VOLUME_DOWN_ENABLED,
                    PrefKeys.KEY_VOLUME_DOWN_PRIMARY_ACTION, PrefKeys.KEY_VOLUME_DOWN_PRIMARY_CODE, PrefKeys.KEY_VOLUME_DOWN_PRIMARY_EXTRA,
                    PrefKeys.KEY_VOLUME_DOWN_SECONDARY_ACTION, PrefKeys.KEY_VOLUME_DOWN_SECONDARY_CODE, PrefKeys.KEY_VOLUME_DOWN_SECONDARY_EXTRA,
                    PrefKeys.KEY_VOLUME_DOWN_TERTIARY_ACTION, PrefKeys.KEY_VOLUME_DOWN_TERTIARY_CODE, PrefKeys.KEY_VOLUME_DOWN_TERTIARY_EXTRA},
            {PrefKeys.KEY_PLAY_PAUSE_ENABLED,
                    PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_PRIMARY_CODE, PrefKeys.KEY_PLAY_PAUSE_PRIMARY_EXTRA,
                    PrefKeys.KEY_PLAY_PAUSE_SECONDARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_SECONDARY_CODE, PrefKeys.KEY_PLAY_PAUSE_SECONDARY_EXTRA,
                    PrefKeys.KEY_PLAY_PAUSE_TERTIARY_ACTION, PrefKeys.KEY_PLAY_PAUSE_TERTIARY_CODE, PrefKeys.KEY_PLAY_PAUSE_TERTIARY_EXTRA}
    };
    /**
     * Titles indexed by the same button_id as BUTTON_KEYS, so both arrays must keep the same
     * order.
     */
    public static final String[] BUTTON_NAMES = {"Back button", "Home button", "Recent apps button",
            "Volume up button", "Volume down button", "Headset button"};

    /**
     * The BUTTON_KEYS row of the button being edited, set in onCreate before any listener can run.
     */
    public String[] keys;
    public SharedPreferences prefs;
    /**
     * Label views for slots 0, 1 and 2 in that order, matching the slot numbers saveSlot uses.
     */
    public TextView[] slotTexts;

    /**
     * The launcher activities of the installed apps; with onePerApp only the first of each
     * package.
     */
    public static List<ResolveInfo> launcherActivities(PackageManager packageManager, boolean onePerApp) {
        // Matches every activity that appears in the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        Set<String> packages = new HashSet<String>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            // Set.add returns false for a package already seen. With onePerApp, a package with two
            // launcher activities keeps only the first in query order; without it, both pass.
            if (packages.add(info.activityInfo.packageName) || !onePerApp) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons_handler);
        // A missing extra gives 0, the back button. The value must lie from 0 to 5 to index
        // BUTTON_KEYS and BUTTON_NAMES.
        int buttonId = getIntent().getIntExtra("button_id", 0);
        keys = BUTTON_KEYS[buttonId];
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        ((TextView) findViewById(R.id.txt_button_name)).setText(BUTTON_NAMES[buttonId]);
        SwitchCompat enabler = findViewById(R.id.button_enabler);
        // Shows off when the enable key was never written.
        enabler.setChecked(prefs.getBoolean(keys[0], PrefKeys.DEFAULT_BUTTON_ENABLED));
        enabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // The switch writes the flag on every change, with no separate save step.
                prefs.edit().putBoolean(keys[0], checked).commit();
            }
        });
        slotTexts = new TextView[]{findViewById(R.id.txt_primary_action),
                findViewById(R.id.txt_secondary_action), findViewById(R.id.txt_tertiary_action)};
        findViewById(R.id.lay_primary_action).setOnClickListener(this);
        findViewById(R.id.lay_secondary_action).setOnClickListener(this);
        findViewById(R.id.lay_tertiary_action).setOnClickListener(this);
        // Shows the stored slots as soon as the screen opens.
        updateSlotLabels();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three slot layouts register this listener, so any id other than the first two
        // is the tertiary layout.
        chooseActionType(id == R.id.lay_primary_action ? 0 : id == R.id.lay_secondary_action ? 1 : 2);
    }

    public void chooseActionType(final int slot) {
        new AlertDialog.Builder(this, R.style.MaterialDialogs)
                .setTitle("Choose an action")
                .setItems(new String[]{"System action", "App", "Shortcut"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog rows are System action (0), App (1) and Shortcut (2); row 2 sets
                        // asShortcut.
                        if (which == 0) {
                            chooseSystemAction(slot);
                        } else {
                            chooseLauncherActivity(slot, which == 2);
                        }
                    }
                }).show();
    }

    public void chooseSystemAction(final int slot) {
        new AlertDialog.Builder(this, R.style.MaterialDialogs)
                .setItems(common.PrefKeys.ACTION_LABELS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index itself is stored as the action string: picking Lock screen
                        // (row 7) stores "7" with type TYPE_SYSTEM.
                        saveSlot(slot, String.valueOf(which), PrefKeys.TYPE_SYSTEM, "");
                    }
                }).show();
    }

    /**
     * Lists the installed apps, or with asShortcut every launcher activity, and stores the one
     * picked: its package as the action and, for a shortcut, its class as the extra.
     */
    public void chooseLauncherActivity(final int slot, final boolean asShortcut) {
        final PackageManager packageManager = getPackageManager();
        // Apps come one per package, while shortcuts list every launcher activity, so one package
        // can show several rows.
        final List<ResolveInfo> activities = launcherActivities(packageManager, !asShortcut);
        CharSequence[] labels = new CharSequence[activities.size()];
        for (int i = 0; i < labels.length; i++) {
            ResolveInfo info = activities.get(i);
            // Shortcut rows add the activity class name so that rows of one app can be told apart.
            labels[i] = asShortcut ? info.loadLabel(packageManager) + " (" + info.activityInfo.name + ")"
                    : info.activityInfo.applicationInfo.loadLabel(packageManager);
        }
        new AlertDialog.Builder(this, R.style.MaterialDialogs)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // labels was built from activities in the same order, so the dialog row
                        // index selects the matching entry.
                        ResolveInfo info = activities.get(which);
                        saveSlot(slot, info.activityInfo.packageName,
                                asShortcut ? PrefKeys.TYPE_SHORTCUT : PrefKeys.TYPE_APP,
                                asShortcut ? info.activityInfo.name : "");
                    }
                }).show();
    }

    /**
     * Code and extra go in the same commit as the action, since listeners reload a slot when its
     * action key changes.
     */
    public void saveSlot(int slot, String action, int code, String extra) {
        // Within the row, the action is at 1 + 3 * slot, the type at 2 + 3 * slot and the extra at
        // 3 + 3 * slot; for the secondary slot (1) that gives 4, 5 and 6. The code parameter
        // carries the action type, not a key code.
        prefs.edit().putInt(keys[2 + 3 * slot], code).putString(keys[3 + 3 * slot], extra)
                .putString(keys[1 + 3 * slot], action).commit();
        // Refreshes all three labels from the values just committed.
        updateSlotLabels();
    }

    public void updateSlotLabels() {
        for (int slot = 0; slot < 3; slot++) {
            String action = prefs.getString(keys[1 + 3 * slot], PrefKeys.DEFAULT_ACTION);
            // An unset slot reads as the default action with type TYPE_NONE, which getActionLabel
            // shows as Default.
            slotTexts[slot].setText(getActionLabel(action, prefs.getInt(keys[2 + 3 * slot], PrefKeys.TYPE_NONE)));
        }
    }

    /**
     * The words MainActivity shows for a slot: the system action's name, the app's label, or
     * "Default" when unset.
     */
    public String getActionLabel(String action, int code) {
        // A system action's string is parsed as an index into ACTION_LABELS; text that is not a
        // number shows as Default.
        if (code == PrefKeys.TYPE_SYSTEM) {
            try {
                return common.PrefKeys.ACTION_LABELS[Integer.parseInt(action)];
            } catch (NumberFormatException e) {
                return "Default";
            }
        }
        // Apps and shortcuts both show the application label of the stored package, so a shortcut
        // shows its app's name rather than the activity's.
        if (code == PrefKeys.TYPE_APP || code == PrefKeys.TYPE_SHORTCUT) {
            try {
                PackageManager packageManager = getPackageManager();
                return packageManager.getApplicationLabel(packageManager.getApplicationInfo(action, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Shown when the stored package is not installed; the stored values are left
                // unchanged.
                return "Assigned app not found.";
            }
        }
        // Covers TYPE_NONE and any other type number.
        return "Default";
    }
}
