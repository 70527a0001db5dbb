/*
 * Stand-in for the storage SDK's object metadata (not served here): the JSON the storage server answers with
 * (bucket, path, name, size, updated, contentType and any keys set on it).
 */
package com.huawei.agconnect.cloud.storage.core;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMetadata {
    private final JSONObject json;

    private FileMetadata(JSONObject json) {
        this.json = json;
    }

    /** The metadata as JSON, as the storage server takes it. */
    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final JSONObject json;

        public Builder(StorageReference reference, String json) throws JSONException {
            this.json = new JSONObject(json);
        }

        public FileMetadata build() {
            return new FileMetadata(json);
        }
    }
}
