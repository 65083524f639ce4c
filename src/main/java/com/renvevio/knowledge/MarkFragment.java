/*
 * A title-less dialog whose title and message depend on kind. "tryHaoping" gets the rating text
 * and "tryWeixin" the group-share text; any other value, including null, gets the Moments text.
 * Its single button only dismisses the dialog.
 */
package com.renvevio.knowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

/**
 * Shown after the first rating or share attempt ("tryHaoping", "tryWeixin", "tryWeixin_cricle"):
 * the attempt was not counted, and a second one within a minute unlocks.
 */
@SuppressLint("ValidFragment")
public class MarkFragment extends DialogFragment {
    private String kind;

    public MarkFragment(String kind) {
        this.kind = kind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded instead of shown as a dialog, so the
        // title removal only applies in dialog form.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.pro_attention_haopin, container, false);
        TextView title = (TextView) view.findViewById(R.id.haoping_title);
        TextView content = (TextView) view.findViewById(R.id.haoping_content);
        Button certain = (Button) view.findViewById(R.id.haoping_dlg_certain);
        // The layout's second button is hidden, leaving "再试一次" as the only action.
        view.findViewById(R.id.haoping_dlg_tucao).setVisibility(View.GONE);
        if ("tryHaoping".equals(kind)) {
            title.setText("未检测到好评");
            content.setText("请在应用市场写下好评后返回，1分钟内再次点击“去给好评”即可解锁。");
        } else if ("tryWeixin".equals(kind)) {
            title.setText("未检测到有效分享");
            content.setText("请分享到200人以上的微信群，1分钟内再次分享即可解锁。");
        } else {
            title.setText("未检测到有效分享");
            content.setText("请分享到朋友圈并设为所有人可见，1分钟内再次分享即可解锁。");
        }
        certain.setText("再试一次");
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
