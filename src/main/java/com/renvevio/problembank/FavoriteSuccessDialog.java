/*
 * Shows a confirmation dialog after an item is favorited. The constructor inflates the layout and
 * builds the AlertDialog straight away, so the "firstfav" flag is saved as 1 when the object is
 * created, even if showDialog is never called; tapping outside also closes the dialog.
 */
package com.renvevio.problembank;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.SharedPrefsManager;

/**
 * 收藏成功弹窗
 */
public class FavoriteSuccessDialog {
    private Context context;
    private AlertDialog dialog;

    public FavoriteSuccessDialog(Context context){
        this.context = context;
        View view = createView();
        dialog = new AlertDialog.Builder(this.context).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog(){
        dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public View createView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.pro_attention_successd, null);
        TextView firstFavCommit = (TextView)view.findViewById(R.id.dlg_certain);
        //标记首次收藏提示已显示
        SharedPrefsManager.getInstance().saveInt(context, "firstfav", 1);
        // The confirm text only closes the dialog and records nothing further.
        firstFavCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return view;
    }
}
