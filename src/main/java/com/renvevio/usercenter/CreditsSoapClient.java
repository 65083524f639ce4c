/*
 * Wraps SOAP calls to a credits web service whose endpoint is the configured "severRoot" property
 * with "creditsService.ws" appended. Each public method builds a SoapObject in the fixed namespace
 * under its operation name and passes it to callSoapService. It then turns the reply string into
 * an int, a string or VipPrice objects. callSoapService runs the request on a new thread and
 * blocks the caller until that thread ends, handing the reply back through the shared result
 * field. A failed request comes back as an empty string, which each method maps to 0, "" or a
 * default price.
 */
package com.renvevio.usercenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.Userinfo;
import com.renvevio.model.VipPrice;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.HashUtils;
import com.renvevio.tools.Sha1Utils;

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

public class CreditsSoapClient {
	/**
	 * Set and returned by getVipPriceListWithTag; an empty reply leaves the list from an earlier
	 * call in place, or null if none was loaded.
	 */
	public List<VipPrice> vipPrices;
	public List<ProblemDetail> problemDetails;
	
	Userinfo userInfo;

	static Context appContext;
	Properties config;
	private String namespace = "http://service.more.example"; // 命名空间
	private String serverRoot;
	private String serviceUrl;
	/**
	 * Written by the worker thread in callSoapService and read by the caller after join, which
	 * makes the write visible; one field serves every call made on this instance.
	 */
	String result; // web服务返回值

	/**
	 * The service name is appended to serverRoot with no separator, so the configured root must
	 * already end in one, e.g. a root ending in "/" followed by "creditsService.ws".
	 */
	public CreditsSoapClient(Context context) {
		config = ConnectionUtils.getConfig(context);
		serverRoot = config.getProperty("severRoot");
		serviceUrl = serverRoot + "creditsService.ws"; // 路由地址
	}

	/**
	 * Signs the request with the SHA-1 of the uid followed by "ypb" (uid 42 hashes "42ypb") and
	 * returns a credit count only when the reply parses to a positive int.
	 */
	public int getUserCredits(int uid) throws InterruptedException {
		String operationName = "getUserCredits";
		String url = namespace + "/" + operationName;
		String md5 = Sha1Utils.sha1(uid + "ypb");
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("uid", uid);
		request.addProperty("md5", md5);
		int ret = 0;
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("")) {
			try {
				ret = Integer.valueOf(resultStr);
			} catch (Exception e) {
				ret = 0;
			}
			// Zero and negative replies are clamped to 0, e.g. "-5" parses to -5 and returns 0,
			// just like an empty or non-numeric reply.
			if (ret > 0) {
				return ret;
			} else {
				ret = 0;
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Uses the same uid signature as getUserCredits plus crRuId, but returns the parsed reply
	 * unchanged, negatives included; only an empty or unparsable reply becomes 0.
	 */
	public int changeUserCredits(int uid, int crRuId) throws InterruptedException {
		String operationName = "changeUserCredits";
		String url = namespace + "/" + operationName;
		String md5 = Sha1Utils.sha1(uid + "ypb");
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("uid", uid);
		request.addProperty("crRuId", crRuId);
		request.addProperty("md5", md5);
		int ret = 0;
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("")) {
			try {
				ret = Integer.valueOf(resultStr);
			} catch (Exception e) {
				ret = 0;
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	/**
	 * Sends the four device fields without a signature and returns the server's integer reply, or
	 * 0 when the reply is empty or not a number.
	 */
	public int upDeviceInfo(String deviceID,String channelID,String issTime, String appversion) throws InterruptedException {
		String operationName = "upDeviceInfo";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("deviceID", deviceID);
		request.addProperty("channelID", channelID);
		request.addProperty("issTime", issTime);
		request.addProperty("appversion", appversion);
		int ret = 0;
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("")) {
			try {
				ret = Integer.valueOf(resultStr);
			} catch (Exception e) {
				ret = 0;
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	/**
	 * Reply handling matches upDeviceInfo: the parsed int, or 0 for an empty or non-numeric reply.
	 */
	public int upAppEvent(String deviceID, Integer userID, String eventName, String eventDetail) throws InterruptedException {
		String operationName = "upAppEvent";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("deviceID", deviceID);
		request.addProperty("userID", userID);
		request.addProperty("eventName", eventName);
		request.addProperty("eventDetail", eventDetail);
		int ret = 0;
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("")) {
			try {
				ret = Integer.valueOf(resultStr);
			} catch (Exception e) {
				ret = 0;
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	/**
	 * Sends deviceID, vipPriceID and the from and fromDetail tags unsigned; reply handling matches
	 * upDeviceInfo.
	 */
	public int upVipRecordInfo(String deviceID,int vipPriceID,String from,String fromDetail) throws InterruptedException {
		String operationName = "upVipRecordInfo";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("deviceID", deviceID);
		request.addProperty("vipPriceID", vipPriceID);
		request.addProperty("from", from);
		request.addProperty("fromDetail", fromDetail);
		int ret = 0;
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("")) {
			try {
				ret = Integer.valueOf(resultStr);
			} catch (Exception e) {
				ret = 0;
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	/**
	 * Identifies the device through AppContext.getClientId on the static appContext and sends the
	 * uppercase MD5 of deviceID + "ypb" as key. The reply must have the form record&hash, where
	 * hash is the uppercase MD5 of record + "ypb"; only a matching reply returns the record, and
	 * anything else returns "".
	 */
	public String getVipRecordInfo() throws InterruptedException {
		String operationName = "getVipRecordInfo";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		String deviceID = AppContext.getClientId(appContext);
		request.addProperty("deviceID", deviceID);
		request.addProperty("key", HashUtils.digest("MD5", deviceID + "ypb").toUpperCase());
		String ret = "";
		String resultStr = callSoapService(request, url, serviceUrl);
		if (!resultStr.equals("") && resultStr != null) {
			try {
				if(resultStr != ""){
					// A reply without "&" gives a single element, so strs[1] throws and the catch
					// returns ""; any text after a second "&" is ignored.
					String[] strs = resultStr.split("&");
					String vipRecord =  strs[0];
					String md5 = strs[1];
					String md5New = HashUtils.digest("MD5", vipRecord + "ypb").toUpperCase();
					if(md5New.equals(md5)){
						ret = vipRecord;
					}else{
						ret = "";
					}
				}else{
					ret = "";
				}
			} catch (Exception e) {
				ret = "";
			}
		} else {
			ret = "";
		}
		return ret;
	}
	
	/*
	 * 获取带标记的会员价格列表
	 */
	public List<VipPrice> getVipPriceListWithTag(String deviceID,String from,String fromDetail) throws InterruptedException {
		// Parses a non-empty reply with Gson as a JSON array of VipPrice into vipPrices; an
		// interrupted wait returns null instead of throwing.
		String operationName = "getVipPriceListWithTag";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("deviceID", deviceID);
		request.addProperty("from", from);
		request.addProperty("fromDetail", fromDetail);
		try{
			String resultStr = callSoapService(request, url, serviceUrl);
			if (!resultStr.equals("")) {
				Log.d("resultStr = ",resultStr);
				Gson gson = new Gson();
				vipPrices = new ArrayList<VipPrice>();
				vipPrices = gson.fromJson(resultStr,
						new TypeToken<List<VipPrice>>() {
						}.getType());
			}
		}catch(InterruptedException e){
			e.printStackTrace();
			return null;
		}
		return vipPrices;
	}
	
	/*
	 * 获取带标记的会员价格
	 */
	public VipPrice getVipPriceWithTag(String deviceID,String from,String fromDetail) throws InterruptedException {
		// Starts from a default VipPrice and replaces it with the Gson-parsed object only when the
		// reply is non-empty and parses; a parse error is swallowed and the default is kept.
		String operationName = "getVipPriceWithTag";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		request.addProperty("deviceID", deviceID);
		request.addProperty("from", from);
		request.addProperty("fromDetail", fromDetail);
		VipPrice vipPrice = null;
		String resultStr = callSoapService(request, url, serviceUrl);
		vipPrice = new VipPrice(0, 98.80, "默认信息", 90);
		if (!resultStr.equals("")) {
			try {
				Gson gson = new Gson();
				vipPrice = gson.fromJson(resultStr,
						new TypeToken<VipPrice>() {
						}.getType());
			} catch (Exception e) {

			}
		}
		return vipPrice;
	}

	/**
	 * Sends no parameters and follows the same default-then-parse rule as getVipPriceWithTag,
	 * rebuilding the default in each failure branch.
	 */
	public VipPrice getVipPrice() throws InterruptedException {
		String operationName = "getVipPrice";
		String url = namespace + "/" + operationName;
		SoapObject request = new SoapObject(namespace, operationName);
		VipPrice vipPrice = null;
		String resultStr = callSoapService(request, url, serviceUrl);
		vipPrice = new VipPrice(0, 98.80, "默认信息", 90);
		if (!resultStr.equals("")) {
			try {
				Gson gson = new Gson();
				vipPrice = gson.fromJson(resultStr,
						new TypeToken<VipPrice>() {
						}.getType());
			} catch (Exception e) {
				 vipPrice = new VipPrice(0, 98.80, "默认信息", 90);
			}
		} else {
			 vipPrice = new VipPrice(0, 98.80, "默认信息", 90);
		}
		return vipPrice;
	}

	// 调用webService方法
	public String callSoapService(final SoapObject soapObject, final String url,
			final String serviceUrl) throws InterruptedException {
		// 请求失败时返回空串
		result = "";
		// The request runs on its own thread, but start followed by join makes the call
		// synchronous: the caller waits for the reply.
		Thread thread = new Thread() {
			public void run() {
				try {
					// A SOAP 1.1 envelope with dotNet turned off carries the request object as its
					// body.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = soapObject;
					envelope.dotNet = false;
					envelope.setOutputSoapObject(soapObject);

					HttpTransportSE transport = new HttpTransportSE(serviceUrl);
					ArrayList<HeaderProperty> headerProperties = new ArrayList<HeaderProperty>();
					// Sending "Connection: close" makes each call use its own connection instead
					// of keeping one alive between calls.
					headerProperties.add(new HeaderProperty("Connection",
							"close"));
					try {
						// An EOFException from the transport is dropped, and whatever the envelope
						// holds is still read below.
						transport.call(url, envelope, headerProperties); // 调用一个WebService
					} catch (EOFException e) {
						// 忽略EOFException
					}
					try {
						// String.valueOf turns a null response into the text "null", not "", so
						// the int methods fail to parse it and return 0.
						result = String.valueOf(envelope.getResponse()); // 取得调用的返回值
					} catch (Exception e1) {
						result = "";
					}
					
				} catch (SoapFault e) {
					// SOAP faults, I/O errors and XML parse errors leave result as the "" set
					// before the thread started.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			};
		};
		
		thread.start();
		// 等待请求线程结束
		thread.join();
		return result;
	}

}
