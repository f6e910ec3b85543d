/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (GCM isn't served): a Service whose
 * onMessageReceived the host calls with each push message.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
