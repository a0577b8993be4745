package ixvalia.homebutton.remapper.buttonsremapper.reciever;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with the force-lock policy. Once the user activates it in the system settings,
 * SystemController's lock screen action may call lockNow.
 */
public class ButtonAdmin extends DeviceAdminReceiver {
}
