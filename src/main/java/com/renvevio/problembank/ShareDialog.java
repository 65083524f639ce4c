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
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.HashUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享弹出显示窗口
 */
@SuppressLint("ValidFragment")
public class ShareDialog extends DialogFragment {
    private Context context;
    // 使用Builder类来辅助构建
    private AlertDialog alertDialog;
    private String url;
    private String shareTitle;
    private String shareDesc;
    private LinearLayout circleLayout;
    private LinearLayout weixinLayout;
    private UMWeb webMedia;
    String title = "应聘宝，教你毕业月薪过万";
    String description = "应聘宝，教你毕业月薪过万";
    private String guide = "";
    private String fromDetail = "";
    private String pdTitle = "";
    boolean isProduct = false;

    public ShareDialog(Context context, int pdId, String pdTitle, String pdFrom, String pdAnalysis) {
        this.context = context;
        this.alertDialog = new AlertDialog.Builder(this.context).setView(getView()).create();
        alertDialog.setCanceledOnTouchOutside(true);
        this.fromDetail = pdId + "";
        this.pdTitle = pdAnalysis;
        this.isProduct = true;
        url = context.getString(R.string.dis_share) + "?pdid=" + pdId + "&page=1&length=1";
        if (pdId != 0)
            url = url + "&key=" + HashUtils.digest("MD5", Integer.toString(pdId) + "ypb").toUpperCase();

        int randomInt = AppContext.randomInRange(0, 3);
        switch (randomInt) {
            case 0:
                shareTitle = AppContext.randomSalaryText() + pdTitle + pdFrom + AppContext.randomDeleteTipText();
                shareDesc = Html.fromHtml(pdAnalysis) + "";
                break;
            case 1:
                shareTitle = "一道来自" + pdTitle + pdFrom + "的招聘真题（含出题意图解析）";
                shareDesc = Html.fromHtml(pdAnalysis) + "";
                break;
            case 2:
                shareTitle = Html.fromHtml(pdAnalysis) + "";
                shareDesc = "一道来自" + pdTitle + pdFrom + "的招聘真题（含出题意图解析）";
                break;
            default:
                shareTitle = "一道来自" + pdTitle + pdFrom + "的招聘真题（含出题意图解析）";
                shareDesc = Html.fromHtml(pdAnalysis) + "";
        }

        UMImage image = new UMImage((Activity) context, R.drawable.yingpinbao);
        webMedia = new UMWeb(url);
        webMedia.setThumb(image);  //缩略图
        webMedia.setTitle(shareTitle);  //标题
        webMedia.setDescription(shareDesc);  //描述
        logEvent("see_pro_share", "看到分享提示");
    }

    public ShareDialog(Context context, RecommendinfoList recommendinfoList) {
        this.context = context;
        this.alertDialog = new AlertDialog.Builder(this.context).setView(getView()).create();
        alertDialog.setCanceledOnTouchOutside(true);
        title = recommendinfoList.getRititle();
        guide = recommendinfoList.getRiGuide();
        if (guide != null && !guide.equals("")) {
            if (guide.length() < 80) {
                description = guide;
            } else {
                description = guide.substring(0, 80) + "……";
            }
        } else {
            description = title;
        }
        UMImage image = new UMImage((Activity) this.context, R.drawable.yingpinbao);
        String shareUrl = context.getString(R.string.reco_share) + recommendinfoList.getRiid();
        webMedia = new UMWeb(shareUrl);
        webMedia.setTitle(title + "");  //标题
        webMedia.setThumb(image);  //缩略图
        webMedia.setDescription(description + "");  //描述
        logEvent("see_kno_share", "看到文章分享提示");
    }

    public void show2() {
        this.alertDialog.show();
    }

    @Override
    public void dismiss() {
        this.alertDialog.dismiss();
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
            String proTime = SharedPrefsManager.getInstance().getString2(context, "tryShareProTime");
            String knoTime = SharedPrefsManager.getInstance().getString2(context, "tryShareKnoTime");
            if (isProduct) {
                if (proTime.equals("")) {
                    SharedPrefsManager.getInstance().saveString(context, "tryShareProTime", DateUtils.getNowDateTime());
                    Fragment toFragment = ShareDialog.this.getTargetFragment();
                    if (toFragment instanceof ProductListFragment) {
                        if (platform.toString().equals("WEIXIN")) {
                            Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG).show();

                        } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                            Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    long lastDate = Long.parseLong(DateUtils.toEpochSeconds(proTime));
                    long currentDate = System.currentTimeMillis();
                    long diffTime = (long) Math.ceil((currentDate - lastDate * 1000) / 1000);
                    if (diffTime > 60) {
                        SharedPrefsManager.getInstance().saveString(context, "tryShareProTime", DateUtils.getNowDateTime());
                        Fragment toFragment = ShareDialog.this.getTargetFragment();
                        if (toFragment instanceof ProductListFragment) {
                            Log.e("platform", platform.toString());
                            if (platform.toString().equals("WEIXIN")) {
                                AppContext.showToastRepeatedly(Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG), 100000);

                            } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                                AppContext.showToastRepeatedly(Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG), 60000);
                            }
                        }
                    } else {
                        logEvent("see_pro_share_sucess", "解锁分享成功" + platform);
                        Toast.makeText(context, "解锁成功了", Toast.LENGTH_LONG).show();
                        SharedPrefsManager.getInstance().saveString(context, "lastSharePro", DateUtils.getNowDate());
                    }
                }
            } else {
                if (knoTime.equals("")) {
                    SharedPrefsManager.getInstance().saveString(context, "tryShareKnoTime", DateUtils.getNowDateTime());
                    if (getActivity() instanceof ShareCallback) {
                        if (platform.toString().equals("WEIXIN")) {
                            Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG).show();
                            ((ShareCallback) getActivity()).onTryShare("tryWeixin");
                        } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                            Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG).show();
                            ((ShareCallback) getActivity()).onTryShare("tryWeixin_circle");
                        }
                    }
                } else {
                    long lastDate = Long.parseLong(DateUtils.toEpochSeconds(knoTime));
                    long currentDate = System.currentTimeMillis();
                    long diffTime = (long) Math.ceil((currentDate - lastDate * 1000) / 1000);
                    if (diffTime > 60) {
                        SharedPrefsManager.getInstance().saveString(context, "tryShareKnoTime", DateUtils.getNowDateTime());
                        if (getActivity() instanceof ShareCallback) {
                            if (platform.toString().equals("WEIXIN")) {
                                Toast.makeText(context, "无效！检测到你未分享到200人以上微信群", Toast.LENGTH_LONG).show();
                                ((ShareCallback) getActivity()).onTryShare("tryWeixin");
                            } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                                Toast.makeText(context, "无效！检测到你设置了分组查看权限", Toast.LENGTH_LONG).show();
                                ((ShareCallback) getActivity()).onTryShare("tryWeixin_circle");
                            }
                        }
                    } else {
                        logEvent("see_kno_share_sucess", "解锁分享成功" + platform);
                        Toast.makeText(context, "解锁成功了", Toast.LENGTH_LONG).show();
                        SharedPrefsManager.getInstance().saveString(context, "lastShareKno", DateUtils.getNowDate());
                    }
                }
            }
            ShareDialog.this.dismiss();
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

    public interface ShareCallback {
        void onTryShare(String type);
    }

    private void logEvent(String event, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("pdTitle", pdTitle);
        map.put("itemName", action);
        map.put("shareTitleFinal", shareTitle);
        map.put("fromDetail", fromDetail);
        AnalyticsReporter.reportEvent(context, event, map);
    }
}
