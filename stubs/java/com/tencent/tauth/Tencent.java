// Stand-in for the QQ open SDK's Tencent class. There is no QQ client and no QQ server here:
// login completes at once with an openid and an access token made for this device (from the app
// id and a random id kept in this app's SharedPreferences, so they stay the same on one device),
// and shareToQQ answers what a device without QQ gives: onError "QQ not installed".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Completes with {openid, access_token, expires_in} on the main thread. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        String device = deviceId();
        Map<String, Object> reply = new HashMap<>();
        reply.put("openid", digest(token.getAppId() + ":" + device));
        reply.put("access_token", digest("access:" + token.getAppId() + ":" + device));
        reply.put("expires_in", "7776000");
        final JSONObject json = new JSONObject(reply);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** expires is in seconds from now. */
    public void setAccessToken(String accessToken, String expires) {
        token.setAccessToken(accessToken, expires);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Nothing is ever started in another app, so no result is this SDK's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Without a QQ client nothing can be shared: reports onError on the main thread. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ not installed", null));
            }
        });
    }

    /** A random id made once and kept in SharedPreferences. */
    private String deviceId() {
        SharedPreferences prefs = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }

    private static String digest(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }
}
