/*
 * Shows the camera pass-through switch and a checkable list of launchable apps, writing each
 * change straight to the preferences file. The list rows and the packages field are filled in the
 * same loop, so row i belongs to packages.get(i). The saved excluded-apps string is split to set
 * the initial checks, and every row click rebuilds and stores the whole string from the checked
 * rows.
 */
package ixvalia.homebutton.remapper.buttonsremapper.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.PrefKeys;
import ixvalia.homebutton.remapper.buttonsremapper.R;

/**
 * Advance options: whether keys pass through unmapped while a camera app is in front, and the
 * apps in front of which they always pass through.
 */
public class Advance extends AppCompatActivity {

    public SharedPreferences prefs;
    public ListView appList;
    /**
     * Package of each list row, in row order; saveExcludedApps maps checked positions back through
     * it.
     */
    public List<String> packages = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);

        SwitchCompat cameraSwitch = findViewById(R.id.skip_on_camera);
        // An unset value shows the switch as checked.
        cameraSwitch.setChecked(prefs.getBoolean(PrefKeys.KEY_SKIP_ON_CAMERA, true));
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // commit writes synchronously, so the new value is stored by the time the listener
                // returns.
                prefs.edit().putBoolean(PrefKeys.KEY_SKIP_ON_CAMERA, checked).commit();
            }
        });

        PackageManager packageManager = getPackageManager();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        // One entry per package, so a package with several launcher activities appears only once.
        for (ResolveInfo info : Buttons_Handler.launcherActivities(packageManager, true)) {
            packages.add(info.activityInfo.packageName);
            labels.add(info.activityInfo.applicationInfo.loadLabel(packageManager));
        }
        appList = findViewById(R.id.excluded_apps);
        appList.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // A package is checked only when it equals one of the pieces between separators.
        List<String> excluded = Arrays.asList(prefs.getString(PrefKeys.KEY_EXCLUDED_APPS, "").split(":abid:"));
        for (int i = 0; i < packages.size(); i++) {
            appList.setItemChecked(i, excluded.contains(packages.get(i)));
        }
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click stores the full checked set, not just the clicked row.
                saveExcludedApps();
            }
        });
    }

    /**
     * Stores the checked packages joined by ":abid:", the form SystemController splits.
     */
    public void saveExcludedApps() {
        List<String> checked = new ArrayList<String>();
        SparseBooleanArray positions = appList.getCheckedItemPositions();
        for (int i = 0; i < packages.size(); i++) {
            if (positions.get(i)) {
                checked.add(packages.get(i));
            }
        }
        // The joined order follows the list, not the click order; with the game and reader rows
        // checked the value is com.example.game:abid:com.example.reader.
        prefs.edit().putString(PrefKeys.KEY_EXCLUDED_APPS, TextUtils.join(":abid:", checked)).commit();
    }
}
