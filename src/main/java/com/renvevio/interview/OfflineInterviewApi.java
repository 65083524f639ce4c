/*
 * Calls the offline-interview SOAP service and turns its JSON replies into model lists with Gson.
 * Each query builds a SoapObject in serviceNamespace and passes it to callSoap, which runs the
 * HTTP call on a new thread and blocks the caller until it ends; the returned string is then
 * parsed. Results are also kept in the offlineList and detailList fields, which each call
 * overwrites, and empty replies come back as null.
 */
package com.renvevio.interview;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.OffInterviewDetail;
import com.renvevio.model.OffInterviewDetailList;
import com.renvevio.model.OffLineinterViewList;
import com.renvevio.tools.ConnectionUtils;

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
 * 离线面试webservice类，负责与服务获取数据
 */
public class OfflineInterviewApi {
	public List<OffLineinterViewList> offlineList = new ArrayList<OffLineinterViewList>();
	private List<OffInterviewDetailList> detailList = new ArrayList<OffInterviewDetailList>();
	private OffInterviewDetail detail;
	Properties config;
	private String serviceNamespace = "http://service.simulateinterview.example";
	private String serverRoot;
	private String serviceUrl;
	private String result;

	public OfflineInterviewApi(Context context) {
		config = ConnectionUtils.getConfig(context);
		serverRoot = config.getProperty("severRoot");
		// The endpoint name is appended to the configured severRoot with no separator added, so
		// the configured root must end with its own separator.
		serviceUrl = serverRoot + "offlineInterviewService.ws";
	}

	/**
	 * 获取离线面试列表
	 */
	public List<OffLineinterViewList> getOfflineInterviewList(int page, int length) throws InterruptedException {
		// The SOAP action is the namespace plus the operation name; the request carries the page
		// and length values.
		String soapAction = serviceNamespace + "/getOffLineInterviewList";
		SoapObject request = new SoapObject(serviceNamespace, "getOffLineInterviewList");
		request.addProperty("page", page);
		request.addProperty("length", length);
		String response = callSoap(request, soapAction, serviceUrl);
		// A null or empty reply yields null rather than an empty list, so callers must check for
		// null.
		if (response != null && !response.equals("")) {
			Gson gson = new Gson();
			offlineList = gson.fromJson(response, new TypeToken<List<OffLineinterViewList>>() {
			}.getType());
		}
		else {
			offlineList = null;
		}
		return offlineList;
	}

	/**
	 * 根据关键字搜索离线面试
	 */
	public List<OffLineinterViewList> searchOfflineInterviews(int page, int length, String keyword) throws InterruptedException {
		String soapAction = serviceNamespace + "/searchOfflineInterviewByKeywords";
		SoapObject request = new SoapObject(serviceNamespace, "searchOfflineInterviewByKeywords");
		request.addProperty("page", page);
		request.addProperty("length", length);
		request.addProperty("keyword", keyword);
		String response = callSoap(request, soapAction, serviceUrl);
		if (response != null && !response.equals("")) {
			Gson gson = new Gson();
			offlineList = gson.fromJson(response, new TypeToken<List<OffLineinterViewList>>() {
			}.getType());
		}
		else {
			offlineList = null;
		}
		return offlineList;
	}

	/**
	 * 根据id获取离线面试详情
	 */
	public List<OffInterviewDetailList> getOfflineInterviewDetail(int id) throws InterruptedException {
		String soapAction = serviceNamespace + "/getOffInterviewDetail";
		SoapObject request = new SoapObject(serviceNamespace, "getOffInterviewDetail");
		request.addProperty("id", id);
		String response = callSoap(request, soapAction, serviceUrl);
		// For details, a null reply or the literal text anyType{} counts as no result.
		if (response == null || response.toString().equals("anyType{}")) {
			detailList = null;
		}
		else {
			Gson gson = new Gson();
			detailList = gson.fromJson(response, new TypeToken<List<OffInterviewDetailList>>() {
			}.getType());
		}
		return detailList;

	}

	/**
	 * 在后台线程调用webservice并等待结果
	 * @param request 请求对象
	 * @param soapAction soap action
	 * @param serviceUrl 服务地址
	 */
	public String callSoap(SoapObject request, String soapAction, final String serviceUrl) throws InterruptedException {
		// The call runs on a separate thread, but join() below blocks the calling thread until it
		// finishes, so callers still wait for the network.
		Thread myThread = new Thread() {
			public void run() {
				try {
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = request;
					envelope.dotNet = false;
					envelope.setOutputSoapObject(request);
					HttpTransportSE ht = new HttpTransportSE(serviceUrl);
					List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
					headerPropertyList.add(new HeaderProperty("Connection", "close"));
					// An IOException on the first call triggers a second attempt, and any
					// exception on the second a third; a failure on the third reaches the outer
					// catches and leaves result null.
					try {
						ht.call(soapAction, envelope, headerPropertyList);
					} catch (IOException e) {
						try {
							ht.call(soapAction, envelope, headerPropertyList);
						} catch (Exception ex) {
							ht.call(soapAction, envelope, headerPropertyList);

						}
					}
					// If reading the response throws, the empty string is returned instead.
					String resultStr = "";
					try {
						resultStr = String.valueOf(envelope.getResponse());
					} catch (Exception e) {
					}
					Log.d("resultStr = ", resultStr);
					result = resultStr;
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

			}
		};
		// Cleared before the thread starts so a failed call returns null instead of an earlier
		// result.
		result = null;
		myThread.start();
		myThread.join();
		return result;
	}
}
