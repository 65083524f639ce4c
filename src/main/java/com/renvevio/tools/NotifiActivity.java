/*
 * Activity that posts a local notification when it stops and removes it when it is created or
 * started. onStop builds notification id 0, which opens ReDetailsActivity when tapped, and
 * cancelNotification removes that same id, so while this activity is visible the notification is
 * absent.
 */
package com.renvevio.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvevio.lzzsapp.R;
import com.renvevio.recruitment.ReDetailsActivity;

/**
 * 本地推送显示
 */
public class NotifiActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelNotification();
    }


    @Override
    protected void onStop() {
        showNotification();
        super.onStop();
    }

    @Override
    protected void onStart() {
        cancelNotification();
        super.onStart();
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {
        // 1.得到一个NotificationManager对象
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.实例化一个Notification
        Notification notif = new Notification();
        @SuppressWarnings("deprecation")
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(R.drawable.app_logo);
        mBuilder.setWhen(System.currentTimeMillis());
        // 3.初始化通知的构造参数
        mBuilder.setTicker("督导系统");
        Intent intent = new Intent(this, ReDetailsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        // 设置通知的事件信息
        mBuilder.setContentText("腾讯科技校园宣讲会");
        mBuilder.setContentTitle("宣讲会要开始啦");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.build();
        // getNotification builds from the same builder, and its result replaces the Notification
        // object created above.
        notif = mBuilder.getNotification();
        // The flags are ORed onto those the builder set; FLAG_NO_CLEAR keeps a clear-all from
        // removing it, so it goes away through cancelNotification or a tap.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        notif.flags |= Notification.FLAG_NO_CLEAR;
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        notif.flags |= Notification.FLAG_NO_CLEAR;
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.defaults = Notification.DEFAULT_LIGHTS;// 添加默认的 LED灯
        // 设置LED灯的颜色和亮灯时长
        notif.ledARGB = 0xff0000ff;
        // The light stays on for 5000 ms per cycle; ledOffMS keeps its default.
        notif.ledOnMS = 5 * 1000;
        // 4.将Notification提交给NotificationManager运行
        nm.notify(0, notif);
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels id 0, the id that showNotification posts under.
        nm.cancel(0);
    }
}
