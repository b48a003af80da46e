// Stand-in for the Estimote SDK's SystemRequirementsChecker (Bluetooth and location checks of a
// beacon device, not available here): it reports the requirements met and shows no dialog.
package com.estimote.sdk;

import android.app.Activity;

public class SystemRequirementsChecker {
    public static boolean checkWithDefaultDialogs(Activity activity) {
        return true;
    }
}
