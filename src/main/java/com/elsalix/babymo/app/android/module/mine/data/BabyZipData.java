/*
 * Holds a Gson-parsed response with a code, a message and a data object whose fields take the
 * capitalised JSON names ETag, Location, Bucket and Key.
 */
package com.elsalix.babymo.app.android.module.mine.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BabyZipData implements Serializable {

    public int code;
    public String msg;
    public DataDTO data;

    public static class DataDTO implements Serializable {

        @SerializedName("ETag")
        public String eTag;
        @SerializedName("Location")
        public String location;
        @SerializedName("Bucket")
        public String bucket;
        @SerializedName("Key")
        public String key;
    }
}
