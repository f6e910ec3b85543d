/*
 * Stand-in for Google's InstanceIDListenerService (GCM isn't served): a Service whose onTokenRefresh the
 * host calls when the push token has to be renewed.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
