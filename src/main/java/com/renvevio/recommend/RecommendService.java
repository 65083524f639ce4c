/*
 * Wraps the recommendation SOAP web service. Each public method builds a SoapObject for one remote
 * operation and runs it through callSoapService against recommendService.ws under the configured
 * severRoot. Gson then turns the text reply into model objects. callSoapService blocks its caller
 * until a worker thread finishes the HTTP call, and leaves the reply in the shared response field.
 * Methods differ on empty replies: some return null, others return the list an earlier call left
 * in articles or discussions. The two detail methods also store the raw reply in a disk cache
 * keyed "recommend" plus the id.
 */
package com.renvevio.recommend;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.model.RecommendActivityInfo;
import com.renvevio.model.RecommendSpecialInfo;
import com.renvevio.model.RecommenddiscussWithUser;
import com.renvevio.model.Recommendinfo;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.Sha1Utils;
import com.renvevio.tools.SharedPrefsManager;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Type;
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

public class RecommendService {

	/**
	 * Used both as the namespace of every request and as the prefix of each SOAP action, built as
	 * namespace + "/" + method name.
	 */
	private String namespace = "http://service.recruitment.gzzs.com";
	Properties properties;
	private String rootUrl;
	private String serviceUrl;
	/**
	 * Cleared at the start of each call and written only when a call completes. A failed call
	 * returns null.
	 */
	private String response;
	private String pendingResponse;
	private Recommendinfo recommendInfo;
	private DiskLruCache cacheFile = null;
	/**
	 * Reused across the list calls; methods that skip parsing on an empty reply return whatever
	 * this holds, which is an empty list on a new instance.
	 */
	public List<RecommendinfoList> articles = new ArrayList<RecommendinfoList>();
	List<RecommenddiscussWithUser> discussions = new ArrayList<RecommenddiscussWithUser>();
	private Context context;

	public RecommendService(Context context) {
		// Reads the server root from the app's config; with a root R, the endpoint becomes
		// R/recommendService.ws.
		properties = ConnectionUtils.getConfig(context);
		rootUrl = properties.getProperty("severRoot");
		serviceUrl = rootUrl + "/recommendService.ws";
		this.context = context;
	}

	/**
	 * 文章列表
	 * 
	 * @param page
	 * @param length
	 * @return
	 * @throws InterruptedException
	 */
	public List<RecommendinfoList> getArticleList(int page, int length) throws InterruptedException {
		String methodName = "getArticleList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("page", page);
		rpc.addProperty("length", length);

		// A null reply (a failed call) sets articles to null. An empty reply, which includes a
		// "[]" array, leaves articles unchanged and does not save the page.
		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		if (response != null) {
			if (!response.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<RecommendinfoList>>() {
				}.getType();
				articles = gson.fromJson(response, type);
				// The last page that returned data is remembered under "recommendpage".
				SharedPrefsManager.getInstance().saveInt(context, "recommendpage", page);
			}
		}
		else {
			articles = null;
		}
		return articles;
	}

	/**
	 * 返回searchRecommend
	 * 
	 * @param page
	 * @param length
	 * @param key
	 * @return
	 * @throws InterruptedException
	 */
	public List<RecommendinfoList> searchRecommend(int page, int length, String key) throws InterruptedException {
		String methodName = "searchRecommend";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("page", page);
		rpc.addProperty("length", length);
		rpc.addProperty("key", key);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		if (response != null) {
			if (!response.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<RecommendinfoList>>() {
				}.getType();
				articles = gson.fromJson(response, type);
				SharedPrefsManager.getInstance().saveInt(context, "recommendpage", page);
			}
		}
		else {
			// Unlike getArticleList, a failed call here returns null without clearing articles.
			return null;
		}
		return articles;
	}

	/**
	 * 文章详细信息
	 * 
	 * @param pdId
	 * @return
	 * @throws InterruptedException
	 */
	public String getArticleDetail(int pdId) throws InterruptedException {
		String methodName = "getArticleDetailById";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("id", pdId);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		// Only a non-empty reply is cached; the raw text goes into the cache opened from
		// CacheUtils.getCacheFile(context, "recommend"), under key "recommend" + pdId, for example
		// "recommend42" for id 42.
		if (response != null && !response.equals("")) {
			try {
				this.cacheFile = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context, "recommend"), context);
			}
			catch (IOException e) {
				e.printStackTrace();
				// If the cache cannot be opened, the fetched reply is dropped and the caller gets
				// null.
				return null;
			}
			CacheUtils.writeDiskCacheValue(cacheFile, "recommend" + pdId, response);
		}
		else {
			response = null;
		}
		return response;
	}

	public Recommendinfo getRecommendInfo(int pdId, int userid) throws InterruptedException {
		String methodName = "getRecommendInfoByIdWithIfFavV2";
		String SOAP_ACTION = namespace + "/" + methodName;

		// 生成key的步骤
		// 1. 获取android 设备的标识
		String deviceid = AppContext.getClientId(context);
		// 2. 生成sh1的字符串
		String sha1String = deviceid + "ypb";
		// 3. 进行sh1摘要
		sha1String = Sha1Utils.sha1(sha1String);

		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("riid", pdId);
		rpc.addProperty("userid", userid);
		// The client id is sent next to the SHA-1 digest computed above from that same id plus a
		// fixed suffix.
		rpc.addProperty("deviceid", deviceid);
		rpc.addProperty("key", sha1String);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		if (response != null && !response.equals("")) {
			try {
				this.cacheFile = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context, "recommend"), context);
				// Uses the same key as getArticleDetail, so for one id, whichever of the two calls
				// runs later decides what the cache holds.
				CacheUtils.writeDiskCacheValue(cacheFile, "recommend" + pdId, response);
			}
			catch (IOException e) {
				try {
					if (cacheFile != null) {
						// When opening or writing the cache fails, DiskLruCache.delete closes the
						// cache and removes all of its stored entries, not only this id's.
						cacheFile.delete();
					}
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			Gson gson = new Gson();
			// Parsing runs whatever the cache outcome was, so a cache failure does not lose the
			// result.
			recommendInfo = gson.fromJson(response, Recommendinfo.class);
		}
		else {
			recommendInfo = null;
		}
		return recommendInfo;
	}

	public List<RecommendinfoList> getLatestArticleList() throws InterruptedException {
		String methodName = "getLatestArticleList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		// A "[]" reply arrives here as "" and so yields null, the same as a failed call.
		if (response != null && !response.equals("")) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<RecommendinfoList>>() {
			}.getType();
			articles = gson.fromJson(response, type);
		}
		else {
			articles = null;
		}
		return articles;

	}

	/**
	 * 专题推荐栏
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public List<RecommendSpecialInfo> getSpecialRecommendList() throws InterruptedException {
		String methodName = "getSpecialRocommendList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		List<RecommendSpecialInfo> specialInfos = new ArrayList<RecommendSpecialInfo>();
		if (response != null && !response.equals("")) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<RecommendSpecialInfo>>() {
			}.getType();
			specialInfos = gson.fromJson(response, type);
		}
		else {
			// An empty array from the server is reported as null here, not as an empty list.
			specialInfos = null;
		}
		return specialInfos;

	}

	public List<RecommendinfoList> getTopicSubinfoList(int id) throws InterruptedException {
		String methodName = "getTopicSubinfoList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("id", id);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		// Both a failed call and an empty array give null, and RecoTopicListActivity shows its
		// error panel for null.
		if (response != null && !response.equals("")) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<RecommendinfoList>>() {
			}.getType();
			articles = gson.fromJson(response, type);
		}
		else {
			articles = null;
		}
		return articles;

	}

	/**
	 * 专题列表(详情),分页
	 * 
	 * @param srInfoId
	 * @param page
	 * @param length
	 * @return
	 * @throws InterruptedException
	 */
	public List<RecommendinfoList> getTopicSubinfoPage(int srInfoId, int page, int length)
			throws InterruptedException {
		String methodName = "getTopicSubinfoList1";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("srInfoID", srInfoId);
		rpc.addProperty("page", page);
		rpc.addProperty("length", length);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);

		// Same rules as getArticleList: an empty reply returns the articles from the previous
		// call, and a failed one returns null.
		if (response != null) {
			if (!response.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<RecommendinfoList>>() {
				}.getType();
				articles = gson.fromJson(response, type);
			}
		}
		else {
			articles = null;
		}
		return articles;
	}

	/**
	 * 活动列表
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public List<RecommendActivityInfo> getActivityList() throws InterruptedException {
		String methodName = "getActivityList";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);

		// Starts as an empty list, so an empty reply returns an empty list while a failed call
		// returns null.
		List<RecommendActivityInfo> activityInfos = new ArrayList<RecommendActivityInfo>();
		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		if (response != null) {
			if (!response.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<RecommendActivityInfo>>() {
				}.getType();
				activityInfos = gson.fromJson(response, type);
			}
		}
		else {
			activityInfos = null;
		}
		return activityInfos;
	}

	/**
	 * 添加针对某个推荐信息的评论
	 * 
	 * @param pdid
	 * @param userid
	 * @param paparentid
	 * @param painfo
	 * @return
	 * @throws InterruptedException
	 */
	public int addRecommendDiscuss(int pdid, int userid, int paparentid, String painfo) throws InterruptedException {
		String methodName = "addRecommendDiscuss";
		String SOAP_ACTION = namespace + "/" + methodName;
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("userid", userid);
		rpc.addProperty("pdid", pdid);
		rpc.addProperty("paparentid", paparentid);
		rpc.addProperty("painfo", painfo);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		int flag = 0;
		try {
			// The reply is read as a number; a null or non-numeric reply throws inside the try and
			// leaves flag at 0.
			flag = Integer.valueOf(response);
		}
		catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 推荐信息的评论列表
	 * 
	 * @param page
	 * @param length
	 * @param questionid
	 * @return
	 */
	public List<RecommenddiscussWithUser> getRecommendDiscuss(int page, int length, int questionid)
			throws InterruptedException {
		String methodName = "getRecommendDiscuss";
		String SOAP_ACTION = namespace + "/" + methodName;

		// 生成sh1的字符串
		String sha1String = questionid + "ypb";
		// 进行sh1摘要
		sha1String = Sha1Utils.sha1(sha1String);
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("pdid", questionid);
		rpc.addProperty("page", page);
		rpc.addProperty("length", length);

		String response = callSoapService(rpc, SOAP_ACTION, serviceUrl);
		// An empty reply returns the discussions list from the previous call, which is an empty
		// list on a new instance; a failed call returns null.
		if (response != null) {
			if (!response.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<RecommenddiscussWithUser>>() {
				}.getType();
				discussions = gson.fromJson(response, type);
			}
		}
		else {
			discussions = null;
		}
		return discussions;
	}

	// 调用SOAP服务的方法。
	public String callSoapService(final SoapObject request, final String soapAction, final String url)
			throws InterruptedException {
		// The call runs on a separate thread that the caller then joins. The caller waits for the
		// result while the network work happens off its own thread, and join makes the worker's
		// write to response visible afterwards.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					soapEnvelope.bodyOut = request;
					// dotNet false keeps ksoap2's standard, non-.NET serialization for this SOAP
					// 1.1 envelope.
					soapEnvelope.dotNet = false;
					soapEnvelope.setOutputSoapObject(request);
					HttpTransportSE httpTransport = new HttpTransportSE(url);
					List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
					headerList.add(new HeaderProperty("Connection", "close"));
					try {
						// An EOFException is retried exactly once. A second failure falls through
						// to the IOException handler, and the method then returns null.
						httpTransport.call(soapAction, soapEnvelope, headerList);
					}
					catch (EOFException e) {
						// 如果发生异常 等再连接一次
						httpTransport.call(soapAction, soapEnvelope, headerList);
					}
					String result = "";
					try {
						// If reading the response fails, result stays "" and the call counts as an
						// empty reply rather than a failure.
						result = String.valueOf(soapEnvelope.getResponse());
					}
					catch (Exception e) {
					}

					// An empty JSON array is normalized to "", so callers treat "no items" like
					// any other empty reply.
					if (result.equals("[]")) {
						result = "";
					}
					// Reached only after a completed call; SoapFault, IOException and
					// XmlPullParserException skip this line and leave response null.
					response = result;
					Log.d("res", result);
				}
				catch (SoapFault e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		};
		// This reset must come before start: once started, the worker may write response at any
		// time, and a later reset would overwrite its reply.
		response = null;
		thread.start();
		thread.join();
		return response;
	}
}
