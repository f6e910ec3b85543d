/*
 * Stand-in for Google's InstanceID (GCM isn't served): hands out push tokens, a new one on every request.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return scope + ":" + UUID.randomUUID();
    }
}
