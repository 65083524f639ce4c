/*
 * Shows a fixed-width modal confirmation dialog with a title, a message and one or two buttons,
 * and reports the user's choice to a caller-supplied Handler. The single static method inflates
 * the shared dialog layout, sizes the window, wires the buttons and then shows the dialog. Each
 * button posts a message to the handler (what=1 for confirm, what=0 for cancel) and then dismisses
 * the dialog. Cancelling the dialog with the back key posts nothing.
 */
package com.renvevio.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

/**
 * 确认 Dialog
 */
public class ConfirmDialog {
    /**
     * confirm_bnt selects the button set: 1 gives confirm only, and 2 gives confirm plus cancel.
     * handler may be null, in which case a click only dismisses the dialog.
     */
    public static void show(final Context context, final String title, final String context_text,
                            final int confirm_bnt, final Handler handler) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_loading); // 建立对话框
        dialog.setCancelable(true);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.global_dialog_tpl, null);
        Button button_confirm = (Button) dialogView
                .findViewById(R.id.setting_account_bind_confirm);
        Button button_cancel = (Button) dialogView
                .findViewById(R.id.setting_account_bind_cancel);
        TextView v_title = (TextView) dialogView.findViewById(R.id.global_dialog_title);
        // The divider between the two buttons starts hidden and is made visible again only when
        // the cancel button is wired.
        View contfirm_cancel_line = dialogView.findViewById(R.id.line_hori_center);
        contfirm_cancel_line.setVisibility(View.GONE);

        TextView context_text_v = (TextView) dialogView
                .findViewById(R.id.setting_account_bind_text);

        // 设置对话框的窗口大小

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float density = context.getResources().getDisplayMetrics().density;
        // The width is 288 density-independent pixels converted to pixels; for example, density
        // 2.0 gives 576 px.
        layoutParams.width = (int) (288 * density);
        window.setAttributes(layoutParams);

        // 合理化检查
        int confirm_bnt_s = confirm_bnt;
        // Any other value, such as 0 or 3, falls back to 1, so the confirm button is wired in
        // every case.
        if ((confirm_bnt_s != 1) && (confirm_bnt_s != 2))
            confirm_bnt_s = 1;

        v_title.setText(title);
        context_text_v.setText(context_text);

        if ((confirm_bnt_s == 1) || (confirm_bnt_s == 2)) { // confirm 或者两种都有
            button_confirm.setVisibility(View.VISIBLE);
            button_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (handler != null) {
                        // obtainMessage binds the message to this handler, so the caller's code
                        // runs on that handler's thread after the click.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    dialog.dismiss();
                }
            });
        }

        if (confirm_bnt_s == 2) { // 取消按钮
            button_cancel.setVisibility(View.VISIBLE);
            contfirm_cancel_line.setVisibility(View.VISIBLE);
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                    dialog.dismiss();
                }
            });
        }

        // 显示对话框
        dialog.addContentView(dialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCancelable(true);
        dialog.show();

    }
}
