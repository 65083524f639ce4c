// Stand-in for the easemob chat UI's SettingActivity screen (no registry serves easemob and no chat server is
// reachable here): a plain screen titled "聊天设置" that says chat is not available.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("聊天设置");
        TextView text = new TextView(this);
        text.setText("聊天服务暂不可用");
        setContentView(text);
    }
}
