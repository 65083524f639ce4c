/*
 * Collects app-wide helpers around an Application subclass that stores its application context in
 * onCreate for static access. It also holds a list of registered activities that can all be
 * finished at once, package version and install-time queries, process and foreground checks, a
 * device-info JSON builder, random display text, a repeating toast and a dispatcher that opens
 * detail screens by target name. Most helpers are static and take a Context. The activity list
 * lives on the object returned by getInstance, which is created lazily there and is not the object
 * whose onCreate sets appContext.
 */
package com.renvevio.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.vodplayerview.activity.AliyunPlayerSkinActivity;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.problembank.ProductDetailActivity;
import com.sdk.client.core.ClientIdManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppContext extends Application {

    /**
     * Set only in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context appContext;

    /**
     * Filled by registerActivity; nothing in this class removes entries, and finishAllActivities
     * leaves the list as it is.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    private static AppContext instance;

    private AppContext() {}

    /**
     * The first caller creates the instance and every later caller gets that same object.
     */
    public static AppContext getInstance() {
        if (null == instance) {
            instance = new AppContext();
        }
        return instance;
    }

    /*将activity压入集合  */
    public void registerActivity(Activity activity) {
        activities.add(activity);
    }
    /*退出集合中的所有activity*/
    public void finishAllActivities() {
        // Calls finish on each activity in registration order.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * returns app version code
     */
    public static int getVersionCode(Context context)
    {
        try
        {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            return pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Falls back to 1 when the package lookup fails, so openDiskCache still gets a version
        // number.
        return 1;
    }

    /**
     * returns app version name
     */
    public static String getVersionName(Context context)
    {
        try
        {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            return pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Empty string when the package cannot be found.
        return "";
    }

    /**
     * returns the package firstInstallTime
     */
    public static String getInstallTime(Context context)
    {
        try
        {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            // firstInstallTime is in milliseconds since the epoch; a null result from the
            // formatter becomes "unknow", while a failed package lookup returns "".
            String str = DateUtils.formatTimestamp(Long.valueOf(pi.firstInstallTime));
            if (str != null) {
                return str;
            } else {
                return "unknow";
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static String getChannel(Context context) {
        try {
            // Any exception from the channel lookup yields an empty string instead of reaching the
            // caller.
            return AnalyticsConfig.getChannel(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否在前台
     */
    public static boolean isProcessForeground(String processName, Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);//ActivityManager,可获取当前运行的app信息,RunningAppProcessInfo获取进程信息
        // getRunningAppProcesses may return null, which ends in false.
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

        if (appProcessInfoList != null)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList)
            {
                if (appProcess.processName.equals(processName))
                {
                    // Both FOREGROUND and VISIBLE count as foreground; a matching name with any
                    // other importance keeps the loop going and ends in false.
                    if (appProcess.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            appProcess.importance ==
                                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public boolean isAppBackgroundOrLocked(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Returns on the first process whose name starts with the package prefix, so the main
        // process and any ":suffix" process are checked the same way; no match returns false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.startsWith("com.renvevio.lzzsapp")) { // 应用包名
                boolean is_background = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

                // A locked screen counts as background even when the process itself is in the
                // foreground.
                boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();

                return is_background || isLocked;
            }
        }

        return false;
    }

    /*
    *上报带 pdid 和用户 id 的统计事件
     */
    public static void reportEventWithIds(Context context, String
            eventType, int given_pdid, int userId) {
        // Values must be strings, so the ints are turned into text by concatenation; pdid 42 is
        // stored as "42".
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("pdid", "" + given_pdid);
        valueMap.put("user_id", "" + userId);
        MobclickAgent.onEvent(context, eventType, valueMap);
    }
    /**
     * app是否拥有相应权限
     */
    public static boolean checkPermission(Context context, String permission){
        boolean result = false;
        // From API 23 permissions are granted at runtime, so checkSelfPermission is called through
        // reflection and any failure there gives false; below 23 the package manager reports the
        // install-time grant.
        if(Build.VERSION.SDK_INT >= 23){
            try {
                Class clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if(rest == PackageManager.PERMISSION_GRANTED){
                    result = true;
                }else{
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }else{
            PackageManager pm = context.getPackageManager();
            if(pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ){
                result = true;
            }
        }
        return result;
    }
    //获取设备唯一识别号
    public static String getClientId(Context context) {
        return ClientIdManager.getInstance().getClientId();
    }

    /**
     * returns unique id for this device
     */
    public static String getDeviceInfoJson(Context context)
    {
        try
        {
            JSONObject deviceInfo = new JSONObject();
            String android_id=null;
            String mac=null;

            TelephonyManager  tm=(TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE the telephony id stays null and the fallbacks below decide
            // device_id.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)){
                android_id = tm.getDeviceId();
            }

            FileReader macFileReader=null;
            try{
                // wlan0 is tried first and eth0 second; if eth0 is also missing, no MAC is read.
                macFileReader=new FileReader("/sys/class/net/wlan0/address");
            }catch(FileNotFoundException fex1)
            {
                try{ macFileReader=new FileReader("/sys/class/net/eth0/address"); }catch(FileNotFoundException fex2){}
            }

            // Only the first line of the address file is read; a read error leaves mac null.
            if(macFileReader!=null)
            {
                BufferedReader macReader=null;
                try
                {

                    macReader= new BufferedReader(macFileReader, 1024);
                    mac = macReader.readLine();
                }
                catch(IOException ex)
                {

                }
                finally
                {
                    if(macFileReader!=null)
                    {
                        try {
                            macFileReader.close();
                        }catch(IOException e){e.printStackTrace();}
                    }
                    if(macReader!=null)
                    {
                        try {
                            macReader.close();
                        }catch(IOException e){e.printStackTrace();}
                    }
                }
            }

            deviceInfo.put("mac",mac);
            // device_id is taken in order: telephony id, then MAC, then
            // Settings.Secure.ANDROID_ID; with no permission and no MAC file, ANDROID_ID is used.
            deviceInfo.put("device_id",TextUtils.isEmpty(android_id)?
                    (TextUtils.isEmpty(mac)?Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID):mac):android_id);
            return deviceInfo.toString();

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Null when building the JSON throws.
        return null;
    }
    /*
    *生成特定范围随机数
     */
    public static String randomSalaryText() {
        String st = "起薪";
        int x = 20;
        try {
            Random rand = new Random();
            // nextInt(26) gives 0..25 and %9 maps that to 0..8, so x runs 18..26; a draw of 20
            // gives 20 % 9 = 2 and x = 20.
            x = 18+rand.nextInt(26)%9;//生成18~26之间的随机数
        } catch (Exception e) {
            Log.d("excetp", e.toString());
        }

        return st + x + "万的";
    }

    /*
      *生成特定范围随机数
       */
    public static String randomDeleteTipText() {
        String str = "真题泄露！";
        int y = 24;
        try {
            Random rand = new Random();
            // nextInt(12) gives 0..11 and %11 maps that to 0..10, so y runs 2..12; a draw of 11
            // wraps to 0 and gives 2.
            y = 2+rand.nextInt(12)%11;//生成2~12之间的随机数
        } catch (Exception e) {
            Log.d("excetp", e.toString());
        }

        return str + y + "小时内删除";
    }

    /*
    *生成特定范围随机数
     */
    public static int randomInRange(int x, int y) {
        int result = 0;
        try {
            Random rand = new Random();
            // With x = 3 and y = 7, nextInt(7) gives 0..6 and %5 maps that to 0..4, so the result
            // is 3..7; y <= 0 or y = x - 1 throws, and 0 is returned.
            result = x + rand.nextInt(y)%(y-x+1);//生成x~y之间的随机数
        } catch (Exception e) {
            Log.d("excetp", e.toString());
        }

        return result;
    }

    /*
    *生成特定时间长toast
     */
    public static void showToastRepeatedly(final Toast toast, int customTimeMs) {
        // Shows the toast at once and again every 3000 ms on a timer thread, so a toast of any
        // length stays up until the second timer below.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                    toast.show();
            }
        }, 0, 3000);

        // Fires once after customTimeMs, hiding the toast and stopping the repeating timer; each
        // call creates two new Timer threads.
        new Timer().schedule(new TimerTask(){
            @Override
            public void run(){
                    toast.cancel();
                    timer.cancel();
            }
        }, customTimeMs);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs when Android creates the application and makes the context reachable through
        // getAppContext.
        appContext=getApplicationContext();
    }

    public static Context getAppContext()
    {
        return appContext;
    }


    public static String getProcessName()
    {
        BufferedReader cmdlineReader = null;
        try
        {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes; trim drops them
            // because NUL is below the space character.
            File f = new File("/proc/" + Process.myPid() + "/cmdline");

            cmdlineReader = new BufferedReader(
                    new FileReader(
                            f));

            String processName = cmdlineReader.readLine().trim();
            return processName;

        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            if (cmdlineReader != null)
            {
                try { cmdlineReader.close(); }
                catch (IOException e) {e.printStackTrace();}
            }
        }
    }



    public static boolean navigateTo(Context context, String targetAct, String
            given_pdid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // A switch on a String throws NullPointerException when targetAct is null.
        switch (targetAct) {
            case "problembank":
            {int v_given_pdid = 0;
                try {
                    v_given_pdid = Integer.parseInt(given_pdid);
                } catch (Exception e) {
                }
                intent.setClass(context, ProductDetailActivity.class);
                bundle.putInt("pdid", v_given_pdid);
                bundle.putInt("order", 1);
                intent.putExtras(bundle);
                context.startActivity(intent);}
                break;

            case "knowledge":
            {int v_given_pdid = 0;
            try {
                v_given_pdid = Integer.parseInt(given_pdid);
            } catch (Exception e) {
            }
            intent.setClass(context, ArticleDetailActivity.class);
            // The article screen reads the id as the int extra "riid" set directly on the intent,
            // not through the bundle.
            intent.putExtra("riid", v_given_pdid);
            context.startActivity(intent);}
            break;

            case "videoview":
            {intent.setClass(context, AliyunPlayerSkinActivity.class);
                // given_pdid is passed unchanged as the "videoUrl" string; a null value becomes
                // "null" through concatenation.
                bundle.putString("videoUrl", "" + given_pdid);
                intent.putExtras(bundle);
            context.startActivity(intent);}
            break;

            default:
            {Toast.makeText(context, targetAct,
                    Toast.LENGTH_SHORT);}
                    break;
        }
        // True for every target, including ones that match no case.
        return true;
    }
}
