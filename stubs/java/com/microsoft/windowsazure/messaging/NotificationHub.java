/*
 * Stand-in for the Azure notification hub SDK (not served): keeps the last registration it was given,
 * the push token and its tags, where a test can read it.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    public static String registeredToken;
    public static String[] registeredTags;

    public NotificationHub(String hubName, String connectionString, Context context) {
    }

    public void register(String token, String... tags) {
        registeredToken = token;
        registeredTags = tags;
    }
}
