/*
 * A dialog whose only content is a ProgressBar; init builds one for the caller to show later,
 * while show builds it, displays it at once and returns it so the caller can dismiss it.
 */
package com.zj.swtxgl;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

//加载中对话框
public class DialogLoading extends Dialog {

    public DialogLoading(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // A tap outside the dialog no longer closes it, but the back key still can, because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }

    //创建但不显示
    public static DialogLoading init(Context context) {
        return new DialogLoading(context);
    }

    //创建并显示
    public static DialogLoading show(Context context) {
        DialogLoading dialog = init(context);
        dialog.show();
        return dialog;
    }
}
