/*
 * Filled by Gson from the server's JSON through the SerializedName mappings; it has no setters, so
 * its fields are only set by deserialization.
 */
package com.talvevo.lib.net;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server answer: {"IsSuccess":true,"Message":"...","Data":{...}}.
 * Data is kept as parsed JSON, so getData().toString() gives its JSON text back.
 */
public class ApiResponse {

    /**
     * false when the answer has no IsSuccess key.
     */
    @SerializedName("IsSuccess")
    private boolean success;

    @SerializedName("Message")
    private String message;

    /**
     * null when the answer has no Data key.
     */
    @SerializedName("Data")
    private JsonElement data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
