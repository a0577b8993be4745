/*
 * Defines the preferences file name, the action type numbers and the key strings that
 * SystemController reads and the settings screens write. Each of the six buttons has a group of
 * ten keys: an enable flag, then an action, code and extra key for each of the primary, secondary
 * and tertiary slots. Buttons_Handler.BUTTON_KEYS lists every group in exactly that order. Advance
 * writes the excluded apps and camera keys, Buttons_Handler writes the button groups, and
 * common.PrefKeys re-exports many of these under other names.
 */
package config;

/**
 * Names and values of the settings SystemController reads from the preferences file.
 */
public final class PrefKeys {

    /**
     * Advance and Buttons_Handler both open this file in private mode, so renaming it would leave
     * settings saved under the old name unread.
     */
    public static final String PREFS_NAME = "button_mapper_prefs";

    // Action types of a slot
    public static final int TYPE_NONE = 0;
    /**
     * A slot's code key holds one of these numbers. With 1, the action key is a decimal index into
     * common.PrefKeys.ACTION_LABELS.
     */
    public static final int TYPE_SYSTEM = 1;
    /**
     * With 2, the action key is a package name, and Buttons_Handler shows that package's
     * application label.
     */
    public static final int TYPE_APP = 2;
    /**
     * With 3, the action key is the package and the extra key is the launcher activity's class
     * name.
     */
    public static final int TYPE_SHORTCUT = 3;

    /**
     * Read default for an unset action key. When the code key is also unset, the type reads as
     * TYPE_NONE and the slot shows "Default".
     */
    public static final String DEFAULT_ACTION = "";
    /**
     * A button's remapping stays off until its enable switch has been turned on.
     */
    public static final boolean DEFAULT_BUTTON_ENABLED = false;

    public static final String KEY_REMAP_ENABLED = "remap_enabled";
    /**
     * Package names joined by ":abid:". Advance writes them and splits the stored value on the
     * same separator when reading.
     */
    public static final String KEY_EXCLUDED_APPS = "excluded_apps";
    /**
     * Advance reads this with a default of true, so the camera option is on until the user turns
     * it off.
     */
    public static final String KEY_SKIP_ON_CAMERA = "skip_on_camera";
    public static final String KEY_CLICK_DELAY = "click_delay";
    public static final String KEY_LONG_PRESS_DELAY = "long_press_delay";

    public static final String KEY_BACK_ENABLED = "back_enabled";
    /**
     * Slot keys sit at positions 1 + 3 * slot (action), 2 + 3 * slot (code) and 3 + 3 * slot
     * (extra) of the button's BUTTON_KEYS row; for the tertiary slot (2) that gives 7, 8 and 9.
     */
    public static final String KEY_BACK_PRIMARY_ACTION = "back_primary_action";
    /**
     * Code keys hold an int action type, while the action and extra keys hold strings.
     */
    public static final String KEY_BACK_PRIMARY_CODE = "back_primary_code";
    public static final String KEY_BACK_PRIMARY_EXTRA = "back_primary_extra";
    public static final String KEY_BACK_SECONDARY_ACTION = "back_secondary_action";
    public static final String KEY_BACK_SECONDARY_CODE = "back_secondary_code";
    public static final String KEY_BACK_SECONDARY_EXTRA = "back_secondary_extra";
    public static final String KEY_BACK_TERTIARY_ACTION = "back_tertiary_action";
    public static final String KEY_BACK_TERTIARY_CODE = "back_tertiary_code";
    public static final String KEY_BACK_TERTIARY_EXTRA = "back_tertiary_extra";

    /**
     * Home group, BUTTON_KEYS row 1.
     */
    public static final String KEY_HOME_ENABLED = "home_enabled";
    public static final String KEY_HOME_PRIMARY_ACTION = "home_primary_action";
    public static final String KEY_HOME_PRIMARY_CODE = "home_primary_code";
    public static final String KEY_HOME_PRIMARY_EXTRA = "home_primary_extra";
    public static final String KEY_HOME_SECONDARY_ACTION = "home_secondary_action";
    public static final String KEY_HOME_SECONDARY_CODE = "home_secondary_code";
    public static final String KEY_HOME_SECONDARY_EXTRA = "home_secondary_extra";
    public static final String KEY_HOME_TERTIARY_ACTION = "home_tertiary_action";
    public static final String KEY_HOME_TERTIARY_CODE = "home_tertiary_code";
    public static final String KEY_HOME_TERTIARY_EXTRA = "home_tertiary_extra";

    /**
     * Menu group, BUTTON_KEYS row 2, which the screens show as the recent apps button.
     */
    public static final String KEY_MENU_ENABLED = "menu_enabled";
    public static final String KEY_MENU_PRIMARY_ACTION = "menu_primary_action";
    public static final String KEY_MENU_PRIMARY_CODE = "menu_primary_code";
    public static final String KEY_MENU_PRIMARY_EXTRA = "menu_primary_extra";
    public static final String KEY_MENU_SECONDARY_ACTION = "menu_secondary_action";
    public static final String KEY_MENU_SECONDARY_CODE = "menu_secondary_code";
    public static final String KEY_MENU_SECONDARY_EXTRA = "menu_secondary_extra";
    public static final String KEY_MENU_TERTIARY_ACTION = "menu_tertiary_action";
    public static final String KEY_MENU_TERTIARY_CODE = "menu_tertiary_code";
    public static final String KEY_MENU_TERTIARY_EXTRA = "menu_tertiary_extra";

    /**
     * Volume up group, BUTTON_KEYS row 3.
     */
    public static final String KEY_VOLUME_UP_ENABLED = "volume_up_enabled";
    public static final String KEY_VOLUME_UP_PRIMARY_ACTION = "volume_up_primary_action";
    public static final String KEY_VOLUME_UP_PRIMARY_CODE = "volume_up_primary_code";
    public static final String KEY_VOLUME_UP_PRIMARY_EXTRA = "volume_up_primary_extra";
    public static final String KEY_VOLUME_UP_SECONDARY_ACTION = "volume_up_secondary_action";
    public static final String KEY_VOLUME_UP_SECONDARY_CODE = "volume_up_secondary_code";
    public static final String KEY_VOLUME_UP_SECONDARY_EXTRA = "volume_up_secondary_extra";
    public static final String KEY_VOLUME_UP_TERTIARY_ACTION = "volume_up_tertiary_action";
    public static final String KEY_VOLUME_UP_TERTIARY_CODE = "volume_up_tertiary_code";
    public static final String KEY_VOLUME_UP_TERTIARY_EXTRA = "volume_up_tertiary_extra";

    /**
     * Volume down group, BUTTON_KEYS row 4.
     */
    public static final String KEY_VOLUME_DOWN_ENABLED = "volume_down_enabled";
    public static final String KEY_VOLUME_DOWN_PRIMARY_ACTION = "volume_down_primary_action";
    public static final String KEY_VOLUME_DOWN_PRIMARY_CODE = "volume_down_primary_code";
    public static final String KEY_VOLUME_DOWN_PRIMARY_EXTRA = "volume_down_primary_extra";
    public static final String KEY_VOLUME_DOWN_SECONDARY_ACTION = "volume_down_secondary_action";
    public static final String KEY_VOLUME_DOWN_SECONDARY_CODE = "volume_down_secondary_code";
    public static final String KEY_VOLUME_DOWN_SECONDARY_EXTRA = "volume_down_secondary_extra";
    public static final String KEY_VOLUME_DOWN_TERTIARY_ACTION = "volume_down_tertiary_action";
    public static final String KEY_VOLUME_DOWN_TERTIARY_CODE = "volume_down_tertiary_code";
    public static final String KEY_VOLUME_DOWN_TERTIARY_EXTRA = "volume_down_tertiary_extra";

    /**
     * Play/pause group, BUTTON_KEYS row 5, which the screens show as the headset button.
     */
    public static final String KEY_PLAY_PAUSE_ENABLED = "play_pause_enabled";
    public static final String KEY_PLAY_PAUSE_PRIMARY_ACTION = "play_pause_primary_action";
    public static final String KEY_PLAY_PAUSE_PRIMARY_CODE = "play_pause_primary_code";
    public static final String KEY_PLAY_PAUSE_PRIMARY_EXTRA = "play_pause_primary_extra";
    public static final String KEY_PLAY_PAUSE_SECONDARY_ACTION = "play_pause_secondary_action";
    public static final String KEY_PLAY_PAUSE_SECONDARY_CODE = "play_pause_secondary_code";
    public static final String KEY_PLAY_PAUSE_SECONDARY_EXTRA = "play_pause_secondary_extra";
    public static final String KEY_PLAY_PAUSE_TERTIARY_ACTION = "play_pause_tertiary_action";
    public static final String KEY_PLAY_PAUSE_TERTIARY_CODE = "play_pause_tertiary_code";
    public static final String KEY_PLAY_PAUSE_TERTIARY_EXTRA = "play_pause_tertiary_extra";
}
