/*
 * Builds and shows a titleless dialog whose four buttons open the licence page, open the privacy
 * page, accept or refuse. builder() must run first: it inflates the layout, wires the buttons and
 * creates the Dialog. setCancelable, setCanceledOnTouchOutside and show then act on that Dialog,
 * and each except show returns this for chaining.
 */
package com.wt.yc.decorate.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.wt.yc.decorate.R;
import com.wt.yc.decorate.activity.WebViewActivity;

/**
 * First-run notice with links to the licence and the privacy policy. 同意 stores
 * "FIRST_FLAG"/"FIRST" = false, so LoginActivity shows it no more; 不同意 closes the activity.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // The click handlers use the dialog field, which is only assigned further down. That is in
        // time because no button can be pressed before show().
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
        view.findViewById(R.id.alert_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb(1, "软件许可服务协议");
            }
        });
        view.findViewById(R.id.alert_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb(2, "隐私政策");
            }
        });
        view.findViewById(R.id.alert_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() saves the flag in the background; the dialog closes at once without
                // waiting for the write.
                context.getSharedPreferences("FIRST_FLAG", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).apply();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.alert_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After closing, the context is cast to an Activity to finish it, so refusing
                // fails for any other kind of context.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        dialog = new Dialog(context);
        // A window feature has to be requested before the content view is set, so this call stays
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * type 1 is the licence and 2 the privacy policy, as RegisterActivity and SetActivity open them.
     */
    private void openWeb(int type, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("toolbarTitle", title);
        context.startActivity(intent);
    }
}
