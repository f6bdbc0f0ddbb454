/*
 * Stand-in for Google Cloud Messaging (play-services-gcm is not served): register hands out a
 * registration id of this install; getMessageType reads the message's "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Unlike Google's, this register never contacts a server: it makes a random id for the first
     * sender, keeps it in shared preferences and returns that id again afterwards.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("MISSING_SENDER");
        }
        String key = "registration_id_" + senderIds[0];
        android.content.SharedPreferences preferences = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
