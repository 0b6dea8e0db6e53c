/*
 * Persists the login token and the user id in the private preferences file named user, where
 * Send's constructor reads the token. Writes use apply, so they reach disk asynchronously, but
 * reads in the same process see the new value at once.
 */
package com.wt.yc.decorate.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

public class Share {
    private static String TOKEN = "token";
    private static String USER = "user";
    public static void saveToken(Context context, String token){
        SharedPreferences.Editor editor = context.getSharedPreferences(USER,Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN,token);
        editor.apply();
    }
    public static void saveUserId(Context context, int uid){
        SharedPreferences.Editor editor = context.getSharedPreferences(USER,Context.MODE_PRIVATE).edit();
        editor.putInt("uid",uid);
        editor.apply();
    }
    public static String getToken(Context context){
        return context.getSharedPreferences(USER,Context.MODE_PRIVATE).getString(TOKEN,"");
    }
    public static int getUid(@NotNull Context context){
        // Returns 0 when no uid has been saved. getToken returns an empty string in the same case.
        return context.getSharedPreferences(USER,Context.MODE_PRIVATE).getInt("uid",0);
    }
}
