// Stand-in for Play services' GCM client: register gives a registration id made here (no network), one per app and sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final Map<String, String> registrationIds = new HashMap<>();

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String key = packageName + ":" + String.join(",", senderIds);
        synchronized (registrationIds) {
            String id = registrationIds.get(key);
            if (id == null) {
                // Ids live only in this process's map, so a new process registers anew and gets a
                // new id.
                id = UUID.randomUUID().toString();
                registrationIds.put(key, id);
            }
            return id;
        }
    }
}
