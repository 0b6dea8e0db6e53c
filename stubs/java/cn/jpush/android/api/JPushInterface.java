// Stand-in for JPush's JPushInterface. There is no push server here: the alias and tags the app
// sets are kept in this app's SharedPreferences, and each operation is reported as a success
// (error code 0) to the app's own receivers of "cn.jpush.android.intent.RECEIVE_MESSAGE"
// (JPushMessageReceiver subclasses in the manifest), whose onReceive is called on the main thread.
package cn.jpush.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Extras of the RECEIVE_MESSAGE intent the stand-in hands its receivers. */
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static boolean debugMode;

    public static void init(Context context) {
        Log.i(TAG, "init: stand-in without a push server");
    }

    /** Logs each operation when on. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_ALIAS, alias).apply();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, OPERATION_ALIAS);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ALIAS, alias);
        report(context, intent);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(EXTRA_TAGS, new HashSet<>(tags)).apply();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, OPERATION_TAGS);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
        report(context, intent);
    }

    /** Calls onReceive of each of the app's receivers of the intent's action, on the main thread. */
    private static void report(Context context, final Intent intent) {
        if (debugMode) {
            Log.d(TAG, "operation " + intent.getExtras());
        }
        final Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        final List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ResolveInfo info : receivers) {
                    try {
                        Class<?> type = Class.forName(info.activityInfo.name, true, app.getClassLoader());
                        ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot start receiver " + info.activityInfo.name, e);
                    }
                }
            }
        });
    }
}
