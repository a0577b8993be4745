/*
 * Builds the shared ad settings from string resources, starts MainActivity and then finishes, so
 * pressing back in MainActivity does not return here.
 */
package ixvalia.homebutton.remapper.buttonsremapper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ixvalia.homebutton.remapper.buttonsremapper.R;
import ixvalia.homebutton.remapper.buttonsremapper.activity.MainActivity;

/**
 * The app's entry point: it fills the ad settings that MainActivity reads and opens MainActivity.
 */
public class LauncherActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before MainActivity is started.
     */
    public static AdSettings adSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adSettings = new AdSettings(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Ad unit ids, kept as string resources.
     */
    public static class AdSettings {
        /**
         * Read once from resources in the constructor and never changed.
         */
        private final String adMobInter, fbBanner, fbInter;

        public AdSettings(Context context) {
            adMobInter = context.getString(R.string.admob_inter_id);
            fbBanner = context.getString(R.string.fb_banner_id);
            fbInter = context.getString(R.string.fb_inter_id);
        }

        public String getAdMobInter() {
            return adMobInter;
        }

        public String getFbBanner() {
            return fbBanner;
        }

        public String getFbInter() {
            return fbInter;
        }
    }
}
