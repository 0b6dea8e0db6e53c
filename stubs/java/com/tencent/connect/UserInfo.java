// Stand-in for the QQ open SDK's UserInfo. There is no QQ server here: getUserInfo answers with
// stand-in profile values made from the session's openid (nickname "QQ用户" + its first six
// characters; no picture, gender or city).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Completes with {nickname, figureurl_qq_2, gender, city} on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || openId.isEmpty()) {
                    listener.onError(new UiError(-1, "not signed in", null));
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                info.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
                info.put("figureurl_qq_2", "");
                info.put("gender", "");
                info.put("city", "");
                listener.onComplete(new JSONObject(info));
            }
        });
    }
}
