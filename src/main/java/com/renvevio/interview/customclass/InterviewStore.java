/*
 * Static helpers that turn ids and type strings into SQL-style conditions over the model record
 * classes, then pass them, with those classes or new record objects, to a b_2 handle fetched again
 * in every method through b_2.a(context, dbName). No state is kept between calls beyond the
 * constant database name, so the methods can be called in any order. Query results are lists,
 * reduced here to a yes/no answer, their first element or returned whole. In the yes/no checks and
 * the user lookup, an exception from the query call is swallowed, and the caller gets false or
 * null instead.
 */
package com.renvevio.interview.customclass;

import android.content.Context;

import com.renvevio.model.OffInterviewRecoder;
import com.renvevio.model.RcruitmentRemind;
import com.renvevio.model.UserBuyRecord;
import com.renvevio.model.UserFavoriteRecord;
import com.renvevio.model.UserLikeRecord;
import com.renvevio.model.Userinfo;

import net.tsz.afinal.b_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class InterviewStore {

    /**
     * Database file name passed with the context in every method here, so all of them work against
     * this one name.
     */
    public static final String dbName = "lzzsapp.db";

    public static void saveInterview(Context context,OffInterviewRecoder offInterviewRecoder) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(offInterviewRecoder);
    }

    public static List<OffInterviewRecoder> listInterviews(Context context) {
        b_2 fb = b_2.a(context, dbName);
        // The second argument is an ordering in SQL form; "id desc" asks for higher ids first.
        List<OffInterviewRecoder> infos = fb.b(OffInterviewRecoder.class, "id desc");
        return infos;
    }

    public static void deleteInterview(Context context, int infoId) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(OffInterviewRecoder.class, Integer.valueOf(infoId)); // by key: a text argument is a where clause
    }

    public static void saveRemind(Context context, RcruitmentRemind remind) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(remind);
    }

    /**
     * Builds a condition on rid and a cutoff one day before now, formatted as yyyy-MM-dd, so
     * infoId 7 gives rid=7 and date > '<yesterday>'. Because that format sorts as text in calendar
     * order, a stored date of today or later passes and yesterday itself does not. Returns the
     * first match, or null when the list is null or empty.
     */
    public static RcruitmentRemind getTodayRemind(Context context, int infoId) {
        b_2 fb = b_2.a(context, dbName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String day = sdf.format(calendar.getTime());
        List<RcruitmentRemind> histories = fb.c(RcruitmentRemind.class, "rid=" + infoId + " and date > '" + day + "'");
        if (histories != null && histories.size() > 0) {
            return histories.get(0);
        }
        return null;
    }

    /**
     * Uses the same one-day cutoff as getTodayRemind, but across every rid, with the condition and
     * the ordering passed as separate arguments.
     */
    public static List<RcruitmentRemind> listRecentRemind(Context context) {
        b_2 fb = b_2.a(context, dbName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String day = sdf.format(calendar.getTime());
        List<RcruitmentRemind> remindList = fb.a(RcruitmentRemind.class, "date > '" + day + "'", "id desc");
        return remindList;
    }

    /**
     * The condition selects all rows whose rid equals the argument, the same column getTodayRemind
     * filters on, not a row id.
     */
    public static void deleteRemind(Context context, int remindId) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(RcruitmentRemind.class, "rid=" + remindId);
    }

    /**
     * infoType is an int here, so it goes into the condition unquoted; the column name infoTpye is
     * spelled as in the record's setters. An exception from the query leaves records null, which
     * reads as not bought.
     */
    public static boolean isBought(Context context, int infoId, int userid, int infoType) {
        b_2 fb = b_2.a(context, dbName);
        List<UserBuyRecord> records = null;
        try {
            records = fb.c(UserBuyRecord.class, "userID=" + userid + " and infoID =" + infoId + " and infoTpye =" + infoType);
        } catch (Exception e) {
        }
        if (records != null && records.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills a fresh UserBuyRecord with the three keys isBought matches on; no check for an equal
     * existing record is made first.
     */
    public static void saveBuyRecord(Context context, int infoId, int userid, int infoType) {
        b_2 fb = b_2.a(context, dbName);
        UserBuyRecord record = new UserBuyRecord();
        record.setInfoID(infoId);
        record.setInfoTpye(infoType);
        record.setUserID(userid);
        fb.a(record);
    }

    public static void saveFavorite(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        UserFavoriteRecord record = new UserFavoriteRecord();
        record.setInfoID(infoId);
        record.setInfoTpye(infoType);
        record.setUserID(userid);
        fb.a(record);
    }

    /**
     * Doubles each single quote in infoType before wrapping it in quotes, so "it's" becomes
     * 'it''s' in the condition; a null infoType turns into the text null through String.valueOf.
     * Returns true when at least one row matches, and false when the query throws or gives null.
     */
    public static boolean isFavorite(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        List<UserFavoriteRecord> records = null;
        try {
            records = fb.c(UserFavoriteRecord.class, "userID= "+ userid + " and infoID = " + infoId + " and infoTpye =  '" + String.valueOf(infoType).replace("'", "''") +"'");
        } catch (Exception e) {
        }
        if (records != null && records.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the same condition text as isFavorite, so a record found there is the one selected
     * here.
     */
    public static void deleteFavorite(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(UserFavoriteRecord.class, "userID= "+ userid + " and infoID = " + infoId + " and infoTpye = '" + String.valueOf(infoType).replace("'", "''") + "'");
    }

    public static void saveLike(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        UserLikeRecord record = new UserLikeRecord();
        record.setInfoID(infoId);
        record.setInfoTpye(infoType);
        record.setUserID(userid);
        fb.a(record);
    }

    /**
     * Same quoting and fallback to false as isFavorite, applied to UserLikeRecord.
     */
    public static boolean isLiked(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        List<UserLikeRecord> records = null;
        try {
            records = fb.c(UserLikeRecord.class, "userID= "+ userid + " and infoID = " + infoId + " and infoTpye =  '" + String.valueOf(infoType).replace("'", "''") +"'");
        } catch (Exception e) {
        }
        if (records != null && records.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteLike(Context context, int infoId, int userid, String infoType) {
        b_2 fb = b_2.a(context, dbName);
        fb.a(UserLikeRecord.class, "userID= "+ userid + " and infoID = " + infoId + " and infoTpye = '" + String.valueOf(infoType).replace("'", "''") + "'");
    }

    /**
     * Copies only uid, uname, ufaceImg and ulevel into a new Userinfo and passes that copy on, so
     * any other field set on info is left out and info itself is never handed over.
     */
    public static void saveUserinfo(Context context, Userinfo info) {
        b_2 fb = b_2.a(context, dbName);
        Userinfo userinfo = new Userinfo();
        userinfo.setUid(info.getUid());
        userinfo.setUname(info.getUname());
        userinfo.setUfaceImg(info.getUfaceImg());
        userinfo.setUlevel(info.getUlevel());
        fb.a(userinfo);
    }

    /**
     * Returns the first row whose uid equals userid, or null when the query throws, returns null
     * or finds nothing.
     */
    public static Userinfo getUserinfo(Context context, int userid) {
        b_2 fb = b_2.a(context, dbName);
        List<Userinfo> records = null;
        try {
            records = fb.c(Userinfo.class, "uid= "+ userid);
        } catch (Exception e) {
        }
        if (records != null && records.size() > 0) {
            return records.get(0);
        } else {
            return null;
        }
    }
}
