// Stand-in for JPush's JPushMessageReceiver: the base of the app's receiver of
// "cn.jpush.android.intent.RECEIVE_MESSAGE"; onReceive passes the alias and tags outcomes the
// JPushInterface stand-in sends to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        int sequence = intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0);
        String operation = intent.getStringExtra(JPushInterface.EXTRA_OPERATION);
        if (JPushInterface.OPERATION_ALIAS.equals(operation)) {
            String alias = intent.getStringExtra(JPushInterface.EXTRA_ALIAS);
            onAliasOperatorResult(context, new JPushMessage(sequence, alias, null, 0));
        } else if (JPushInterface.OPERATION_TAGS.equals(operation)) {
            ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
            onTagOperatorResult(context, new JPushMessage(sequence, null, new HashSet<>(tags), 0));
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
