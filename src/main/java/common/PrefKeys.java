/*
 * Gives the settings screens their own names for preference keys and action types. Most constants
 * copy config.PrefKeys values under other names, so a write through either class lands on the same
 * entry. A few keys, such as custom_actions, intro_shown and first_run_done, exist only here.
 * ACTION_LABELS doubles as the list of system actions: Buttons_Handler shows it in its picker,
 * stores the picked row index as the action string, and later turns a stored index back into a
 * label with it.
 */
package common;

/**
 * The settings screen's names for the preferences file. Every setting that SystemController
 * also reads refers to config.PrefKeys, so the two sides always use the same string.
 */
public final class PrefKeys {

    public static final String PREFS_NAME = config.PrefKeys.PREFS_NAME;
    public static final String REMAP_ENABLED_KEY = config.PrefKeys.KEY_REMAP_ENABLED;
    public static final String CUSTOM_ACTIONS_KEY = "custom_actions";
    public static final String INTRO_SHOWN_KEY = "intro_shown";
    public static final boolean INTRO_SHOWN_VALUE = true;
    public static final String FIRST_RUN_DONE_KEY = "first_run_done";

    // Action types
    public static final int TYPE_DEFAULT = config.PrefKeys.TYPE_NONE;
    /**
     * Equal to config.PrefKeys.TYPE_SYSTEM (1). A slot of this type keeps a decimal index into
     * ACTION_LABELS as its action, for example "8" for "Flashlight".
     */
    public static final int TYPE_ARRAY_INDEX = config.PrefKeys.TYPE_SYSTEM;
    /**
     * Equal to TYPE_APP (2): the slot's action is a package name and no activity class is stored
     * with it.
     */
    public static final int TYPE_APP_PACKAGE = config.PrefKeys.TYPE_APP;
    /**
     * Equal to TYPE_SHORTCUT (3): the action is the package and the extra is the launcher
     * activity's class name.
     */
    public static final int TYPE_APP_SHORTCUT = config.PrefKeys.TYPE_SHORTCUT;

    /**
     * False, so a button whose enable key was never written counts as off.
     */
    public static final boolean DEFAULT_BUTTON_ENABLED = config.PrefKeys.DEFAULT_BUTTON_ENABLED;
    public static final boolean FALSE_VALUE = false;
    public static final String EMPTY = "";

    public static final String BACK_ENABLED_KEY = config.PrefKeys.KEY_BACK_ENABLED;
    public static final String HOME_ENABLED_KEY = config.PrefKeys.KEY_HOME_ENABLED;
    public static final String MENU_ENABLED_KEY = config.PrefKeys.KEY_MENU_ENABLED;
    public static final String VOLUME_UP_ENABLED_KEY = config.PrefKeys.KEY_VOLUME_UP_ENABLED;
    public static final String VOLUME_DOWN_ENABLED_KEY = config.PrefKeys.KEY_VOLUME_DOWN_ENABLED;
    public static final String PLAY_PAUSE_ENABLED_KEY = config.PrefKeys.KEY_PLAY_PAUSE_ENABLED;

    public static final String HOME_PRIMARY_ACTION_KEY = config.PrefKeys.KEY_HOME_PRIMARY_ACTION;
    public static final String HOME_PRIMARY_CODE_KEY = config.PrefKeys.KEY_HOME_PRIMARY_CODE;
    /**
     * Secondary and tertiary slots get code keys here but no action keys; Buttons_Handler reaches
     * all three slots through config.PrefKeys instead.
     */
    public static final String HOME_SECONDARY_CODE_KEY = config.PrefKeys.KEY_HOME_SECONDARY_CODE;
    public static final String HOME_TERTIARY_CODE_KEY = config.PrefKeys.KEY_HOME_TERTIARY_CODE;
    public static final String BACK_PRIMARY_ACTION_KEY = config.PrefKeys.KEY_BACK_PRIMARY_ACTION;
    public static final String BACK_PRIMARY_CODE_KEY = config.PrefKeys.KEY_BACK_PRIMARY_CODE;
    public static final String BACK_SECONDARY_CODE_KEY = config.PrefKeys.KEY_BACK_SECONDARY_CODE;
    public static final String BACK_TERTIARY_CODE_KEY = config.PrefKeys.KEY_BACK_TERTIARY_CODE;
    // Recents is the service's menu / app-switch button
    public static final String RECENT_PRIMARY_ACTION_KEY = config.PrefKeys.KEY_MENU_PRIMARY_ACTION;
    /**
     * Resolves to the same key as MENU_PRIMARY_CODE_KEY on the next line, so the two names read
     * and write one entry.
     */
    public static final String RECENT_PRIMARY_CODE_KEY = config.PrefKeys.KEY_MENU_PRIMARY_CODE;
    public static final String MENU_PRIMARY_CODE_KEY = config.PrefKeys.KEY_MENU_PRIMARY_CODE;
    public static final String MENU_SECONDARY_CODE_KEY = config.PrefKeys.KEY_MENU_SECONDARY_CODE;
    public static final String MENU_TERTIARY_CODE_KEY = config.PrefKeys.KEY_MENU_TERTIARY_CODE;
    public static final String VOLUME_UP_PRIMARY_ACTION_KEY = config.PrefKeys.KEY_VOLUME_UP_PRIMARY_ACTION;
    public static final String VOLUME_UP_PRIMARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_UP_PRIMARY_CODE;
    public static final String VOLUME_UP_SECONDARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_UP_SECONDARY_CODE;
    public static final String VOLUME_UP_TERTIARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_UP_TERTIARY_CODE;
    public static final String VOLUME_DOWN_PRIMARY_ACTION_KEY = config.PrefKeys.KEY_VOLUME_DOWN_PRIMARY_ACTION;
    public static final String VOLUME_DOWN_PRIMARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_DOWN_PRIMARY_CODE;
    public static final String VOLUME_DOWN_SECONDARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_DOWN_SECONDARY_CODE;
    public static final String VOLUME_DOWN_TERTIARY_CODE_KEY = config.PrefKeys.KEY_VOLUME_DOWN_TERTIARY_CODE;
    /**
     * The headset names map onto the play_pause keys, the sixth row of
     * Buttons_Handler.BUTTON_KEYS.
     */
    public static final String HEADSET_ACTION_KEY = config.PrefKeys.KEY_PLAY_PAUSE_PRIMARY_ACTION;
    public static final String HEADSET_CODE_KEY = config.PrefKeys.KEY_PLAY_PAUSE_PRIMARY_CODE;
    public static final String HEADSET_SECONDARY_CODE_KEY = config.PrefKeys.KEY_PLAY_PAUSE_SECONDARY_CODE;
    public static final String HEADSET_TERTIARY_CODE_KEY = config.PrefKeys.KEY_PLAY_PAUSE_TERTIARY_CODE;

    /**
     * The double tap delay is stored under the click_delay key.
     */
    public static final String DOUBLE_TAP_DELAY_KEY = config.PrefKeys.KEY_CLICK_DELAY;
    public static final String LONG_PRESS_DELAY_KEY = config.PrefKeys.KEY_LONG_PRESS_DELAY;

    /**
     * Indexed by SystemController's system action number: "0" has no case there, so the press is
     * swallowed, and "1" is the button's own behaviour.
     */
    public static final String[] ACTION_LABELS = {
            "No action", "Default", "Home", "Back", "Recent apps", "Power dialog", "Home screen",
            "Lock screen", "Flashlight", "Silent / Do not disturb", "Ringer mode", "Mute media",
            "Mute microphone", "Volume up", "Volume down", "Quick settings", "Notifications",
            "Brightness up", "Brightness down", "Wi-Fi", "Rotate screen", "Play / pause",
            "Next track", "Previous track", "Web search", "Voice command"
    };
}
