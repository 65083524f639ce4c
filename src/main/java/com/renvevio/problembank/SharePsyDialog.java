package com.renvevio.problembank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.PBPsychtestList;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

/**
 * 测试的分享弹出窗口
 */
@SuppressLint("ValidFragment")
public class SharePsyDialog extends DialogFragment {
    private Context context;
    // 使用Builder类来辅助构建
    private AlertDialog alertDialog;
    private String url;
    private String title;
    private String description;
    private LinearLayout circleLayout;
    private LinearLayout weixinLayout;
    private com.umeng.socialize.media.UMWeb webMedia;
    private PBPsychtestList psychTest;

    public SharePsyDialog(Context context, PBPsychtestList psychTest, String urlKey) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(this.context).setView(getView()).create();
        alertDialog.setCanceledOnTouchOutside(true);
        url = urlKey + "?ptid=" + psychTest.getPtid() + "&ptViewType=" + psychTest.getPtType();
        title = psychTest.getPtTitle();
        description = Html.fromHtml(psychTest.getPtRe()) + "";
        UMImage image = new UMImage((Activity) this.context, R.drawable.yingpinbao);
        webMedia = new UMWeb(url);
        webMedia.setThumb(image);  //缩略图
        webMedia.setTitle(title);  //标题
        webMedia.setDescription(description);  //描述
        logEvent("see_pro_share", "看到分享提示");
    }

    public void show3() {
        alertDialog.show();
    }

    @Override
    public void dismiss() {
        alertDialog.dismiss();
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pro_attention_share, null);
        circleLayout = (LinearLayout) view.findViewById(R.id.pro_weicircle_share);
        weixinLayout = (LinearLayout) view.findViewById(R.id.pro_weixin_share);
        circleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("see_pro_share_click", "分享朋友圈");

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(webMedia)
                        .setCallback(shareListener)
                        .share();
            }
        });
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("see_pro_share_click", "分享微信群");

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(webMedia)
                        .setCallback(shareListener)
                        .share();
            }
        });
        return view;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SharePsyDialog.this.dismiss();
            String proTime = SharedPrefsManager.getInstance().getString2(context, "tryShareProTime");
            if (proTime.equals("")) {
                SharedPrefsManager.getInstance().saveString(context, "tryShareProTime", DateUtils.getNowDateTime());
                Fragment toFragment = SharePsyDialog.this.getTargetFragment();
                if (toFragment instanceof PsychtestNewListFragment) {
                    if (platform.toString().equals("WEIXIN")) {
                        Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG).show();
                        ((PsychtestNewListFragment) toFragment).showMarkDialog("tryWeixin");

                    } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                        Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG).show();
                        ((PsychtestNewListFragment) toFragment).showMarkDialog("tryWeixin_circle");
                    }
                } else if (toFragment instanceof PsychtestHotListFragment) {
                    if (platform.toString().equals("WEIXIN")) {
                        Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG).show();
                        ((PsychtestHotListFragment) toFragment).showMarkDialog("tryWeixin");

                    } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                        Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG).show();
                        ((PsychtestHotListFragment) toFragment).showMarkDialog("tryWeixin_circle");
                    }
                }
            } else {
                long lastDate = Long.parseLong(DateUtils.toEpochSeconds(proTime));
                long currentDate = System.currentTimeMillis();
                long diffTime = (long) Math.ceil((currentDate - lastDate * 1000) / 1000);
                if (diffTime > 60) {
                    SharedPrefsManager.getInstance().saveString(context, "tryShareProTime", DateUtils.getNowDateTime());
                    Fragment toFragment = SharePsyDialog.this.getTargetFragment();
                    if (toFragment instanceof PsychtestNewListFragment) {
                        Log.e("platform", platform.toString());
                        if (platform.toString().equals("WEIXIN")) {
                            AppContext.showToastRepeatedly(Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG), 60000);
                            ((PsychtestNewListFragment) toFragment).showMarkDialog("tryWeixin");

                        } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                            AppContext.showToastRepeatedly(Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG), 60000);
                            ((PsychtestNewListFragment) toFragment).showMarkDialog("tryWeixin_circle");
                        }
                    }
                } else {
                    logEvent("see_pro_share_sucess", "解锁分享成功" + platform);
                    Toast.makeText(context, "解锁成功了", Toast.LENGTH_LONG).show();
                    SharedPrefsManager.getInstance().saveString(context, "lastSharePsy", DateUtils.getNowDate());
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败，请重试" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            logEvent("see_pro_share_cancel", "解锁取消分享" + platform);
            Toast.makeText(context, "取消分享了", Toast.LENGTH_LONG).show();
        }
    };
    private void logEvent(String event, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("pdTitle", title);
        map.put("itemName", action);
        map.put("shareTitleFinal", title);
        map.put("fromDetail", "psy");
        AnalyticsReporter.reportEvent(context, event, map);
    }

}
