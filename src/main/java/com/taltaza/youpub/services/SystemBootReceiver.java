/*
 * Handles a delivered broadcast by doing nothing; onReceive ignores both the context and the
 * intent.
 */
package com.taltaza.youpub.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
