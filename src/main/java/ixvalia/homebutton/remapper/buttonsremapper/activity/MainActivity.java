/*
 * Acts as the main screen of a button-remapping app: it shows the action stored for each hardware
 * button, lets the user edit the long-press and double-tap delays, switches the SystemController
 * service on and off, and sends the user to the system accessibility settings when that service is
 * not enabled. onCreate sets up the ads and then calls initViews, which binds the views, reads the
 * delays and action labels from the shared preferences file and wires the row clicks. Button rows
 * open Buttons_Handler with a button_id extra, sometimes behind an interstitial. The Advance
 * screen opens only after a com.facebook.ads interstitial closes or fails to load. Preference
 * writes made elsewhere reach the labels through onSharedPreferenceChanged, which is registered
 * only between onResume and onPause.
 */
package ixvalia.homebutton.remapper.buttonsremapper.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import ixvalia.homebutton.remapper.buttonsremapper.R;
import ixvalia.homebutton.remapper.buttonsremapper.service.SystemController;
import ixvalia.homebutton.remapper.buttonsremapper.ui.LauncherActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Handles its own row clicks through onClick and its own preference changes through
 * onSharedPreferenceChanged. Its state lives in public fields that the dialogs, ad callbacks and
 * lifecycle methods below all share.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // Request code for the accessibility settings screen
    public static int accessibilityRequestCode;
    // For Banner Ad
    public AdView mAdView;
    /**
     * AdMob interstitial built in setupInterstitialAd and reloaded from its onAdClosed callback.
     * loadInterstitial and showInterstitial both do nothing while it is null.
     */
    public InterstitialAd interstitial;
    /**
     * Only the latest instance is kept: showFacebookInterstitial destroys the previous one before
     * replacing it, and onDestroy destroys the last one.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Created in onCreate as non-cancelable, so the user cannot dismiss it. The interstitial
     * listener dismisses it when the ad is dismissed or reports an error.
     */
    public ProgressDialog progressDialog;
    /**
     * Gates showAccessibilityDialog, which shows a prompt only while this is false. initViews sets
     * it from the system setting, and onActivityResult sets it to true once the service is found
     * enabled.
     */
    public boolean accessibilityEnabled = true;
    // Ui Instances
    public TextView adNotice1, adNotice2, adNotice3, homeActionText, backActionText, recentAppsActionText, volumeDownActionText,
            volumeUpActionText, headsetActionText, longPressOptionsText, doubleTapOptionsText, advanceOptionsText, advanceOptionsActionText,
            buttonsHeading, optionsHeading, homeButtonText, backButtonText, recentAppsButtonText, volumeDownButtonText,
            volumeUpButtonText, headsetButtonText, longPressText, doubleTapText;
    /**
     * Row containers. initViews routes every row's clicks to onClick, which switches on the view
     * ids.
     */
    public LinearLayout homeButtonLayout, backButtonLayout, recentAppsButtonLayout, volumeDownLayout, volumeUpLayout, headsetButtonLayout,
            advanceOptionsLayout, longPressLayout, doubleTapLayout;
    /**
     * Reflects whether SystemController was running when the screen was built. Once the listener
     * from initViews is attached, any setChecked that changes the state also runs that listener.
     */
    public SwitchCompat enablerSwitch;
    // For shared Preferences
    public SharedPreferences prefs;
    /**
     * A single editor reused for every write in this class. Each batch ends in commit, which
     * writes synchronously before returning.
     */
    public SharedPreferences.Editor ed;
    // delay variables
    public int doubleTapDelay = 0, longPressDelay = 0;
    /**
     * Alternates between 0 and 1 in showInterstitialAlternately. A value of 0 means the next call
     * tries to show the AdMob interstitial.
     */
    public int interCounter = 0;

    /**
     * Read on every row click, so a change to this key takes effect on the next click without
     * rebuilding the screen. A missing key counts as false.
     */
    public boolean isCustomActionsEnabled() {
        return prefs.getBoolean(common.PrefKeys.CUSTOM_ACTIONS_KEY, false);
    }

    /**
     * Turns a stored action code into display text according to its type. An array index picks
     * from ACTION_LABELS, an app package or shortcut resolves the installed app's label,
     * TYPE_DEFAULT gives Default, and any other type gives an empty string. For example, type
     * TYPE_ARRAY_INDEX with code "2" returns ACTION_LABELS[2].
     */
    public String getActionLabel(String code, int type) {
        if (type == common.PrefKeys.TYPE_ARRAY_INDEX) {
            try {
                return common.PrefKeys.ACTION_LABELS[Integer.parseInt(code)];
            } catch (NumberFormatException e) {
                // A code that is not a decimal integer falls back to the Default label instead of
                // breaking the label refresh.
                return "Default";
            }

        }
        if (type == common.PrefKeys.TYPE_APP_PACKAGE) {
            try {
                PackageManager packageManager = getPackageManager();
                // A package that has been uninstalled since it was assigned ends up in the catch
                // branch.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(code, PackageManager.GET_META_DATA);
                return (String) packageManager.getApplicationLabel(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "Assigned app not found.";
            }
        }
        // Shortcuts are labelled by the app that owns them. The stored code is looked up as a
        // package name, exactly as in the branch above.
        if (type == common.PrefKeys.TYPE_APP_SHORTCUT) {
            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(code, PackageManager.GET_META_DATA);
                return (String) packageManager.getApplicationLabel(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "Assigned app not found.";
            }
        }
        if (type == common.PrefKeys.TYPE_DEFAULT) {
            return "Default";
        }
        // Reached for any type value other than the four handled above.
        return "";
    }

    /**
     * Must run after setContentView, because every lookup below reads the inflated layout. It also
     * assigns prefs and ed, which updateActionLabels, the dialogs and the switch listener all rely
     * on.
     */
    public final void initViews() {
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onBackPressed();
            }
        });

        // Instance for shared Prefs
        prefs = getSharedPreferences(common.PrefKeys.PREFS_NAME, MODE_PRIVATE);
        ed = prefs.edit();
        // Records that the intro has been shown each time this screen is built.
        ed.putBoolean(common.PrefKeys.INTRO_SHOWN_KEY, common.PrefKeys.INTRO_SHOWN_VALUE);
        ed.commit();
        // Ui components
        adNotice1 = findViewById(R.id.ad_notice1);
        adNotice2 = findViewById(R.id.ad_notice2);
        adNotice3 = findViewById(R.id.ad_notice3);
        homeButtonLayout = findViewById(R.id.lay_home_btn);
        backButtonLayout = findViewById(R.id.lay_back_button);
        recentAppsButtonLayout = findViewById(R.id.lay_recent_apps_button);
        volumeDownLayout = findViewById(R.id.lay_volume_down_button);
        volumeUpLayout = findViewById(R.id.lay_volume_up_button);
        headsetButtonLayout = findViewById(R.id.lay_headset_button);
        advanceOptionsLayout = findViewById(R.id.lay_advance_options);
        longPressLayout = findViewById(R.id.lay_long_press_ui);
        doubleTapLayout = findViewById(R.id.lay_double_tap_ui);
        homeActionText = findViewById(R.id.txt_home_act);
        backActionText = findViewById(R.id.txt_back_act);
        recentAppsActionText = findViewById(R.id.txt_recent_apps_act);
        volumeDownActionText = findViewById(R.id.txt_volume_down_act);
        volumeUpActionText = findViewById(R.id.txt_volume_up_act);
        headsetActionText = findViewById(R.id.txt_headset_act);
        longPressOptionsText = findViewById(R.id.txt_long_press_options);
        doubleTapOptionsText = findViewById(R.id.txt_double_tap_options);
        advanceOptionsText = findViewById(R.id.txt_advance_options);
        advanceOptionsActionText = findViewById(R.id.txt_advance_options_act);
        buttonsHeading = findViewById(R.id.heading_buttons);
        optionsHeading = findViewById(R.id.heading_options);
        homeButtonText = findViewById(R.id.txt_home_btn);
        backButtonText = findViewById(R.id.txt_back_button);
        recentAppsButtonText = findViewById(R.id.txt_recent_apps_button);
        volumeDownButtonText = findViewById(R.id.txt_volume_down_button);
        volumeUpButtonText = findViewById(R.id.txt_volume_up_button);
        headsetButtonText = findViewById(R.id.txt_headset_button);
        longPressText = findViewById(R.id.txt_long_press);
        doubleTapText = findViewById(R.id.txt_double_tap);
        enablerSwitch = findViewById(R.id.main_enabler_to);
        // fetching delay values
        longPressDelay = prefs.getInt(common.PrefKeys.LONG_PRESS_DELAY_KEY, 500);
        doubleTapDelay = prefs.getInt(common.PrefKeys.DOUBLE_TAP_DELAY_KEY, 300);
        longPressOptionsText.setText(longPressDelay + " ms(delay)");
        doubleTapOptionsText.setText(doubleTapDelay + " ms(delay)");
        // getting initial state
        if (isServiceRunning(SystemController.class)) {
            enablerSwitch.setChecked(true);
        } else {
            enablerSwitch.setChecked(false);
        }
        enablerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // Turning the switch on records the choice first. SystemController is then started
                // only if the accessibility service is enabled; otherwise showAccessibilityDialog
                // is called, which shows a prompt only while accessibilityEnabled is false.
                if (checked) {
                    ed.putBoolean(common.PrefKeys.REMAP_ENABLED_KEY, true);
                    ed.commit();
                    if (isAccessibilityServiceEnabled(MainActivity.this, SystemController.class)) {
                        startService(new Intent(MainActivity.this, SystemController.class));
                    } else {
                        showAccessibilityDialog();
                    }
                } else {
                    // Turning the switch off records the choice and asks SystemController to stop.
                    ed.putBoolean(common.PrefKeys.REMAP_ENABLED_KEY, false);
                    ed.commit();
                    stopService(new Intent(MainActivity.this, SystemController.class));
                }
            }
        });
        //update buttons and option labels
        updateActionLabels();

        // setting clicks
        homeButtonLayout.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        recentAppsButtonLayout.setOnClickListener(this);
        volumeDownLayout.setOnClickListener(this);
        volumeUpLayout.setOnClickListener(this);
        headsetButtonLayout.setOnClickListener(this);
        advanceOptionsLayout.setOnClickListener(this);
        doubleTapLayout.setOnClickListener(this);
        longPressLayout.setOnClickListener(this);

        // Ask for accessibility access if the service is not enabled
        if (isAccessibilityServiceEnabled(MainActivity.this, SystemController.class)) {
            accessibilityEnabled = true;
        } else {
            accessibilityEnabled = false;
            showAccessibilityDialog();
        }
    }

    /**
     * Only builds and configures the AdMob interstitial, using the unit id from
     * LauncherActivity.adSettings. loadInterstitial must be called separately to request the first
     * ad, as onCreate does.
     */
    public final void setupInterstitialAd(Context context) {
        interstitial = new InterstitialAd(context);
        // AdMob interstitial unit id
        interstitial.setAdUnitId(LauncherActivity.adSettings.getAdMobInter());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reload the interstitial after it is closed
                loadInterstitial();
            }
        });
    }

    /**
     * Compares the fully qualified class name against every entry ActivityManager reports. It asks
     * for up to Integer.MAX_VALUE entries so the list is not cut short, and returns false when
     * nothing matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests a new ad only when the interstitial exists and has none loaded, so repeated calls
     * do not replace a ready ad.
     */
    public final void loadInterstitial() {
        if (interstitial != null && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Creates the AdView with the banner id from LauncherActivity.adSettings, adds it to
     * banner_container and then loads it. It needs the layout set in onCreate, and onDestroy
     * destroys the view.
     */
    public final void loadBannerAd() {
        // Instantiate an AdView view
        mAdView = new AdView(this, LauncherActivity.adSettings.getFbBanner(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(mAdView);
        // Request an ad
        mAdView.loadAd();
    }

    /**
     * Puts a freshly loaded interstitial in front of the Advance screen, with the progress dialog
     * covering the wait. onInterstitialDismissed and onError each dismiss the dialog and start
     * Advance, so Advance opens both after an ad is closed and when loading fails.
     */
    public final void showFacebookInterstitial() {
        progressDialog.show();
        // The previous interstitial holds this activity until it is destroyed.
        if (facebookInterstitial != null) facebookInterstitial.destroy();
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, LauncherActivity.adSettings.getFbInter());
        InterstitialAdListener FbListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Intent i = new Intent(MainActivity.this, Advance.class);
                startActivity(i);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Intent i = new Intent(MainActivity.this, Advance.class);
                startActivity(i);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                progressDialog.show();
                // Shows the ad only if this instance still holds a loaded ad that has not been
                // invalidated.
                if (facebookInterstitial == null || !facebookInterstitial.isAdLoaded()) {
                    return;
                }
                if (facebookInterstitial.isAdInvalidated()) {
                    return;
                }
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Attaches the listener through the load config and starts loading. From here, the
        // callbacks above drive the rest of the flow.
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig adConfig = facebookInterstitial.buildLoadAdConfig().withAdListener(FbListener).build();
        facebookInterstitial.loadAd(adConfig);
    }

    /**
     * Maps a row option id to the button_id extra that Buttons_Handler reads and opens that
     * screen, then shows the AdMob interstitial on every other such call. For example, option 6
     * sends button_id 1 and option 5 sends button_id 0. Option 4 opens no Buttons_Handler and goes
     * through showFacebookInterstitial instead, and unknown ids do nothing.
     */
    public void openButtonAction(int option_id) {
        Intent intent = new Intent(this, Buttons_Handler.class);
        switch (option_id) {
            case 0:
                intent.putExtra("button_id", 2);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            case 1:
                intent.putExtra("button_id", 4);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            case 2:
                intent.putExtra("button_id", 3);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            case 3:
                intent.putExtra("button_id", 5);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            case 4:
                // No button_id here: this option leads to Advance once the interstitial finishes,
                // not to Buttons_Handler.
                showFacebookInterstitial();
                break;
            case 5:
                intent.putExtra("button_id", 0);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            case 6:
                intent.putExtra("button_id", 1);
                startActivity(intent);
                showInterstitialAlternately();
                break;
            default:
                break;
        }
    }

    /**
     * Writes every enabled flag as FALSE_VALUE, every action type as TYPE_DEFAULT and the delays
     * back to 300 and 500 ms, all in one committed batch. The action code strings are left as they
     * are. That is enough, because getActionLabel returns Default for TYPE_DEFAULT whatever the
     * code is.
     */
    public void resetToDefaults() {
        ed.putBoolean(common.PrefKeys.BACK_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        ed.putBoolean(common.PrefKeys.HOME_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        ed.putBoolean(common.PrefKeys.MENU_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        ed.putBoolean(common.PrefKeys.PLAY_PAUSE_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        ed.putBoolean(common.PrefKeys.VOLUME_DOWN_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        ed.putBoolean(common.PrefKeys.VOLUME_UP_ENABLED_KEY, common.PrefKeys.FALSE_VALUE);
        // Action types
        ed.putInt(common.PrefKeys.BACK_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HOME_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.MENU_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HOME_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HOME_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.MENU_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.RECENT_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.BACK_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.MENU_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_UP_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_UP_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_UP_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_DOWN_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_DOWN_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.VOLUME_DOWN_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.BACK_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HEADSET_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HEADSET_SECONDARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        ed.putInt(common.PrefKeys.HEADSET_TERTIARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        // Delays
        ed.putInt(common.PrefKeys.DOUBLE_TAP_DELAY_KEY, 300);
        ed.putInt(common.PrefKeys.LONG_PRESS_DELAY_KEY, 500);
        // Also marks first-run setup as done, so a reset counts as completing it.
        ed.putBoolean(common.PrefKeys.FIRST_RUN_DONE_KEY, true);
        // After this commit the labels are set by hand below. onSharedPreferenceChanged reacts to
        // the action-code keys and the delay keys, not to the type keys changed here.
        ed.commit();
        // Updating UI
        homeActionText.setText("Default");
        backActionText.setText("Default");
        recentAppsActionText.setText("Default");
        volumeDownActionText.setText("Default");
        volumeUpActionText.setText("Default");
        headsetActionText.setText("Default");
        // resetToDefaults itself does not assign the doubleTapDelay and longPressDelay fields.
        // While the preference listener is registered, it refreshes them from the delay keys
        // written above.
        longPressOptionsText.setText("500 ms(delay)");
        doubleTapOptionsText.setText("300 ms(delay)");
    }

    /**
     * Does nothing while accessibilityEnabled is true. So calls from the switch listener show a
     * prompt only if initViews found the service disabled and onActivityResult has not since found
     * it enabled.
     */
    public void showAccessibilityDialog() {
        if (!accessibilityEnabled) {
            AlertDialog.Builder accessibilityAlert = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogs);
            accessibilityAlert.setMessage(R.string.acesibility_desc);
            accessibilityAlert.setPositiveButton("Go to Accessibility", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Goto accessibility screen
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // The result comes back to onActivityResult under accessibilityRequestCode,
                    // where the setting is checked again.
                    startActivityForResult(intent, accessibilityRequestCode);
                }
            });
            // Cancelling the prompt without its button unchecks the switch unless the service was
            // enabled in the meantime. If the switch was checked, that setChecked runs the switch
            // listener, which records remapping as disabled and stops SystemController.
            accessibilityAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isAccessibilityServiceEnabled(MainActivity.this, SystemController.class)) {
                        enablerSwitch.setChecked(false);
                    }
                }
            });
            accessibilityAlert.show();
        }
    }

    /**
     * Asks before resetting, because resetToDefaults overwrites every action type and both delays.
     * Only Yes calls it.
     */
    public void confirmReset() {
        AlertDialog.Builder resetAlert = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogs);
        resetAlert.setMessage("Are you sure you want to load default values for button actions?");
        resetAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resetToDefaults();
            }
        });
        resetAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        resetAlert.show();
    }

    // Shows the interstitial on every other call
    public final void showInterstitialAlternately() {
        // The counter flips to 1 even when no ad is ready. So calls 1, 3 and 5 try to show the ad,
        // and calls 2, 4 and 6 skip it.
        if (interCounter == 0) {
            showInterstitial();
            interCounter = 1;
        } else {
            interCounter = 0;
        }
    }

    /**
     * Does nothing if the ad is missing or not yet loaded. A new load happens only after a shown
     * ad is closed or when loadInterstitial is called again.
     */
    public final void showInterstitial() {
        // Show the ad if it's ready
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Edits one delay. isDoubleTap picks which prompt text, hint, field, label and preference key
     * are used, and the hint shows the current value.
     */
    public void showDelayDialog(boolean isDoubleTap) {
        // Inflate the delay dialog layout
        LayoutInflater lif = LayoutInflater.from(this);
        final View view = lif.inflate(R.layout.layout_dialog_delay, findViewById(R.id.root_level));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialogs);
        builder.setView(view);
        TextView dialogText = view.findViewById(R.id.delay_text);
        final EditText editText = view.findViewById(R.id.delay_edit);
        if (isDoubleTap) {
            dialogText.setText("Select time to wait for double tap");
            editText.setHint(doubleTapDelay + " ms(delay)");
        } else {
            dialogText.setText("Select button hold time for long press");
            editText.setHint(longPressDelay + " ms(delay)");
        }
        // Set close button
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Set positive button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accepts any value Integer.parseInt does, including 0 and negatives. Empty input,
                // non-digits or values beyond the int range show the toast, and nothing is saved.
                // The field and label are updated before the commit; the commit then triggers
                // onSharedPreferenceChanged, which sets the same values again.
                if (isDoubleTap) {
                    try {
                        doubleTapDelay = Integer.parseInt(editText.getText().toString());
                        doubleTapOptionsText.setText(doubleTapDelay + " ms(delay)");
                        dialog.cancel();
                        // saving to Prefs
                        ed.putInt(common.PrefKeys.DOUBLE_TAP_DELAY_KEY, doubleTapDelay);
                        ed.commit();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivity.this, "Only Numbers can be used", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        longPressDelay = Integer.parseInt(editText.getText().toString());
                        longPressOptionsText.setText(longPressDelay + " ms(delay)");
                        dialog.cancel();
                        // saving to Prefs
                        ed.putInt(common.PrefKeys.LONG_PRESS_DELAY_KEY, longPressDelay);
                        ed.commit();
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivity.this, "Only Numbers can be used", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the policy page in a WebView with JavaScript enabled, inside a dialog. Any exception
     * while building it ends in a toast instead of propagating.
     */
    public void showPrivacyPolicy() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
            adb.setTitle("Privacy Policy");
            WebView web = new WebView(MainActivity.this);
            WebSettings ws = web.getSettings();
            ws.setLoadsImagesAutomatically(true);
            ws.setJavaScriptEnabled(true);
            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            web.setWebViewClient(new common.WebViewHandler());
            web.loadUrl("https://policy.example/privacy-policy.html");
            adb.setView(web);
            adb.setNegativeButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            adb.show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Exception Occured. Aborting..",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the six row labels from each button's stored code and type. A missing type is
     * treated as TYPE_DEFAULT, so an unset button reads Default. It is called from initViews and
     * from onResume, which covers changes made while the listener was unregistered.
     */
    public void updateActionLabels() {
        String code = prefs.getString(common.PrefKeys.HOME_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
        int type = prefs.getInt(common.PrefKeys.HOME_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        homeActionText.setText(getActionLabel(code, type));
        code = prefs.getString(common.PrefKeys.BACK_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
        type = prefs.getInt(common.PrefKeys.BACK_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        backActionText.setText(getActionLabel(code, type));
        code = prefs.getString(common.PrefKeys.RECENT_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
        type = prefs.getInt(common.PrefKeys.RECENT_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        recentAppsActionText.setText(getActionLabel(code, type));
        code = prefs.getString(common.PrefKeys.VOLUME_DOWN_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
        type = prefs.getInt(common.PrefKeys.VOLUME_DOWN_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        volumeDownActionText.setText(getActionLabel(code, type));
        code = prefs.getString(common.PrefKeys.VOLUME_UP_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
        type = prefs.getInt(common.PrefKeys.VOLUME_UP_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        volumeUpActionText.setText(getActionLabel(code, type));
        code = prefs.getString(common.PrefKeys.HEADSET_ACTION_KEY, common.PrefKeys.EMPTY);
        type = prefs.getInt(common.PrefKeys.HEADSET_CODE_KEY, common.PrefKeys.TYPE_DEFAULT);
        headsetActionText.setText(getActionLabel(code, type));

    }

    /**
     * Handles the return from accessibility settings, whether opened from the prompt or the menu.
     * The result code is ignored, and the setting itself is checked again.
     */
    @Override
    public void onActivityResult(int request_code, int result_code, Intent intent) {
        super.onActivityResult(request_code, result_code, intent);
        if (request_code != accessibilityRequestCode) {
            return;
        }
        // setChecked here runs the switch listener when the state changes. Checking it records
        // remapping as enabled and starts the service from the listener as well. Unchecking it
        // records remapping as disabled and stops SystemController.
        if (isAccessibilityServiceEnabled(this, SystemController.class)) {
            startService(new Intent(MainActivity.this, SystemController.class));
            accessibilityEnabled = true;
            enablerSwitch.setChecked(true);
        } else {
            Toast.makeText(this, "Cannot start Service as Accesibility is disabled", Toast.LENGTH_SHORT).show();
            enablerSwitch.setChecked(false);
        }
    }

    /**
     * With custom actions on, each button row opens Buttons_Handler directly with its button_id.
     * With them off, the row goes through openButtonAction with an option id that maps to the same
     * button_id but adds the alternating interstitial. For example, the home row sends button_id 1
     * directly, or option 6, which also becomes button_id 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent in = new Intent(this, Buttons_Handler.class);
        switch (id) {
            case R.id.lay_home_btn:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 1);
                    startActivity(in);
                } else
                    openButtonAction(6);
                break;
            case R.id.lay_back_button:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 0);
                    startActivity(in);
                } else
                    openButtonAction(5);
                break;
            case R.id.lay_recent_apps_button:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 2);
                    startActivity(in);
                } else
                    openButtonAction(0);
                break;
            case R.id.lay_volume_down_button:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 4);
                    startActivity(in);
                } else
                    openButtonAction(1);
                break;
            case R.id.lay_volume_up_button:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 3);
                    startActivity(in);
                } else
                    openButtonAction(2);
                break;
            case R.id.lay_headset_button:
                if (isCustomActionsEnabled()) {
                    in.putExtra("button_id", 5);
                    startActivity(in);
                } else
                    openButtonAction(3);
                break;
            // Both branches end in showFacebookInterstitial, because option 4 leads there too.
            case R.id.lay_advance_options:
                if (isCustomActionsEnabled()) {
                    showFacebookInterstitial();
                } else
                    openButtonAction(4);
                break;
            // The delay rows open the delay editor whatever the custom-actions setting is.
            case R.id.lay_long_press_ui:
                showDelayDialog(false);
                break;
            case R.id.lay_double_tap_ui:
                showDelayDialog(true);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. The layout must exist before loadBannerAd looks up banner_container, the
     * interstitial must be built before loadInterstitial or the load is skipped, and the progress
     * dialog must exist before any click reaches showFacebookInterstitial.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ui);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Ads Loading Please Wait....");
        // Instantiate an AdView view
        loadBannerAd();
        setupInterstitialAd(this);
        loadInterstitial();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Menu entries open the accessibility settings (handled later by onActivityResult), ask to
     * reset to defaults, or show the privacy policy. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_access) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, accessibilityRequestCode);
            return true;
        } else if (id == R.id.action_default) {
            confirmReset();
            return true;
        } else if (id == R.id.action_privacy) {
            showPrivacyPolicy();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The banner and the last interstitial hold this activity until they are destroyed.
        if (mAdView != null) mAdView.destroy();
        if (facebookInterstitial != null) facebookInterstitial.destroy();
        super.onDestroy();
    }

    /**
     * getSharedPreferences returns the same instance for a given name within a process, so this
     * removes the listener added in onResume. Preference writes made while the screen is paused
     * then leave its views alone until onResume rereads the labels.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = getSharedPreferences(common.PrefKeys.PREFS_NAME, MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(common.PrefKeys.PREFS_NAME, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Rereads the labels because changes made while the screen was paused were not delivered
        // to the listener.
        updateActionLabels();
    }

    /**
     * Updates only the view tied to the changed key. Each button row is keyed on its action-code
     * preference and rereads the type alongside it, with a missing type defaulting to
     * TYPE_ARRAY_INDEX. The two delay keys refresh both the field and its label, and any other key
     * is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(common.PrefKeys.HOME_PRIMARY_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.HOME_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.HOME_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            homeActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.BACK_PRIMARY_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.BACK_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.BACK_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            backActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.RECENT_PRIMARY_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.RECENT_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.RECENT_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            recentAppsActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.VOLUME_DOWN_PRIMARY_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.VOLUME_DOWN_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.VOLUME_DOWN_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            volumeDownActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.VOLUME_UP_PRIMARY_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.VOLUME_UP_PRIMARY_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.VOLUME_UP_PRIMARY_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            volumeUpActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.HEADSET_ACTION_KEY)) {
            String code = prefs.getString(common.PrefKeys.HEADSET_ACTION_KEY, common.PrefKeys.EMPTY);
            int type = prefs.getInt(common.PrefKeys.HEADSET_CODE_KEY, common.PrefKeys.TYPE_ARRAY_INDEX);
            headsetActionText.setText(getActionLabel(code, type));
        } else if (key.equals(common.PrefKeys.DOUBLE_TAP_DELAY_KEY)) {
            doubleTapDelay = prefs.getInt(common.PrefKeys.DOUBLE_TAP_DELAY_KEY, 300);
            doubleTapOptionsText.setText(doubleTapDelay + " ms(delay)");
        } else if (key.equals(common.PrefKeys.LONG_PRESS_DELAY_KEY)) {
            longPressDelay = prefs.getInt(common.PrefKeys.LONG_PRESS_DELAY_KEY, 500);
            longPressOptionsText.setText(longPressDelay + " ms(delay)");
        }


    }


    /**
     * Checks whether the given accessibility service is enabled in the system settings.
     */
    public static boolean isAccessibilityServiceEnabled(Context context,
                                                        Class<?> accessibilityService) {
        // Builds the name of the given class within the caller's own package, which is what the
        // entries in the setting are compared against.
        ComponentName expectedComponentName = new ComponentName(context,
                accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting can be null when it has never been written, and then nothing can match.
        if (enabledServicesSetting == null) return false;

        // Entries in the setting are flattened component names joined by ':'.
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // unflattenFromString expands the short form. For example,
            // "ixvalia.homebutton.remapper.buttonsremapper/.service.SystemController" becomes the
            // full class name, so equals matches either form. Malformed entries give null and are
            // skipped.
            ComponentName enabledService = ComponentName
                    .unflattenFromString(componentNameString);

            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        // No entry matched the expected component.
        return false;
    }

}
