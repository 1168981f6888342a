/*
 * Client for the live module's server actions, all posted to one handler URL under LIVE_ROOT
 * through the inherited postRequest. post unwraps every answer into its Data object, or null when
 * there is no answer, the JSON does not parse, or IsSuccess is not true. getUserSig and
 * getMyRoomId store their part of Data into MySelfInfo and persist the whole record, while
 * getRoomInfo hands Data back to the caller. One lazily made instance carries LIVE_ROOT for all
 * callers.
 */
package com.tencent.qcloud.suixinbo.presenters;

import android.content.Context;

import com.talvevo.lib.base.BaseHttpService;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.utils.SxbLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The live module's calls to the company server's VideoBc handler under LIVE_ROOT. Each call is
 * blocking: run it off the main thread.
 */
public class OKhttpHelper extends BaseHttpService {

    private static final String TAG = "OKhttpHelper";

    private static OKhttpHelper instance;

    /** The server root, set by ApiConfig.setHost. */
    public String LIVE_ROOT;

    private OKhttpHelper() {
    }

    public static OKhttpHelper getInstance() {
        if (instance == null) {
            instance = new OKhttpHelper();
        }
        return instance;
    }

    private String getLiveUrl() {
        // The URL is built on every request, so a new LIVE_ROOT applies from the next call on.
        return LIVE_ROOT + "/ApplicationInterface/Product/VideoBc/VideoBcHandler.ashx";
    }

    /** The "Data" object of a successful answer, else null. */
    private JSONObject post(String action, HashMap<String, Object> parameters) {
        String result = postRequest(getLiveUrl(), action, parameters);
        // A null from postRequest means no usable answer and is passed on as null without logging
        // here.
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optBoolean gives false for a missing or non-boolean IsSuccess, so such an answer
            // counts as a failure.
            if (!json.optBoolean("IsSuccess")) {
                SxbLog.e(TAG, action + " fail: " + json.optString("Message"));
                return null;
            }
            // This is also null when a successful answer carries no Data object, so callers cannot
            // tell that case from a failure.
            return json.optJSONObject("Data");
        } catch (JSONException e) {
            SxbLog.e(TAG, action + " bad answer: " + result);
            return null;
        }
    }

    /** Fetches the IM user sig of the signed-in user into MySelfInfo. */
    public void getUserSig(Context context) {
        JSONObject data = post("GetUserSig", null);
        if (data != null) {
            // optString yields "" when UserSig is missing, so a successful answer without it
            // stores an empty sig rather than null.
            MySelfInfo.getInstance().setUserSig(data.optString("UserSig"));
            // writeToCache saves every cached field of MySelfInfo, not only the one just set.
            MySelfInfo.getInstance().writeToCache(context);
        }
    }

    /** Fetches the number of the room the user opens into MySelfInfo. */
    public void getMyRoomId(Context context, String relationId, int liveType, String coverUrl) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("RelationId", relationId);
        parameters.put("LiveType", liveType);
        parameters.put("CoverUrl", coverUrl);
        JSONObject data = post("GetMyRoomId", parameters);
        if (data != null) {
            // optInt yields 0 when RoomId is missing or not a number, so such an answer stores
            // room 0 in place of the -1 meaning no room.
            MySelfInfo.getInstance().setMyRoomNum(data.optInt("RoomId"));
            MySelfInfo.getInstance().writeToCache(context);
        }
    }

    /** The live room of a course (VipId, WTxRoomId, TxGroupId, LikeNum, RoomName), or null. */
    public JSONObject getRoomInfo(String relationId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("RelationId", relationId);
        return post("GetRoomInfo", parameters);
    }
}
