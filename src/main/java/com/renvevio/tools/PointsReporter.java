/*
 * Requests a credits change for a user and task on a background thread as soon as the object is
 * constructed. The worker maps the returned score to one of five message codes. The handler then
 * records success and status, and may show a toast; for granted points the toast names the task
 * and the score. Callers can poll isSuccess and getStatus, which stay false and 0 until the
 * handler has processed the result.
 */
package com.renvevio.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renvevio.usercenter.CreditsSoapClient;

public class PointsReporter {

    private int userId;
    private int taskId;
    private int score;

    private Context context;
    private boolean success;
    /**
     * Holds RESULT_OK for an ordinary grant and the MSG_ code itself for every other outcome, so
     * 2, 3, 4 and 5 can also appear.
     */
    private int status;

    private static final int MSG_POINTS_GRANTED = 1;// 积分成功
    private static final int MSG_DAILY_LIMIT = 2;// 今日积分已达上限
    private static final int MSG_PENDING = 3;// 积分未成功，不提示
    private static final int MSG_POINTS_GRANTED_LARGE = 4;// 积分成功
    private static final int MSG_SERVER_BUSY = 5;// 服务器走神

    private static final int RESULT_OK = 1;// 返回成功
    private static final int RESULT_FAILED = -1;// 返回失败
    private static final int RESULT_NONE = 0;// 未知错误

    /**
     * 创建后立即在后台请求积分
     */
    public PointsReporter(Context context, int userId, int taskId) {
        this.userId = userId;
        this.taskId = taskId;
        this.context = context;
        success = false;
        // Field initialisers run before this constructor body, so the handler already exists when
        // the worker thread posts to it.
        startRequest();
    }

    private void startRequest() {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                CreditsSoapClient creditsClient = new CreditsSoapClient(context);
                try {
                    // If the call throws, score keeps its previous value, which is 0 for a new
                    // instance, so the server-busy branch is taken.
                    score = creditsClient.changeUserCredits(userId, taskId);
                } catch (Exception e) {

                }

                // The score maps as follows: above 1 is granted, below -1 is a large grant,
                // exactly 1 is the daily limit, exactly -1 is pending with no toast, and 0 is
                // server busy. For example, 5 sends MSG_POINTS_GRANTED and -5 sends
                // MSG_POINTS_GRANTED_LARGE.
                if (score > 1) {
                    handler.sendEmptyMessage(MSG_POINTS_GRANTED);
                } else if (score < -1) {
                    handler.sendEmptyMessage(MSG_POINTS_GRANTED_LARGE);
                } else if (score == 1) {
                    handler.sendEmptyMessage(MSG_DAILY_LIMIT);
                } else if (score == -1) {
                    handler.sendEmptyMessage(MSG_PENDING);
                } else {
                    handler.sendEmptyMessage(MSG_SERVER_BUSY);
                }

            }
        }.start();

    }

    /**
     * Built with the no-argument constructor, this handler is bound to the Looper of the thread
     * that constructs the reporter, so the toasts run on that thread. That thread therefore needs
     * a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POINTS_GRANTED:
                    success = true;
                    status = RESULT_OK;
                    showRewardToast();
                    break;
                case MSG_POINTS_GRANTED_LARGE:
                    success = true;
                    // Stores the message code 4 rather than RESULT_OK, which lets callers tell the
                    // two grant paths apart.
                    status = MSG_POINTS_GRANTED_LARGE;
                    showRewardToast();
                    break;
                case MSG_DAILY_LIMIT:
                    success = false;
                    status = MSG_DAILY_LIMIT;
                    Toast.makeText(context, "今日积分已达上限", Toast.LENGTH_LONG).show();
                    break;

                case MSG_PENDING:
                    success = false;
                    status = MSG_PENDING;
                    break;
                case MSG_SERVER_BUSY:
                    success = false;
                    status = MSG_SERVER_BUSY;
                    Toast.makeText(context, "服务器走神了", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds a task label from taskId and appends the raw score; for example, taskId 12 with score
     * 5 shows the login label followed by 5分. Task ids outside 9 to 35 show nothing.
     */
    private void showRewardToast() {
        String showMessage = null;

        if (taskId == 9) {
            showMessage = "完成注册任务 +" ;
        } else if (taskId == 10) {
            showMessage = "完善个人信息 +";
        } else if (taskId == 11) {
            showMessage = "成功邀请新用户  +";
        } else if (taskId == 12) {
            showMessage = "登录 +";
        } else if (taskId == 13) {
            showMessage = "连续登录 +";
        } else if (taskId == 14) {
            showMessage = "分享 +";
        } else if (taskId == 15) {
            showMessage = "今日首次阅读文章 +";
        } else if (taskId == 16) {
            showMessage = "评论被赞 +";
        } else if (taskId == 17) {
            showMessage = "评论被赞十次 +";
        } else if (taskId == 18) {
            showMessage = "今日获得积分已达上限";
        } else if (taskId == 19) {
            showMessage = "被邀请 +";
        } else if (taskId == 20) {
            showMessage = "获得礼包 ";
        } else if (taskId == 21) {
            showMessage = "获得电子书 ";
        } else if (taskId == 22) {
            showMessage = "抽奖一次 ";
        } else if (taskId == 23) {
            showMessage = "预约导师 ";
        } else if (taskId == 24) {
            showMessage = "修改简历 ";
        } else if (taskId == 25) {
            showMessage = "添加讨论 +";
        } else if (taskId == 26) {
            showMessage = "预约导师  ";
        } else if (taskId == 27) {
            showMessage = "预约导师  ";
        } else if (taskId == 28) {
            showMessage = "预约导师  ";
        } else if (taskId == 29) {
            showMessage = "预约导师  ";
        } else if (taskId == 30) {
            showMessage = "预约导师  ";
        } else if (taskId == 31) {
            showMessage = "预约导师  ";
        } else if (taskId == 32) {
            showMessage = "预约导师  ";
        } else if (taskId == 33) {
            showMessage = "预约导师  ";
        } else if (taskId == 34) {
            showMessage = "预约导师  ";
        } else if (taskId == 35) {
            showMessage = "预约导师  ";
        } else {
            return;
        }

        // On the large-grant path the score is negative, so the text shows that negative number,
        // for example -5.
        Toast.makeText(context, showMessage + score + "分", Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * 获取积分是否成功
     */
    public boolean isSuccess() {
        // Set by the handler and true only after a granted-points message.
        return success;
    }

    /**
     * 返回积分结果的状态码
     */
    public int getStatus() {
        return status;
    }
}
