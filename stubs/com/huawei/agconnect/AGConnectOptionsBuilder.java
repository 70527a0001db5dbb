/*
 * Stand-in for the AGConnect core: the options builder; options come from the settings file the app
 * ships in src/main/assets.
 */
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectOptionsBuilder {
    static final String SETTINGS_FILE = "agconnect-services.json";

    public AGConnectOptionsBuilder() {
    }

    AGConnectOptions build(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new AGConnectOptions(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't read assets/" + SETTINGS_FILE, e);
        }
    }
}
