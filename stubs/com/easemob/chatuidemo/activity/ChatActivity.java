// Stand-in for the easemob chat UI's ChatActivity screen (no registry serves easemob and no chat server is
// reachable here): a plain screen titled "在线咨询" that says chat is not available.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线咨询");
        TextView text = new TextView(this);
        text.setText("聊天服务暂不可用");
        setContentView(text);
    }
}
