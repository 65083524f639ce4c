/*
 * Fetches campus recruitment lists, details, keyword search results and location data from a SOAP
 * web service, and turns the JSON strings it returns into model objects with Gson. Each fetch
 * method builds a SoapObject, then callSoap sends it on a worker thread and waits for it, handing
 * the reply back through the shared response field. Non-empty list and detail replies are also
 * written to a disk cache, and the list fetch saves its page number in shared preferences. Results
 * are kept in instance fields as well as returned, so calls made concurrently on one instance
 * share those fields.
 */
package com.renvevio.recruitment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.renvevio.model.Navi;
import com.renvevio.model.ReDetail;
import com.renvevio.model.RecruitmentList;
import com.renvevio.tools.AesCipher;
import com.renvevio.tools.CacheUtils;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.Sha1Utils;
import com.renvevio.tools.SharedPrefsManager;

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

public class RecruitmentService {
    Properties config;
    private String serverRoot;
    private String serviceUrl = null;
    private String namespace = "http://service.recruitment.example";
    private DiskLruCache cacheHandle = null;
    /**
     * Holds the latest list from either fetchRecruitmentPage or searchRecruitments and is the same
     * object returned to the caller.
     */
    public List<RecruitmentList> recruitmentList = new ArrayList<>();
    /**
     * Written by the worker thread inside callSoap and read by the caller after join.
     */
    private String response;
    private ReDetail detail;
    private Navi navi;
    private Context context;
    /**
     * The root comes from the "severRoot" config property, spelled as written; a missing or empty
     * value falls back to a built-in root, and every method posts to the single endpoint built
     * from it.
     */
    public RecruitmentService(Context context) {
        config = ConnectionUtils.getConfig(context);
        serverRoot = config.getProperty("severRoot");
        if (serverRoot == null || serverRoot.equals(""))
            serverRoot = "http://app-server.example/AppServer/";
        serviceUrl = serverRoot + "recruitmentService.ws";
        this.context=context;
    }

    /**
     * Blocks until the call finishes. It returns null when the reply is empty or the cache cannot
     * be opened, and otherwise returns the parsed list, which may be empty. A non-empty list
     * overwrites the single "recruit" cache entry, so only the latest page's raw JSON is kept, and
     * its page number is saved under "recruitpage".
     */
    public List<RecruitmentList> fetchRecruitmentPage(int page, int length, String city, String school) throws InterruptedException {

        String method = "getENCReList";

        String soapAction = namespace + "/" + method;
        // City and school are sent encrypted with AesCipher. key is a SHA-1 of the page number
        // joined to a fixed suffix, so page 2 and page 3 carry different keys.
        city = AesCipher.encrypt(city);
        school = AesCipher.encrypt(school);
        String key = Sha1Utils.sha1(page + "ypb");

        SoapObject request = new SoapObject(namespace, method);
        request.addProperty("page", page);
        request.addProperty("length", length);
        request.addProperty("city", city);
        request.addProperty("school", school);
        request.addProperty("key", key);
        //获取返回的数据
        String json = callSoap(request, soapAction, serviceUrl);
        Gson gson = new Gson();
        if (json != null && !json.equals("")) {
            //将GSON的数据转为Bean对象
            recruitmentList = gson.fromJson(json,
                    new TypeToken<List<RecruitmentList>>() {
                    }.getType());
            if (recruitmentList != null && recruitmentList.size() != 0){

                try {
                    cacheHandle = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context,"recruit"),context);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                CacheUtils.writeDiskCacheValue(cacheHandle,"recruit",json);
                SharedPrefsManager.getInstance().saveInt(context,"recruitpage",page);
            }

        } else {
            recruitmentList = null;
        }
        return recruitmentList;//将获得的List<RecruitmentList>返回
    }

    /**
     * Each detail is cached under a key built from its id, for example id 42 goes to "recruit42",
     * in the same cache directory as the list. Null, empty or "[]" replies skip the cache. A reply
     * Gson cannot parse gives null, and so does a failure to open the cache.
     */
    public ReDetail fetchRecruitmentDetail(int id, int uid) throws InterruptedException {

        /**
         * 校招招聘-详细内容
         */
        String method = "getENCReDetailByUser";

        String soapAction = namespace + "/" + method;
        String key = Sha1Utils.sha1(id + "ypb");

        SoapObject request = new SoapObject(namespace, method);//指定命名空间和方法名称
        request.addProperty("id", id);
        request.addProperty("uid", uid);
        request.addProperty("key", key);
        //获取返回的数据
        String json = callSoap(request, soapAction, serviceUrl);
        if (json != null && !json.equals("")&&!json.equals("[]")) {

            try {
                cacheHandle = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context,"recruit"),context);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            CacheUtils.writeDiskCacheValue(cacheHandle,"recruit"+id, json);
        }

        Gson gson = new Gson();
        try {
            detail = gson.fromJson(json, ReDetail.class);
        } catch (Exception e) {
            detail = null;
        }
        return detail;
    }


    /**
     * 高校校招所在地的经纬度等信息
     *
     * @throws InterruptedException
     */
    public Navi fetchLocation(String school, String location) throws InterruptedException {
        // Unlike the other calls, school and location go out unencrypted, and key is the encrypted
        // form of a fixed string, so it is the same on every call. Nothing is cached, and a parse
        // failure gives null.
        String method = "getENCReLocation";

        String soapAction = namespace + "/" + method;

        SoapObject request = new SoapObject(namespace, method);
        request.addProperty("school", school);
        request.addProperty("location", location);
        String key = AesCipher.encrypt("ypb");
        request.addProperty("key", key);
        //获取返回的数据
        String json = callSoap(request, soapAction, serviceUrl);

        Gson gson = new Gson();

        try {
            navi = gson.fromJson(json, Navi.class);
        } catch (Exception e) {
            navi = null;
        }
        return navi;
    }


    /**
     * 关键字搜索
     *
     * @throws InterruptedException
     */
    public List<RecruitmentList> searchRecruitments(int page, int length, String keyword) throws InterruptedException {
        // Uses the same paging and key scheme as the list fetch but sends an encrypted keyword
        // instead. The result is never cached and the page is not saved; a null or empty reply
        // returns null.
        String method = "searchENCReByKeywords";

        String soapAction = namespace + "/" + method;

        keyword = AesCipher.encrypt(keyword);
        String key = Sha1Utils.sha1(page + "ypb");

        SoapObject request = new SoapObject(namespace, method);//指定命名空间和方法名称
        request.addProperty("page", page);
        request.addProperty("length", length);
        request.addProperty("keyword", keyword);
        request.addProperty("key", key);
        //获取返回的数据
        String json = callSoap(request, soapAction, serviceUrl);
        Gson gson = new Gson();
        if (json != null && !json.equals("")) {
            //将GSON的数据转为Bean对象
            recruitmentList = gson.fromJson(json,
                    new TypeToken<List<RecruitmentList>>() {
                    }.getType());
        } else {
            recruitmentList = null;
        }
        return recruitmentList;//将获得的List<RecruitmentList>返回
    }

    /**
     * SOAP调用公用方法
     *
     * @throws InterruptedException
     */
    public String callSoap(final SoapObject request, final String soapAction, final String url)
            throws InterruptedException {
        // The work runs on a new thread, but the caller waits on join, so callSoap still blocks
        // its caller for the whole round trip; the InterruptedException comes from that join.
        Thread thread = new Thread() {
            @Override
            public void run() {
                SoapSerializationEnvelope envelope = null;
                try {
                    //用SOAP封装需要调用的对象和方法名称等参数
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    //设置请求参数
                    envelope.bodyOut = request;
                    //构建SoapSerializationEnvelope对象并且加入相关数据 若Web Service 是.Net开发的要加上 envelope.dotNet = true;
                    envelope.dotNet = false;
                    envelope.setOutputSoapObject(request);
                    //HttpTransportSE对象用来发送SoapSerializationEnvelope对象到相应的URL
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    // Sent with the call so that the server closes the connection after each
                    // request.
                    headerList.add(new HeaderProperty("Connection", "close"));

                    //调用服务
                    //正常调用HttpTransportSE的call方法
                    try {
                        // An EOFException triggers exactly one repeat of the call; a second
                        // EOFException reaches the IOException handler, which leaves response
                        // null.
                        httpTransportSE.call(soapAction, envelope, headerList);
                    } catch (EOFException e) {
                        //产生eofexcepts,再次调用相同的方法即调用
                        httpTransportSE.call(soapAction, envelope, headerList);
                    }


                    //获取传回的数据
                    String obj = "";
                    try {
                        // If reading the reply throws, obj stays empty, so callers get an empty
                        // string rather than null; String.valueOf turns a null reply into the text
                        // "null".
                        obj = String.valueOf(envelope.getResponse());
                    } catch (Exception e) {
                    }
                    response = obj;
                } catch (SoapFault e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        };
        // Reset before the thread starts so a failed call cannot return a previous call's reply;
        // join also makes the thread's write to response visible once it returns.
        response = null;
        thread.start();
        thread.join();
        return response;
    }

}
