/*
 * Builds a prompt that either asks a non-member to join or asks the user to rate the app in a
 * store, depending on tipType. The three-argument constructor inflates the view through the
 * overridden getView, which first resets the daily free counters when the stored "lastUse" date is
 * not today, then sets texts and reports a view event per type. The confirm button opens
 * PayActivity with a "from" tag for the five member types, or opens the store for any other type
 * and uses a stored "tryHaopinTime" timestamp to decide between prompting the target fragment
 * again and granting an unlock. The cancel button closes the dialog only when the type allows it
 * or free uses remain.
 */
package com.renvevio.problembank;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.alipay.PayActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class VipTipDialog extends DialogFragment {
    private Context context;
    private AlertDialog dialog;
    private String tipType;
    private String fromDetail;
    /**
     * Number of free uses written back each time a new day is detected; the video count below is
     * reset the same way.
     */
    private final int defaultFreeTimes = 2;
    private final int defaultFreeVideoTimes = 2;

    public void showTipDialog(){
        dialog.show();
    }

    /**
     * Closes the wrapped AlertDialog rather than the fragment's own dialog.
     */
    @Override
    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * Leaves context, tipType and dialog unset; only the three-argument constructor builds the
     * dialog.
     */
    public VipTipDialog(){}

    public VipTipDialog(Context context,String tipType,String fromDetail){
        this.context = context;
        this.tipType = tipType;
        this.fromDetail = fromDetail;
        // Each call to getView inflates a new layout and repeats the daily reset check and the
        // view event report.
        View view = getView();
        dialog = new AlertDialog.Builder(this.context).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);//点击弹窗外即关闭
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.pro_attention_haopin, null);
        TextView haopinTitle = (TextView)view.findViewById(R.id.haoping_title);
        TextView haopinContent = (TextView)view.findViewById(R.id.haoping_content);
        Button haoDlgCertain = (Button)view.findViewById(R.id.haoping_dlg_certain);
        Button haoDlgCancel = (Button)view.findViewById(R.id.haoping_dlg_tucao);
        String lastUseDate = SharedPrefsManager.getInstance().getString2(context, "lastUse");
        // On the first build of a new day both counters go back to 2; on later builds the same day
        // the stored values are kept as they are.
        if (!lastUseDate.equals(DateUtils.getNowDate())){
            SharedPrefsManager.getInstance().saveString(context, "lastUse", DateUtils.getNowDate());
            SharedPrefsManager.getInstance().saveInt(context, "todayFreeTime", defaultFreeTimes);
            SharedPrefsManager.getInstance().saveInt(context, "todayFreeTimeVideo", defaultFreeVideoTimes);
        }
        // Captured once as final locals, so the cancel handler sees the counts as they were when
        // this view was built.
        final int todayFreeTime = SharedPrefsManager.getInstance().getInt2(context, "todayFreeTime");
        final int todayFreeTimeVideo = SharedPrefsManager.getInstance().getInt2(context, "todayFreeTimeVideo");
        // Each member type sets its own title, body and event name; teacherOrder and
        // offLineInterView report the same event name as videoview.
        if(tipType!=null && tipType.equals("problembank")){
            trackEvent("see_pro_vip_tip", "看到vip提示");
            haopinTitle.setText("本内容为会员专享");
            haopinContent.setText("非会员仅可查看顶部2道体验真题，加入会员可立即解锁全部真题，独享出题意图解析、思路讲解、回答模板");
            haoDlgCertain.setText("了解会员");
            haoDlgCancel.setText("先去逛逛");
        }else if (tipType!=null && tipType.equals("knowledge")){
            trackEvent("see_kno_vip_tip", "看到vip提示");
            haopinTitle.setText("本专栏为会员专享");
            haopinContent.setText("非会员仅可查看首页发布的体验文章，加入会员可立即解锁全部文章，独享内部分享、精选干货、经验秘籍！");
            haoDlgCertain.setText("了解会员");
            haoDlgCancel.setText("先去逛逛");
        }else if (tipType!=null && tipType.equals("videoview")){
            trackEvent("see_video_vip_tip", "看到vip提示");
            haopinTitle.setText("本内容为会员专享");
            haopinContent.setText("加入会员可立即解锁全部体验视频课程！");
            haoDlgCertain.setText("了解会员");
            haoDlgCancel.setText("先去逛逛");
        }else if (tipType!=null && tipType.equals("teacherOrder")){
            trackEvent("see_video_vip_tip", "看到vip提示");
            haopinTitle.setText("暂无咨询资格");
            haopinContent.setText("导师1对1指导仅限专属版会员，加入专属版会员可立即使用BAT导师专业指导服务！");
            haoDlgCertain.setText("了解会员");
            haoDlgCancel.setText("先去逛逛");
        }else if (tipType != null && tipType.equals("offLineInterView")){
            trackEvent("see_video_vip_tip", "看到vip提示");
            haopinTitle.setText("暂无使用资格");
            haopinContent.setText("AI面试官智能模拟面试功能仅限应聘宝会员使用，加入会员可立即无限次使用！");
            haoDlgCertain.setText("了解会员");
            haoDlgCancel.setText("先去逛逛");
        }else{
            // Any other tipType, including null and "haoping", keeps the layout's own title and
            // body and shows the store-rating prompt.
            haoDlgCancel.setText("先去逛逛");
            haoDlgCertain.setText("去给好评");
            trackEvent("see_pro_haopin", "看到市场好评");
        }
        //去评价 or 了解会员
        haoDlgCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipType!=null && tipType.equals("problembank")){
                    Intent intent = new Intent(context,PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromDetail", fromDetail);
                    // The knowledge type sends "kno" as its tag; the other four member types send
                    // their own tipType string.
                    bundle.putString("from", "problembank");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if (tipType!=null && tipType.equals("knowledge")){
                    Intent intent = new Intent(context,PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromDetail", fromDetail);
                    bundle.putString("from", "kno");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if (tipType!=null && tipType.equals("videoview")){
                    Intent intent = new Intent(context,PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromDetail", fromDetail);
                    bundle.putString("from", "videoview");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if (tipType!=null && tipType.equals("teacherOrder")){
                    Intent intent = new Intent(context,PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromDetail", fromDetail);
                    bundle.putString("from", "teacherOrder");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if (tipType!=null && tipType.equals("offLineInterView")){
                    Intent intent = new Intent(context,PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromDetail", fromDetail);
                    bundle.putString("from", "offLineInterView");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else{
                    //记录点击市场好评
                    trackEvent("see_pro_haopin_click", "点击市场好评");
                    Uri uri = Uri.parse("market://details?id=" + ContextUtil.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        //启动应用市场，开始评价
                        context.startActivity(intent);
                        String tryHaopinTime = SharedPrefsManager.getInstance().getString2(context, "tryHaopinTime");
                        // On the first rating attempt the timestamp is stored and the target
                        // fragment, if it is a ProductListFragment, is asked to show its mark
                        // dialog.
                        if (tryHaopinTime.equals("")){
                            SharedPrefsManager.getInstance().saveLong(context, "tryHaopinTime", DateUtils.getCurrentTimestamp());
                            Fragment fragment = getTargetFragment();
                            if(fragment instanceof ProductListFragment) //避免null或者是其他类型Fragment
                            {
                                ((ProductListFragment)fragment).showMarkDialog("tryHaoping");
                            }
                        }else{
                            // The decoded value is read as seconds, which is why it is multiplied
                            // by 1000 against the millisecond clock below.
                            long tryHaopin = Long.parseLong(DateUtils.decodeTime(tryHaopinTime));
                            long current = System.currentTimeMillis();
                            // Example: stored 1000 s and current 1,070,000 ms give (1,070,000 −
                            // 1,000,000) / 1000 = 70 seconds; the long division drops any
                            // fraction.
                            long time = (long) Math.ceil(((current-tryHaopin*1000))/1000);
                            Log.d("mill", ""+time);
                            //距上次尝试超过60秒则重新记录并提示
                            if (time>60){
                                // More than 60 seconds since the stored time: restart the window
                                // and prompt again rather than granting the unlock.
                                SharedPrefsManager.getInstance().saveLong(context, "tryHaopinTime", DateUtils.getCurrentTimestamp());
                                Fragment fragment = getTargetFragment();
                                if(fragment instanceof ProductListFragment) //避免null或者是其他类型Fragment
                                {
                                    ((ProductListFragment)fragment).showMarkDialog("tryHaoping");
                                }
                            }else {
                                //保存点击市场好评的日期
                                SharedPrefsManager.getInstance().saveString(context, "lastHaopin", DateUtils.getNowDate());
                                // Within 60 seconds of the stored attempt, today's date has been
                                // saved as "lastHaopin" and the user is told the content is
                                // unlocked.
                                Toast.makeText(context, "解锁成功", Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch (Exception e){
                        Log.d("Exception1111", e.getMessage());
                        // Any exception thrown inside the try ends up here, including a missing
                        // store app or a stored timestamp that cannot be parsed.
                        Toast.makeText(context, "目前只登陆了豌豆荚、应用宝和360安全市场", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every branch, after the catch as well, so the confirm button always
                // closes the dialog.
                dismiss();
            }
        });
        //先去逛逛
        haoDlgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // problembank always closes; knowledge closes only while todayFreeTime is above 0,
                // for example 2 or 1 but not 0.
                if ((tipType!=null && tipType.equals("problembank")) || (("knowledge".equals(tipType) && todayFreeTime >0))) {
                    dismiss();
                }else if ((tipType!=null && tipType.equals("videoview")) && todayFreeTimeVideo >0){
                    dismiss();
                }else if ((tipType!=null && tipType.equals("teacherOrder")) || ("offLineInterView".equals(tipType))){
                    dismiss();
                }else if (tipType!=null && tipType.equals("haoping")){
                    dismiss();
                }else{
                    // Reached for null or unknown types and for knowledge or videoview with no
                    // uses left; the dialog stays open, though a tap outside still closes it.
                    Toast.makeText(context, "今日体验次数已用完", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Every event carries the item label and fromDetail, which may be null if the caller passed
     * null.
     */
    private void trackEvent(String eventName, String itemName) {
        Map<String, String> map = new HashMap<>();
        map.put("itemName", itemName);
        map.put("fromDetail", fromDetail);
        AnalyticsReporter.reportEvent(context, eventName, map);
    }
}
