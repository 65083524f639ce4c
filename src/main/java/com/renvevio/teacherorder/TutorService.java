/*
 * Wraps SOAP 1.1 calls to a backend web service and turns their JSON string replies into model
 * objects with Gson. Every public query builds a SoapObject in a fixed namespace and passes it to
 * callSoap. callSoap runs the HTTP exchange on a new thread but joins it, so callers still block
 * and must not run on the UI thread. A null or empty reply becomes null for all readers, and
 * malformed JSON reaches the caller as a Gson exception.
 */
package com.renvevio.teacherorder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.Cataofcon;
import com.renvevio.model.Tutors;
import com.renvevio.model.TutorsCharge;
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

public class TutorService {
	/**
	 * Holds the result of the last getAllTutors or searchTutors call, which also return it.
	 */
	List<Tutors> tutors = new ArrayList<Tutors>();
	private String namespace = "http://service.backend.example";
	private String serverRoot, serviceUrl;
	private String response;
	Properties config;

	/**
	 * The endpoint is the configured "severRoot" property followed by "resume.ws"; the root must
	 * therefore end with whatever separator the URL needs.
	 */
	public TutorService(Context context) {
		config = ConnectionUtils.getConfig(context);
		serverRoot = config.getProperty("severRoot");
		serviceUrl = serverRoot + "resume.ws";
	}


	/**
	 * Clears response before starting the worker, so a call that fails with a SOAP, IO or XML
	 * parse error returns null instead of an earlier reply. The join makes the write to response
	 * visible to this thread before it is read. An EOFException is retried once; a second one is
	 * not caught and ends the worker thread.
	 */
	public String callSoap(final SoapObject request, final String SOAPAction,
			final String Url) throws InterruptedException {
		Thread thread = new Thread() {
			@Override
			public void run() {
				SoapSerializationEnvelope envelope = null;
				try {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = request;
					envelope.dotNet = false;

					envelope.setOutputSoapObject(request);
					HttpTransportSE ht = new HttpTransportSE(Url);
					List<HeaderProperty> list = new ArrayList<HeaderProperty>();
					HeaderProperty hp = new HeaderProperty("Connection", "close");
					list.add(hp);
					try {
						ht.call(SOAPAction, envelope, list);
					} catch (EOFException e) {
						// 连接被提前关闭时重试一次
						ht.call(SOAPAction, envelope, list);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return;
				}
				// A reply that cannot be read from the envelope becomes an empty string, which
				// every caller treats the same as null.
				String result = "";
				try {
					result = String.valueOf(envelope.getResponse());
				} catch (Exception ex) {
				}
				response = result;
			}
		};
		response = null;
		thread.start();
		thread.join();
		return response;
	}
	
	//获取老师列表
	public List<Tutors> getAllTutors(int page, int length) throws InterruptedException {
		String SOAPAction = namespace + "/getAllTutors";
		SoapObject request = new SoapObject(namespace, "getAllTutors");
		request.addProperty("page", page);
		request.addProperty("length", length);
		String tutorsString = callSoap(request, SOAPAction, serviceUrl);
		if (tutorsString != null && !tutorsString.equals("")) {
			Gson gson = new Gson();
			tutors = gson.fromJson(tutorsString,
					new TypeToken<List<Tutors>>() {
					}.getType());
		} else {
			tutors = null;
		}
		return tutors;
	}
	
	/**
	 * Same as getAllTutors with an added search key, and it also overwrites the tutors field.
	 */
	public List<Tutors> searchTutors(int page, int length,String key) throws InterruptedException {
		String SOAPAction = namespace + "/searchTutors";
		SoapObject request = new SoapObject(namespace, "searchTutors");
		request.addProperty("page", page);
		request.addProperty("length", length);
		request.addProperty("key", key);
		String tutorsString = callSoap(request, SOAPAction, serviceUrl);
		if (tutorsString != null && !tutorsString.equals("")) {
			Gson gson = new Gson();
			tutors = gson.fromJson(tutorsString,
					new TypeToken<List<Tutors>>() {
					}.getType());
		} else {
			tutors = null;
		}
		return tutors;
	}
	//获取老师某项目的时间与收费
	public TutorsCharge getTutorTimeAndCharge(int tutorId, int itemid) {
		// Ids are sent as strings. Returns null on an empty reply or when interrupted.
		TutorsCharge tCharge = null;
		String SOAPAction = namespace + "/getTutorTimeAndCharge";
		SoapObject request = new SoapObject(namespace, "getTutorTimeAndCharge");
		request.addProperty("tutorid", Integer.toString(tutorId));
		request.addProperty("itemid", Integer.toString(itemid));
		try {
			String tutorCharges = callSoap(request, SOAPAction, serviceUrl);
			if (tutorCharges != null && !tutorCharges.equals("")) {
				Gson gson = new Gson();
				tCharge = gson.fromJson(tutorCharges,
						new TypeToken<TutorsCharge>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return tCharge;
	}

	//获取老师可预约项目列表
	public List<Cataofcon> getOneTutorsServers(int tutorId) {
		// Returns null on failure and an empty list when the reply is an empty JSON array;
		// TeacherProjectFragment shows different screens for these two cases.
		List<Cataofcon> cataofcons = null;
		String SOAPAction = namespace + "/getOneTutorsServers";
		SoapObject request = new SoapObject(namespace, "getOneTutorsServers");
		request.addProperty("tutorid", Integer.toString(tutorId));
		try {
			String json = callSoap(request, SOAPAction, serviceUrl);
			if (json != null && !json.equals("")) {
				Gson gson = new Gson();
				cataofcons = gson.fromJson(json,
						new TypeToken<List<Cataofcon>>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return cataofcons;
	}
	//获取老师具体信息
	public Tutors getOneTutorsInfo(int tutorId) {
		// Returns null on an empty reply or when interrupted.
		Tutors tutor = null;
		String SOAPAction = namespace + "/getOneTutorsInfo";
		SoapObject request = new SoapObject(namespace, "getOneTutorsInfo");
		request.addProperty("tutorid", Integer.toString(tutorId));
		try {
			String json = callSoap(request, SOAPAction, serviceUrl);
			if (json != null && !json.equals("")) {
				Gson gson = new Gson();
				tutor = gson.fromJson(json,
						new TypeToken<Tutors>() {
						}.getType());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return tutor;
	}
	//保存预约信息
	public String saveAppoint(String homeuserid, String tutorid, String itemid,
			String yuyueDate, String appointTime, String telephone,String email,String remarks) {
		// Every argument is sent as a string under the parameter names the service expects. The
		// raw reply is returned without parsing, and null means the call was interrupted or
		// failed.
		String SOAPAction = namespace + "/saveAppoint";
		SoapObject request = new SoapObject(namespace, "saveAppoint");
		request.addProperty("userid", homeuserid);
		request.addProperty("tutorid", tutorid);
		request.addProperty("itemid", itemid);
		request.addProperty("yuyueDate", yuyueDate);
		request.addProperty("appointtime", appointTime);
		request.addProperty("telephone", telephone);
		request.addProperty("email", email);
		request.addProperty("apporemarks", remarks);
		String result;
		try {
			result = callSoap(request, SOAPAction, serviceUrl);
			return result;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
