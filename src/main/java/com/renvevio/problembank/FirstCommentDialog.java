/*
 * Shows a one-time hint the first time the user taps comment. Building the object inflates the
 * layout and writes firComment = 1 into the private "UserInfo" preferences, so the flag is set at
 * creation, not at display. showDialog skips show() while the dialog is already visible, so
 * repeated taps do not stack it.
 */
package com.renvevio.problembank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

/**
 * 首次点击评论弹窗
 */
public class FirstCommentDialog {
    private Context context;
    private AlertDialog dialog;

    public FirstCommentDialog(Context context){
        this.context = context;
        View view = createView();
        dialog = new AlertDialog.Builder(this.context).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog(){
        // Guard against calling show() again on a dialog already on screen.
        if (!dialog.isShowing())
            dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public View createView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.first_add_discuss, null);
        TextView commentCertainView = (TextView)view.findViewById(R.id.txt_comment_certain);
        //标记首次评论提示已显示
        SharedPreferences setPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setPreferences.edit();
        editor.putInt("firComment",1);
        // commit() writes synchronously, so the flag is on disk before the constructor returns and
        // a check made right after sees it.
        editor.commit();
        commentCertainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return view;
    }
}
