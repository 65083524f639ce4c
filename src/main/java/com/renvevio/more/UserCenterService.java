/*
 * Client for a SOAP 1.1 user-center web service: each public method builds a SoapObject for one
 * operation in the fixed namespace, sets its properties and passes it to callService, using the
 * namespace plus the operation name as the action. The endpoint is read once in the constructor
 * from the app's connection config. callService makes the HTTP call on a new thread and blocks the
 * caller until that thread ends, handing the result back through the shared lastResponse field.
 * Results are the response as text, or null when the call failed; getUserInfo also parses that
 * text as JSON into a Userinfo.
 */
package com.renvevio.more;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.Userinfo;
import com.renvevio.tools.ConnectionUtils;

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

public class UserCenterService {


	private String namespace = "http://service.more.gzzs.com";

	Properties config;

	/**
	 * Written by the worker thread in callService and read after join, which makes the write
	 * visible to the caller. Calls made from several threads on one instance share this field.
	 */
	String lastResponse;

	Userinfo userInfo;

	private String serverRoot;

	private String serviceUrl;

	public UserCenterService(Context context) {

		config = ConnectionUtils.getConfig(context);

		serverRoot = config.getProperty("severRoot");

		// The root is joined directly to the file name, so it must carry its own trailing
		// separator.
		serviceUrl = serverRoot+"userCenterService.ws";
	}
	
	/**
	 * 获取用户信息
	 * @return Userinfo
	 */	
	public Userinfo getUserInfo(int uid) throws InterruptedException {
		String url = namespace+"/getUserInfo";
		
		SoapObject request = new SoapObject(namespace, "getUserInfo");
		
		request.addProperty("uid", uid);

		String userinfoJson=callService(request,url,serviceUrl);
		// Reset on each call, so a null or empty response returns null rather than the previous
		// user.
		userInfo = null;
		
		if(userinfoJson != null && !userinfoJson.equals("")){
   		
			Gson gson=new Gson(); 
			
			// Malformed JSON makes Gson throw an unchecked exception out of this method.
			userInfo= gson.fromJson(userinfoJson, new TypeToken<Userinfo>() {}.getType());
		}
		
		return userInfo;
	}


	/**
	 * 更新用户信息
	 */
	public String updateUserInfo(Userinfo userinfo)throws InterruptedException{
		String url = namespace+"/updateUserInfo";
		
		int uid = userinfo.getUid();
		String uname = userinfo.getUname();
		String ufaceImg = userinfo.getUfaceImg();
		String uphone = userinfo.getUphone();
		String uemail = userinfo.getUemail();
		String uintentLocation = userinfo.getUintentLocation();
		String uintentIndustry = userinfo.getUintentIndustry();
		String uintentJobType = userinfo.getUintentJobType();
		
		SoapObject request = new SoapObject(namespace, "updateUserInfo");
		
		request.addProperty("uid", uid);
		request.addProperty("uname", uname);
		request.addProperty("ufaceImg", ufaceImg);
		request.addProperty("uphone", uphone);
		request.addProperty("uemail", uemail);
		request.addProperty("uintentLocation",uintentLocation);
		request.addProperty("uintentIndustry",uintentIndustry);
		request.addProperty("uintentJobType", uintentJobType);
		
		return callService(request,url,serviceUrl);
	}

	/**
	 * 更新用户信息详细信息
	 */

	public String updateUserInfoDetail(int uid,String userFacePhoto,String userName,int userSex,String userPhone,String userEmail,String school,String major,String grade,String job,String city)throws InterruptedException{

		// The operation name differs in case from updateUserInfo's, and this request also sends
		// sex, school, discipline and grade; major is sent as discipline.
		String url = namespace+"/updateUserinfo";
		
		SoapObject request = new SoapObject(namespace, "updateUserinfo");
		
		request.addProperty("uid", uid);
		request.addProperty("ufaceImg", userFacePhoto);
		request.addProperty("uname", userName);
		request.addProperty("sex", userSex);
		request.addProperty("uphone", userPhone);
		request.addProperty("uemail", userEmail);
		request.addProperty("school",school);
		request.addProperty("discipline", major);
		request.addProperty("grade", grade);
		request.addProperty("uintentJobType",job);
		request.addProperty("uintentLocation",city);
		return callService(request,url,serviceUrl);
	}

	/**
	 * 用户意见反馈
	 */
	public String addUserFeedback(int uid,String ufeType,String ufeDetail,String contactWay) throws InterruptedException  {
		String url = namespace+"/addUserFeedback";
		
		SoapObject request = new SoapObject(namespace, "addUserFeedback");
		request.addProperty("uid",uid);
		request.addProperty("ufeType",ufeType);
		request.addProperty("ufeDetail",ufeDetail);
		request.addProperty("ufeContactWay",contactWay);
		return callService(request,url,serviceUrl);
	}

	/**
	 * 第三方登录
	 */
	public String authorUserLogin(String openid,String username, String icon)throws InterruptedException {
		String url = namespace+"/authorUserLogin";
		SoapObject request = new SoapObject(namespace, "authorUserLogin");
		request.addProperty("uauOpenID",openid);
		request.addProperty("uname",username);
		request.addProperty("uFaceImg",icon);
		return callService(request,url,serviceUrl);
	}

	public String callService(final SoapObject soapObject,final String url,
			final String serviceUrl) throws InterruptedException {

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = soapObject;
					// With dotNet false, ksoap2 encodes the parameters in its non-.NET style.
					envelope.dotNet = false;
					envelope.setOutputSoapObject(soapObject);

					HttpTransportSE ht = new HttpTransportSE(serviceUrl);

					List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
					// Connection: close asks the server not to keep the socket open after the
					// reply.
					headerList.add(new HeaderProperty("Connection", "close"));
					
					try {
						ht.call(url, envelope, headerList);
					} catch (EOFException e) {
						ht.call(url, envelope, headerList);
					}

					String result = "";
					try {
						// String.valueOf turns a null response into "null"; if getResponse throws,
						// the result stays an empty string.
						result = String.valueOf(envelope.getResponse());
					} catch (Exception e) {

					}
					lastResponse = result;
					
				} catch (SoapFault ex) {
					// On a SOAP fault, IO error or parse error lastResponse is never set, so the
					// caller gets null.
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (XmlPullParserException ex) {
					ex.printStackTrace();
				}
			}
		};
		
		// Cleared before start so that a failed call cannot return an earlier response.
		lastResponse = null;
		thread.start();
		// join blocks the calling thread until the request ends; an interrupted wait throws
		// InterruptedException to the caller.
		thread.join();
		
		return lastResponse;
	}
}
