/*
 * Wraps a set of SOAP web-service operations for favourites, accounts, notices, a user-centre
 * summary and notes, giving each its own Java method. Each request method builds a SoapObject,
 * appends the operation name to the namespace to form the SOAP action, adds its arguments as named
 * properties, and passes everything to callService with one of three endpoint URLs built in the
 * constructor. callService runs the request on a new thread, blocks until that thread ends, and
 * returns the reply as a string, or null when the transport or SOAP layer failed. Callers then
 * return that string, parse it as an int, or map it with Gson into model objects.
 */
package com.renvevio.usercenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.AppointsTutorsInfoModel;
import com.renvevio.model.MycenterNum;
import com.renvevio.model.NoticeMessage;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.Recommendinfo;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.model.RecruitmentList;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.AesCipher;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Calls on one instance share the response field and the public list fields, so a later call
 * overwrites what an earlier one stored there.
 */
public class UserCenterService {

	/**
	 * Used twice per request: as the SoapObject namespace and as the SOAP action prefix, so
	 * addFavorite sends the action namespace + "/addFavorite".
	 */
	private String namespace = "http://service.example";
	/**
	 * Loaded once in the constructor; only the "severRoot" key is read from it.
	 */
	Properties properties;
	/**
	 * Concatenated with the service file names and no separator in between, so the configured
	 * value must end with its own path separator for the three URLs to form correctly.
	 */
	private String serverRoot;
	private String favoriteUrl;
	private String userCenterUrl;
	private String resumeUrl;//简历
	/**
	 * Written by the worker thread inside callService and read by the caller after join;
	 * callService resets it to null before each request.
	 */
	String response;// 用来接webservice返回的结果
	/**
	 * recruitmentList, problemList, recommendList and noticeList are assigned only when a reply is
	 * non-empty, so after a failed or empty reply they still hold the list from an earlier call,
	 * or null if none was made.
	 */
	public List<RecruitmentList> recruitmentList;
	public List<ProblemDetail> problemList;
	public List<Recommendinfo> recommendList;
	public List<NoticeMessage> noticeList;
	Userinfo userInfo;

	public UserCenterService(Context context) {
		properties = ConnectionUtils.getConfig(context);
		// If the key is absent, getProperty returns null and string concatenation makes each URL
		// begin with the text "null".
		serverRoot = properties.getProperty("severRoot");
		favoriteUrl = serverRoot + "favoriteService.ws";
		userCenterUrl = serverRoot + "userCenterService.ws";
		resumeUrl=serverRoot+"resume.ws";//简历
	}

	public String addFavorite(int faType, int uid, int faDetailId, int faTag)
			throws InterruptedException {
		String methodName = "addFavorite";

		String SOAP_ACTION = namespace + "/" + methodName;

		SoapObject soapObject = new SoapObject(namespace, methodName);

		soapObject.addProperty("faType", faType);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("faDetailId", faDetailId);
		soapObject.addProperty("faTag", faTag);

		// The reply is returned unparsed: null means the call failed, an empty string means the
		// envelope held no readable response, and any other value is whatever text the server
		// sent.
		String result = callService(soapObject, SOAP_ACTION, favoriteUrl);

		return result;
	}

	public String deleteFavoriteByUid(int faType, int uid, int faDetailId)
			throws InterruptedException {
		String methodName = "delFaByUid";

		String SOAP_ACTION = namespace + "/" + methodName;

		SoapObject soapObject = new SoapObject(namespace, methodName);

		soapObject.addProperty("faType", faType);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("faDetailId", faDetailId);

		// Same reply rules as addFavorite; faTag is not sent here, so only type, user and detail
		// id select the entry.
		String result = callService(soapObject, SOAP_ACTION, favoriteUrl);

		return result;
	}

	public List<RecruitmentList> getFavoriteRecruitmentList(int page,
			int length, int uid) throws InterruptedException {
		String methodName = "getFavoriteRecruitmentList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("page", page);
		soapObject.addProperty("length", length);
		soapObject.addProperty("uid", uid);

		String result = callService(soapObject, SOAP_ACTION, favoriteUrl);

		// With a null or empty reply this block is skipped and the method returns the field's
		// previous value.
		if (result != null && !result.equals("")) {
			Gson gson = new Gson();
			recruitmentList = new ArrayList<RecruitmentList>();

			// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
			// builds RecruitmentList objects rather than generic maps.
			recruitmentList = gson.fromJson(result,
					new TypeToken<List<RecruitmentList>>() {
					}.getType());
		}
		return recruitmentList;

	}

	public List<ProblemDetail> getFavoriteProblembankList(int page, int length, int uid)
			throws InterruptedException {
		String methodName = "getFavoriteProblembankList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("page", page);
		soapObject.addProperty("length", length);
		soapObject.addProperty("uid", uid);

		String result = callService(soapObject, SOAP_ACTION, favoriteUrl);

		// An empty reply returns an empty problemList and a failed call null. The getMy*Problem*
		// methods also write this field.
		problemList = result == null ? null : new ArrayList<ProblemDetail>();
		if (result != null && !result.equals("")) {
			Gson gson = new Gson();

			problemList = gson.fromJson(result,
					new TypeToken<List<ProblemDetail>>() {
					}.getType());
		}
		return problemList;

	}

	public List<Recommendinfo> getOnesRecommendFavouriteList(int page,
			int length, int userid) throws InterruptedException {

		String methodName = "getOnesRecommendFavouritelist";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("page", page);
		soapObject.addProperty("length", length);
		soapObject.addProperty("userid", userid);

		String result = callService(soapObject, SOAP_ACTION, favoriteUrl);

		// As in getFavoriteRecruitmentList, an empty or failed reply leaves recommendList
		// unchanged and returns it.
		if (result != null && !result.equals("")) {
			Gson gson = new Gson();
			recommendList = new ArrayList<Recommendinfo>();

			recommendList = gson.fromJson(result,
					new TypeToken<List<Recommendinfo>>() {
					}.getType());
		}

		return recommendList;

	}

	/**
	 * 用户注册
	 * 
	 * @param account
	 * @param pass
	 * @throws InterruptedException
	 */
	public String register(String account, String pass, String username)
			throws InterruptedException {
		String methodName = "managerUserRegister";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("uemail_uphone", account);
		// The server receives AesCipher.encrypt(pass) under "upass" rather than pass itself; login
		// applies the same call, so both operations send the password in the same form.
		soapObject.addProperty("upass", AesCipher.encrypt(pass));
		soapObject.addProperty("uname", username);

		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		return result;

	}

	/**
	 * 授权登录
	 * 
	 * @throws InterruptedException
	 */
	public Userinfo authorNewUserLogin(String auOpenId, String uName, String uFaceImg)
			throws InterruptedException {
		String methodName = "authorNewUserLoginInfo";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		Userinfo user = null;
		soapObject.addProperty("auOpenID", auOpenId);
		soapObject.addProperty("uname", uName);
		soapObject.addProperty("uFaceImg", uFaceImg);
		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);// 用户登录会返回对象
		// A reply of "-1" and a failed call both give null, so the caller cannot tell them apart;
		// an empty reply also ends as null because user starts as null. Any other reply is parsed
		// as a JSON Userinfo.
		if (result == null || result.equals("-1")) {
			// 进入了异常
			return null;
		} else if (!result.equals("")) {

			Gson gson = new Gson();

			user = gson.fromJson(result, new TypeToken<Userinfo>() {
			}.getType());

		}
		return user;
	}

	/**
	 * 用户登录
	 * 
	 * @param account
	 * @param pass
	 * @return
	 * @throws InterruptedException
	 */
	public Userinfo login(String account, String pass)
			throws InterruptedException {
		String methodName = "wmanagerUserLogin";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		Userinfo user = null;
		soapObject.addProperty("uemail_uphone", account);
		soapObject.addProperty("upass", AesCipher.encrypt(pass));
		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);// 用户登录会返回对象
		// Same reply rules as authorNewUserLogin: "-1", null and "" all produce a null Userinfo.
		if (result == null || result.equals("-1")) {
			// 进入了异常
			return null;
		} else if (!result.equals("")) {

			Gson gson = new Gson();

			user = gson.fromJson(result, new TypeToken<Userinfo>() {
			}.getType());

		}
		return user;

	}

	/**
	 * 该方法用于改变用户的设备ID
	 */
	public int changeUserDeviceId(String deviceId, int userid)
			throws InterruptedException {
		int result = 0;
		final String methodName = "changeUserDeviceID";
		final String SOAP_ACTION = namespace + "/" + methodName;
		final SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("userid", userid);
		soapObject.addProperty("deviceID", deviceId);
		String results = callService(soapObject, SOAP_ACTION, userCenterUrl);

		try {
			// A reply of "1" gives 1; a null reply or text such as "ok" makes parseInt throw
			// NumberFormatException, which is swallowed, leaving 0.
			result = Integer.parseInt(results);
		} catch (Exception e) {
			// 解析失败时返回0
		}
		return result;

	}

	/**
	 * 根据用户ID获取通知
	 */
	public List<NoticeMessage> getNoticeList(int page, int length, int uid)
			throws InterruptedException {
		String methodName = "getNoticeList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("page", page);
		soapObject.addProperty("length", length);
		soapObject.addProperty("uid", uid);

		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);

		// An empty or failed reply returns noticeList as left by the previous getNoticeList call.
		if (result != null && !result.equals("")) {
			Gson gson = new Gson();
			noticeList = new ArrayList<NoticeMessage>();

			noticeList = gson.fromJson(result,
					new TypeToken<List<NoticeMessage>>() {
					}.getType());
		}
		return noticeList;

	}

	public String deleteNoticeByUserId(int userid, int nid)
			throws InterruptedException {
		String methodName = "delNoticeWithUserid";

		String SOAP_ACTION = namespace + "/" + methodName;

		SoapObject soapObject = new SoapObject(namespace, methodName);

		soapObject.addProperty("userid", userid);
		soapObject.addProperty("nid", nid);

		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);

		return result;
	}

	public int getNoticeCount(int userid) throws InterruptedException {
		String methodName = "getNoticeCount";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("userid", userid);

		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		int count = 0;
		try {
			// Same parsing as changeUserDeviceId: "7" gives 7, while null or non-numeric text
			// gives 0, which the caller cannot tell apart from a real count of zero.
			count = Integer.parseInt(result);
		} catch (Exception e) {
			// 解析失败时返回0
		}
		return count;
	}

	public String updateNoticeReadStatus(int nid, int uid, int type)
			throws InterruptedException {
		String methodName = "updateIfReadNotice";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject soapObject = new SoapObject(namespace, methodName);
		soapObject.addProperty("nid", nid);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("type", type);
		String result = callService(soapObject, SOAP_ACTION, userCenterUrl);

		return result;

	}

	/**
	 * The worker's InterruptedException cannot escape run(), but join can throw it here; in that
	 * case the caller gets the exception while the worker thread keeps running to the end of its
	 * request.
	 */
	public String callService(final SoapObject soapObject,
			final String SOAP_ACTION, final String url)
			throws InterruptedException {

		// 这个是webservice提供的公共方法，所有的接口都是通过这个来连接的
		// 在后台线程中调用，并等待其结束后返回结果

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {

					SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					// Both this assignment and setOutputSoapObject set the outgoing body to the
					// same object; dotNet false keeps ksoap2's .NET-specific encoding turned off.
					envelop.bodyOut = soapObject;
					envelop.dotNet = false;
					envelop.setOutputSoapObject(soapObject);

					HttpTransportSE httpTransportSE = new HttpTransportSE(url);

					List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
					// The header asks the server to close the connection after each reply, so
					// every call opens a fresh socket instead of reusing a kept-alive one.
					HeaderProperty header = new HeaderProperty("Connection",
							"close");
					headers.add(header);

					try {
						// An EOFException on the first attempt triggers exactly one retry; a
						// second EOFException is an IOException and goes to the outer handler,
						// leaving response null.
						httpTransportSE.call(SOAP_ACTION, envelop, headers);
					} catch (EOFException e) {
						httpTransportSE.call(SOAP_ACTION, envelop, headers);
					}

					// 服务端返回的字符串
					String result = "";

					try {
						// If getResponse throws, result keeps its empty string. If it returns
						// null, String.valueOf yields the four-letter text "null", not an empty
						// string.
						result = String.valueOf(envelop.getResponse());
					} catch (Exception e) {

					}
					// Only the success path assigns response. After a SoapFault, IOException or
					// XmlPullParserException, response stays null.
					response = result;
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		};
		// Cleared before the thread starts so that a failed request returns null instead of the
		// previous call's reply.
		response = null;
		thread.start();
		// Blocks the calling thread for the whole round trip even though the network I/O runs on
		// the worker; join also makes the worker's write to response visible here.
		thread.join();

		return response;

	}
	  /**
     * 我的话题（ My Discussed Problems）
     */
	public List<ProblemDetail> getMyDiscussProblems(int page, int length,int uid){
		String methodName = "getMyDiscussProblem";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);
        soapObject.addProperty("page", page);
        soapObject.addProperty("length", length);
        
        // This writes the shared problemList field.
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			// An empty reply returns problemList as any earlier problem-list method left it, such
			// as getMyProblemFavourites or getFavoriteProblembankList.
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				problemList = new ArrayList<ProblemDetail>();
				problemList = gson.fromJson(result,
						new TypeToken<List<ProblemDetail>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return problemList;
	}
	  /**
     * 我关注的问题（ My Problem Favourites）
     */
	public List<ProblemDetail> getMyProblemFavourites(int page, int length,int uid){
		String methodName = "getMyProblemFavourite";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);
        soapObject.addProperty("page", page);
        soapObject.addProperty("length", length);
        
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			// Shares problemList with getMyDiscussProblems, so an empty reply here can return that
			// method's discussed-problem list.
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				problemList = new ArrayList<ProblemDetail>();
				problemList = gson.fromJson(result,
						new TypeToken<List<ProblemDetail>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return problemList;
	}
	
	  /**
     * 我关注的工作（ My Favourite Job）
     */
	public List<RecruitmentList> getMyFavouriteRecruitments(int uid,int isvail, int page, int length){
		String methodName = "getMyFaviouriteRecruiment";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);
        soapObject.addProperty("isvail", isvail);
        soapObject.addProperty("page", page);
        soapObject.addProperty("length", length);
        
        // This uses a local list, so an empty reply returns an empty list rather than a value from
        // an earlier call; a failed call returns null.
        List<RecruitmentList> recList= new ArrayList<RecruitmentList>();
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result == null) {
				return null;
			}
			if (!result.equals("")) {
				Gson gson = new Gson();
				recList= gson.fromJson(result,
						new TypeToken<List<RecruitmentList>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return recList;
	}
	  /**
     * 我预约的课程（ My appoint course）
     */
	public List<AppointsTutorsInfoModel> getMyAppoints(int uid){
		String methodName = "getMyAppoints";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);

        // Because this list is local and never set to null, both a failed and an empty reply
        // return an empty list; only an interrupted wait returns null.
        List<AppointsTutorsInfoModel> list= new ArrayList<AppointsTutorsInfoModel>();
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				list= gson.fromJson(result,
						new TypeToken<List<AppointsTutorsInfoModel>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	 /**
     * 我收藏的评论列表用于用户中心（ my recommends）
     */
	public List<RecommendinfoList> getMyFavouriteRecommends(int page, int length,int uid){
		String methodName = "getMyFaviouriteRecommend";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);
        soapObject.addProperty("page", page);
        soapObject.addProperty("length", length);

        // Follows the same pattern as getMyFavouriteRecruitments: null for a failed or interrupted
        // call, an empty list for an empty reply, otherwise the parsed RecommendinfoList entries.
        List<RecommendinfoList> list= new ArrayList<RecommendinfoList>();
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result == null) {
				return null;
			}
			if (!result.equals("")) {
				Gson gson = new Gson();
				list= gson.fromJson(result,
						new TypeToken<List<RecommendinfoList>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	  /**
     * 获取用户中心数据（ My center）
     */
	public MycenterNum getMyCenter(int uid){
		String methodName = "getMyCenter";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("uid", uid);

        // Stays null for a failed call, an empty reply or an interrupted wait, so callers must
        // null-check before reading the counts.
        MycenterNum mycenter=null;
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				mycenter= gson.fromJson(result,
						new TypeToken<MycenterNum>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return mycenter;
	}
	
	
	/**
	 * 绑定手机号
	 * 
	 */
	public String bindPhone(String phonenum,int uid){
		String methodName = "bingPhone";
	    String SOAP_ACTION = namespace + "/" + methodName;
	    SoapObject soapObject = new SoapObject(namespace, methodName);
		String result =null;
	    soapObject.addProperty("uid", uid);
	    soapObject.addProperty("phonenum", phonenum);
	    
	    try {
			// The reply string is returned as is; null covers both a failed call and an
			// interrupted wait.
			result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	    return result;
	}
	
	
	/**
	 * 评价辅导
	 * 
	 */
	public String scoreTutor(int appoid,int score){
		String methodName = "scoreTutor";
	    String SOAP_ACTION = namespace + "/" + methodName;
	    SoapObject soapObject = new SoapObject(namespace, methodName);
		String result =null;
	    soapObject.addProperty("appoid", appoid);
	    soapObject.addProperty("score", score);
	    try {
			// Same reply handling as bindPhone; the score is passed to the server unchanged,
			// without any range check here.
			result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	    return result;
	}
	
	/**
	 * 检查手机号是否绑定
	 */
	public String hasBindedPhone(int userid){
		String methodName = "ifHasBinded";
	    String SOAP_ACTION = namespace + "/" + methodName;
	    SoapObject soapObject = new SoapObject(namespace, methodName);
		String result =null;
	    soapObject.addProperty("userid", userid);
	    
	    try {
			result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	    return result;
	}
	/**
	 * 检查手机号是否已绑定或注册
	 */
	public String isPhoneBoundForRegister(String phone){
		// Identifies the user only by the phone string; no user id is sent, unlike hasBindedPhone.
		String methodName = "isPhoneBindedoRegister";
	    String SOAP_ACTION = namespace + "/" + methodName;
	    SoapObject soapObject = new SoapObject(namespace, methodName);
		String result =null;
	    soapObject.addProperty("phone", phone);
	    try {
			result = callService(soapObject, SOAP_ACTION, userCenterUrl);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	    return result;
	}
	/**
     * 获取用户信息
     */
	public Userinfo getUserinfo(int userid){
		String methodName = "getUserinfo";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("userid", userid);

        // Returns null on a failed call, an empty reply or an interrupted wait; otherwise the
        // reply is parsed as a single JSON Userinfo object.
        Userinfo userinfo= null ;
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				userinfo =gson.fromJson(result,new TypeToken<Userinfo>() {}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return userinfo;
	}
	
	/**
	 * 获取用户中心信息
	 */
	public List<Recommendinfo> getMyCenterInfo(int userid){
		String methodName = "getMyCenterInfo";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        soapObject.addProperty("userid", userid);

        // A failed or empty reply returns this empty list; only an interrupted wait returns null.
        List<Recommendinfo> list = new ArrayList<Recommendinfo>();
        
        try {
			String result = callService(soapObject, SOAP_ACTION, userCenterUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				
				list=gson.fromJson(result,new TypeToken<List<Recommendinfo>>() {}.getType());
				

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	  /**
     * 获取 note 数量（简历服务）
     */
	public int getNoteCount(int userid) throws InterruptedException{
		String methodName = "getNoteCount";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        // -1 is the result for a failed call, an empty reply, an interrupted wait, or a reply that
        // parses to JSON null.
        int resultInt=-1;
        soapObject.addProperty("userid", userid);
        try {
			String result = callService(soapObject, SOAP_ACTION, resumeUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				// A reply of "5" gives 5. The text "null", which callService produces when the
				// envelope response is null, parses to a null Integer, so the check below keeps
				// -1. Non-numeric text makes Gson throw JsonSyntaxException, which is not caught
				// here.
				Integer parsed = gson.fromJson(result,new TypeToken<Integer>() {}.getType());
				if (parsed != null) {
					resultInt = parsed;
				}

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return resultInt;
	}
	
	 /**
     * 使用简历
     */
	public int useNote(int userid,int kind){
		String methodName = "useNote";
        String SOAP_ACTION = namespace + "/" + methodName;
        SoapObject soapObject = new SoapObject(namespace, methodName);
        // The default here is 0, unlike getNoteCount's -1, so a failed call and a server reply of
        // "0" give the same result. The kind argument is sent under the property name "count".
        int resultInt = 0;
        soapObject.addProperty("userid", userid);
        soapObject.addProperty("count", kind);
        try {
			String result = callService(soapObject, SOAP_ACTION, resumeUrl);
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				// Same parsing as getNoteCount: "1" gives 1, and "null" leaves 0.
				Integer parsed = gson.fromJson(result,new TypeToken<Integer>() {}.getType());
				if (parsed != null) {
					resultInt = parsed;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultInt;
	}
	
	
}
