/*
 * Builds an AlertDialog from R.layout.posi_test_option_dialog, filled from one PBPsychtestList.
 * The view is inflated in the constructor, so the dialog shows the item as it was then. Start
 * passes the test's fields to PsychtestDetailActivity as extras and dismisses the dialog; cancel
 * or a touch outside only dismisses it.
 */
package com.renvevio.tools.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.PBPsychtestList;
import com.renvevio.problembank.PsychtestDetailActivity;

/**
 * 心理测试入口弹窗: shows a test's title and summary; starting it opens PsychtestDetailActivity.
 */
public class PsychtestOptionDialog {
    private Context context;
    private AlertDialog dialog;
    private PBPsychtestList psychtest;

    public PsychtestOptionDialog(Context context, PBPsychtestList psychtest) {
        this.context = context;
        this.psychtest = psychtest;
        dialog = new AlertDialog.Builder(context).setView(createView()).create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        dialog.show();
    }

    private View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.posi_test_option_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.tv_option_title);
        TextView summary = (TextView) view.findViewById(R.id.tv_option_summary);
        TextView count = (TextView) view.findViewById(R.id.tv_option_count);
        Button start = (Button) view.findViewById(R.id.btn_option_start);
        Button cancel = (Button) view.findViewById(R.id.btn_option_cancel);
        // Title and summary are parsed as HTML, and a null becomes an empty string before parsing.
        title.setText(Html.fromHtml(psychtest.getPtTitle() == null ? "" : psychtest.getPtTitle()));
        summary.setText(Html.fromHtml(psychtest.getPtRe() == null ? "" : psychtest.getPtRe()));
        // The view count is followed by the count label.
        count.setText(psychtest.getPtViewCount() + "人测过");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PsychtestDetailActivity.class);
                intent.putExtra("type", psychtest.getPtType());
                // A null id is sent as 0, so the activity always gets an int "id"; type, img and
                // title are passed as stored, nulls included.
                intent.putExtra("id", psychtest.getPtid() == null ? 0 : psychtest.getPtid().intValue());
                intent.putExtra("img", psychtest.getPtImage());
                intent.putExtra("title", psychtest.getPtTitle());
                context.startActivity(intent);
                // Dismissed after starting, so the dialog is gone when the user comes back.
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return view;
    }
}
