/*
 * Wraps a SOAP problem-bank web service in blocking Java calls. Each public method builds a
 * SoapObject named after a remote operation and adds its arguments, some AES-encrypted and some
 * with a SHA-1 key over an id, page or device id plus a fixed suffix. It then hands the object to
 * executeRequest, which runs the call on a worker thread and waits for it. The reply text is
 * parsed with Gson into model objects, and a null or empty reply becomes null. Many methods store
 * their result in shared list fields, and every reply passes through the response field, so
 * concurrent calls on one instance would share that state.
 */
package com.renvevio.problembank;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevio.model.PBCoList;
import com.renvevio.model.PBPsychtestList;
import com.renvevio.model.ProblemAnswer;
import com.renvevio.model.ProblemBankList;
import com.renvevio.model.ProblemBanktestModel;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.ProblemDetailModel;
import com.renvevio.model.ProblemDiscussWithUser;
import com.renvevio.model.Problemcolumns;
import com.renvevio.model.PsychtestAanalyse;
import com.renvevio.model.PsychtestExercise;
import com.renvevio.model.SpecialPrboBank;
import com.renvevio.model.WellChosenModel;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.AesCipher;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.Sha1Utils;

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

public class ProblemBankClient
{
    /**
     * Namespace of every SoapObject, and prefix of every SOAP action: each methodName is this
     * value, a slash and the operation name.
     */
    private String namespace = "http://service.problembank.example";
    /**
     * Result holders for the list calls. Each call reassigns its field to a fresh Gson list, or to
     * null, and returns that same reference, so a list returned earlier is not altered by a later
     * call. This one is shared by both company queries.
     */
    List<PBCoList> similarCompanies = new ArrayList<PBCoList>();
    /**
     * Shared by the position, answered, unanswered and keyword-search problem-bank queries; the
     * latest of them wins.
     */
    List<ProblemBankList> problemBanks = new ArrayList<ProblemBankList>();
    /**
     * Shared by the detail, per-user detail, well-chosen search and exercise queries.
     */
    List<ProblemDetail> problemDetails = new ArrayList<ProblemDetail>();
    List<ProblemDiscussWithUser> discussions = new ArrayList<ProblemDiscussWithUser>();
    List<SpecialPrboBank> recommendedBanks = new ArrayList<SpecialPrboBank>();
    /**
     * Read from the config in the constructor; serviceUrl is derived from it once and never
     * recomputed.
     */
    private String serverRoot;
    private String serviceUrl;
    Properties config;
    /**
     * Hand-off slot between the worker thread in executeRequest and the caller. The worker writes
     * it and the caller reads it after join, and Thread.join makes that write visible to the
     * caller.
     */
    private String response;

    /**
     * Holds the first element of the last getProblemAnswer reply, or null.
     */
    ProblemAnswer answer;

    /**
     * Used only to obtain the client id that keys the well-chosen V3 calls.
     */
    private Context context;

    /**
     * Reads the connection settings once, so the endpoint is fixed for the life of the instance.
     */
    public ProblemBankClient(Context context)
    {
        this.config = ConnectionUtils.getConfig(context);
        // The property key is spelled "severRoot". If it is absent, getProperty returns null and
        // the concatenation below yields a URL that begins with the text "null".
        this.serverRoot = this.config.getProperty("severRoot");
        // Plain concatenation with no separator, so the configured root must already end with the
        // path separator; a root ending in "/ws/" gives ".../ws/problemBankService.ws".
        this.serviceUrl = (this.serverRoot + "problemBankService.ws");
        this.context = context;
    }
    /** 根据岗位类型获取数据
     * @param page
     * @param pagesize
     * @param positionType
     * @param productType
     * @param problemType
     * @return
     * @throws InterruptedException
     */
    public List<ProblemBankList> getProblemBankListByPosition(int page,
                                                              int pagesize, String positionType, String productType, String problemType) throws InterruptedException
    {
        // Passed to executeRequest as the SOAP action; the operation name in the SoapObject below
        // must match its last segment.
        String methodName = namespace + "/getENCPBListByPositionType";

        // The three filter strings go out encrypted with AesCipher, while page and pagesize go in
        // plain.
        String _positionType = AesCipher.encrypt(positionType);
        String _productType = AesCipher.encrypt(productType);
        String _problemType = AesCipher.encrypt(problemType);

        // The key is the SHA-1 of the page number followed by a fixed suffix, so page 2 hashes
        // "2ypb". It is tied to the page value sent below, and the two must change together.
        String keySource = page + "ypb";
        String key = Sha1Utils.sha1(keySource);

        SoapObject object = new SoapObject(this.namespace,
                "getENCPBListByPositionType");
        // page and pagesize are autoboxed here, while other methods use Integer.valueOf; both add
        // Integer values.
        object.addProperty("page", page);
        object.addProperty("length", pagesize);
        object.addProperty("positionType", _positionType);
        // The product type is sent under the property name "industry".
        object.addProperty("industry", _productType);
        object.addProperty("problemType", _problemType);
        object.addProperty("key", key);

        // A null reply means the transport call failed, and "" means the reply could not be read.
        // Both lead to a null result below.
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemBanks = null;
        } else
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List element type, which a plain
            // class literal would lose to erasure; without it Gson could not build ProblemBankList
            // elements.
            Type type = new TypeToken<List<ProblemBankList>>()
            {
            }.getType();
            this.problemBanks = gson.fromJson(str, type);
        }
        return this.problemBanks;
    }

    /** 根据岗位类型获取数据
     * @param page
     * @param pagesize
     * @param positionType
     * @param productType
     * @param problemType
     * @return
     * @throws InterruptedException
     */
    public List<ProblemBankList> getAnsweredProblemBanksByPosition(int page,
                                                                   int pagesize, String positionType, String productType, String problemType) throws InterruptedException
    {
        // Same request shape, key and parsing as getProblemBankListByPosition, aimed at a
        // different operation.
        String methodName = namespace + "/getAnENCPBListByPositionType";

        String _positionType = AesCipher.encrypt(positionType);
        String _productType = AesCipher.encrypt(productType);
        String _problemType = AesCipher.encrypt(problemType);

        // The key again hashes only the page, so page 1 hashes "1ypb" no matter which filters are
        // used.
        String keySource = page + "ypb";
        String key = Sha1Utils.sha1(keySource);

        SoapObject object = new SoapObject(this.namespace,
                "getAnENCPBListByPositionType");
        object.addProperty("page", page);
        object.addProperty("length", pagesize);
        object.addProperty("positionType", _positionType);
        object.addProperty("industry", _productType);
        object.addProperty("problemType", _problemType);
        object.addProperty("key", key);

        // Success writes the shared problemBanks field, replacing whatever an earlier position or
        // search call left there.
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemBanks = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemBankList>>()
            {
            }.getType();
            this.problemBanks = gson.fromJson(str, type);
        }
        return this.problemBanks;
    }

    /**
     * 根据行业获取公司列表<br>
     * @param page     第几页
     * @param pagesize 一页多少个
     * @param product  产品类型
     * @return
     * @throws InterruptedException
     */
    public List<PBCoList> getSimilarCompaniesByIndustry(int page, int pagesize,
                                                        String product) throws InterruptedException
    {
        // Unlike the position-type methods, the industry string here is sent unencrypted and no
        // key is added.
        String methodName = namespace + "/getSimilarCompanyListJson1";
        SoapObject object = new SoapObject(this.namespace,
                "getSimilarCompanyListJson1");
        // Page and length are boxed explicitly; the property names page and length are the same
        // across all paged operations.
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("industry", product);
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.similarCompanies = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<PBCoList>>()
            {
            }.getType();
            // Overwrites similarCompanies, which getSimilarCompaniesByCompanyId also uses.
            this.similarCompanies = gson.fromJson(str, type);
        }
        return this.similarCompanies;
    }

    /**
     * 获取同公司列表<br> 根据company_id获取<br>
     * @param page
     * @param pagesize
     * @param ucoid
     * @return
     * @throws InterruptedException
     */
    public List<PBCoList> getSimilarCompaniesByCompanyId(int page,
                                                         int pagesize, int ucoid) throws InterruptedException
    {
        // Companion to the industry query, filtering by the company id sent as "ucoid" instead.
        String methodName = namespace + "/getSimilarCompanyListJson";
        SoapObject object = new SoapObject(this.namespace,
                "getSimilarCompanyListJson");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("ucoid", Integer.valueOf(ucoid));
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.similarCompanies = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<PBCoList>>()
            {
            }.getType();
            this.similarCompanies = gson.fromJson(str, type);
        }
        return this.similarCompanies;
    }

    /**
     * 题库详细<br> 根据pbId获取题目列表<br>
     * @param page
     * @param pagesize
     * @param pbId
     * @return
     * @throws InterruptedException
     */
    public List<ProblemDetail> getProblemDetails(int page, int pagesize,
                                                 int pbId) throws InterruptedException
    {
        String methodName = namespace + "/getENCPBDetail";
        // The key is derived from the bank id rather than the page, so pbId 15 hashes "15ypb".
        String keySource = pbId + "ypb";
        String key = Sha1Utils.sha1(keySource);
        SoapObject object = new SoapObject(this.namespace, "getENCPBDetail");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("pbId", Integer.valueOf(pbId));
        object.addProperty("key", key);
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemDetails = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemDetail>>()
            {
            }.getType();
            // The parsed page of problems replaces the shared problemDetails list.
            this.problemDetails = gson.fromJson(str, type);
        }
        return this.problemDetails;
    }

    /**
     * 题库详细<br> 带用户答案版<br> 根据pbId获取题目列表<br>
     * @param page
     * @param pagesize
     * @param pbId
     * @return
     * @throws InterruptedException
     */
    public List<ProblemDetail> getProblemDetailsByUser(int page, int pagesize,
                                                       int pbId, int userid) throws InterruptedException
    {
        String methodName = namespace + "/getENCPbDetailByUser";
        // The key depends only on pbId; the user id is sent beside it and is not hashed.
        String keySource = pbId + "ypb";
        String key = Sha1Utils.sha1(keySource);
        SoapObject object = new SoapObject(this.namespace,
                "getENCPbDetailByUser");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("pbId", Integer.valueOf(pbId));
        // The user id goes under "uid", which lets the reply include that user's answers.
        object.addProperty("uid", Integer.valueOf(userid));
        object.addProperty("key", key);
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemDetails = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemDetail>>()
            {
            }.getType();
            this.problemDetails = gson.fromJson(str, type);
        }
        return this.problemDetails;
    }

    /**
     * 题目讨论获取方法 根据pdid获取讨论<br>
     * @param page
     * @param pagesize
     * @param pdid
     * @return
     * @throws InterruptedException
     */
    public List<ProblemDiscussWithUser> getProblemDiscussions(int page,
                                                              int pagesize, int pdid) throws InterruptedException
    {
        String methodName = namespace + "/getENCProblemDiscuss";
        // The key is computed from the problem id, so pdid 8 hashes "8ypb".
        String keySource = pdid + "ypb";
        String key = Sha1Utils.sha1(keySource);
        SoapObject object = new SoapObject(this.namespace,
                "getENCProblemDiscuss");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("pdid", Integer.valueOf(pdid));
        object.addProperty("key", key);
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.discussions = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemDiscussWithUser>>()
            {
            }.getType();
            // The replaced discussions list is the only one this class keeps for discussions.
            this.discussions = gson.fromJson(str, type);
        }
        return this.discussions;
    }

    /**
     * 获取参考答案<br>
     * @param page
     * @param pagesize
     * @param pbId
     * @return
     * @throws InterruptedException
     */
    public ProblemAnswer getProblemAnswer(int page, int pagesize, int pbId)
            throws InterruptedException
    {
        String methodName = namespace + "/getENCProblemAnswer";
        // Same key rule as the detail calls: the SHA-1 of pbId and the fixed suffix.
        String keySource = pbId + "ypb";
        String key = Sha1Utils.sha1(keySource);
        SoapObject object = new SoapObject(this.namespace, "getENCProblemAnswer");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("pbId", Integer.valueOf(pbId));
        object.addProperty("key", key);
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.answer = null;
        } else
        {
            Gson gson = new Gson();
            List problemAnswers = new ArrayList();
            List<ProblemAnswer> aList = gson
                    .fromJson(str, new TypeToken<List<ProblemAnswer>>()
                    {
                    }.getType());
            // Only the first parsed answer is kept, and an empty array gives null, just as an
            // empty reply does.
            if (aList.size() > 0)
                this.answer = aList.get(0);
            else
                this.answer = null;
        }
        return this.answer;
    }

    /**
     * 题目讨论部分用来提交讨论<br>
     * @param pdid
     * @param uid
     * @param paparentId
     * @param painfo
     * @return
     * @throws InterruptedException
     */
    public int addProblemDiscuss(int pdid, int uid, int paparentId, String painfo)
            throws InterruptedException
    {
        // A write operation with no key; all four arguments go in plain.
        String methodName = namespace + "/addProblemDiscuss";
        SoapObject object = new SoapObject(this.namespace, "addProblemDiscuss");
        object.addProperty("pdid", Integer.valueOf(pdid));
        object.addProperty("uid", Integer.valueOf(uid));
        object.addProperty("paparentId", Integer.valueOf(paparentId));
        // The discussion text is sent as given, without the AesCipher step the position filters
        // get.
        object.addProperty("painfo", painfo);
        String str = executeRequest(object, methodName, this.serviceUrl);
        // 0 is the failure value. Integer.valueOf throws NumberFormatException for a null reply or
        // non-numeric text, and the catch below swallows it. A reply of "57" returns 57, while ""
        // or null returns 0.
        int id = 0;
        try
        {
            id = Integer.valueOf(str).intValue();
        } catch (Exception ex)
        {
        }
        return id;
    }

    /**
     * 获取题库推荐
     * @return
     * @throws InterruptedException
     */
    public List<SpecialPrboBank> getRecommendedBanks()
            throws InterruptedException
    {
        // Takes no arguments; the operation is called with an empty body.
        String methodName = namespace + "/getPbRecomend";
        SoapObject object = new SoapObject(this.namespace, "getPbRecomend");
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.recommendedBanks = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<SpecialPrboBank>>()
            {
            }.getType();
            // Replaces recommendedBanks with the parsed list.
            this.recommendedBanks = gson.fromJson(str, type);
        }
        return this.recommendedBanks;
    }

    /**
     * Performs one SOAP 1.1 call on a new thread and blocks the caller until it ends. It returns
     * the reply text, returns "" when the reply could not be read, and returns null when the call
     * itself failed. An interrupt during the wait surfaces as InterruptedException, which every
     * public method either declares or catches.
     */
    public String executeRequest(final SoapObject request,
                                 final String methodName, final String url) throws InterruptedException
    {

        // the SOAP call runs on a worker thread; the caller blocks until it finishes
        Thread th = new Thread()
        {
            public void run()
            {
                try
                {
                    // SOAP 1.1 envelope with dotNet off, carrying the caller's SoapObject as the
                    // body.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.bodyOut = request;
                    envelope.dotNet = false;
                    envelope.setOutputSoapObject(request);
                    // A fresh transport is built per call from the url argument, so no connection
                    // state carries over between calls.
                    HttpTransportSE httpSE = new HttpTransportSE(url);
                    List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                    // The Connection: close header makes the server drop the connection after each
                    // reply, so no connection is reused across calls.
                    HeaderProperty hp = new HeaderProperty("Connection", "close");
                    headerPropertyList.add(hp);
                    try
                    {
                        // methodName is sent as the SOAP action; the retry below reuses the same
                        // envelope and headers.
                        httpSE.call(methodName, envelope, headerPropertyList);
                    } catch (EOFException eofException)
                    {
                        // retry once when the connection ended early
                        httpSE.call(methodName, envelope, headerPropertyList);
                    }
                    // st starts empty, so if reading the reply throws, callers receive "" and
                    // treat it as no data.
                    String st = "";
                    try
                    {
                        Object sst = envelope.getResponse();
                        // String.valueOf turns the response object into its text. A null response
                        // becomes the text "null", which is not empty and so reaches the parsing
                        // step.
                        st = String.valueOf(sst);
                    } catch (Exception ex)
                    {
                    }
                    // Reached only when both the call and its optional retry return normally. A
                    // SoapFault, IOException or XmlPullParserException, including a second EOF,
                    // skips this line and leaves the null set before start.
                    ProblemBankClient.this.response = st;
                } catch (SoapFault e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (XmlPullParserException e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Cleared before the worker starts, so a failed call returns null rather than a stale
        // reply from an earlier call.
        this.response = null;
        th.start();
        // join makes the whole round trip synchronous for the caller, and an interrupt while
        // waiting throws out of this method.
        th.join();

        return this.response;
    }

    /**
     * The key hashes only the page number, and the keywords are sent in plain text under
     * "keyword".
     */
    public List<ProblemBankList> searchProblemBanks(int page, int pagesize,
                                                    String keywords) throws InterruptedException
    {
        String methodName = namespace + "/searchENCPBByKeywords";

        String keySource = page + "ypb";
        String key = Sha1Utils.sha1(keySource);

        SoapObject soapObject = new SoapObject(this.namespace,
                "searchENCPBByKeywords");
        soapObject.addProperty("page", Integer.valueOf(page));
        soapObject.addProperty("length", Integer.valueOf(pagesize));
        soapObject.addProperty("keyword", keywords);
        soapObject.addProperty("key", key);
        String str = executeRequest(soapObject, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemBanks = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemBankList>>()
            {
            }.getType();
            // Shares problemBanks with the position queries, so a search result replaces a
            // position result there.
            this.problemBanks = gson.fromJson(str, type);
        }
        return this.problemBanks;
    }

    /**
     * No hash is computed here; the property named "key" carries the search keywords themselves.
     */
    public List<ProblemDetail> searchWellChosenProblems(int page, int pagesize,
                                                        String keywords) throws InterruptedException
    {
        String methodName = namespace + "/searchWellChosen";

        SoapObject soapObject = new SoapObject(this.namespace,
                "searchWellChosen");
        soapObject.addProperty("page", Integer.valueOf(page));
        soapObject.addProperty("length", Integer.valueOf(pagesize));
        soapObject.addProperty("key", keywords);
        String str = executeRequest(soapObject, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemDetails = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemDetail>>()
            {
            }.getType();
            // Results land in the shared problemDetails list.
            this.problemDetails = gson.fromJson(str, type);
        }
        return this.problemDetails;
    }


    /**
     * Works on a local list instead of a shared field. The initial empty ArrayList is always
     * replaced, by the parsed list or by null for an empty reply.
     */
    public List<PBPsychtestList> getPsychtestList(int page, int length,
                                                  int ordertype) throws InterruptedException
    {
        String methodName = namespace + "/getPsychtestdbList";
        SoapObject object = new SoapObject(this.namespace,
                "getPsychtestdbList");
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(length));
        // ordertype is autoboxed; its allowed values are set by the remote operation.
        object.addProperty("ordertype", ordertype);
        String str = executeRequest(object, methodName, this.serviceUrl);
        List<PBPsychtestList> list = new ArrayList<PBPsychtestList>();
        if ((str != null) && (!str.equals("")))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<PBPsychtestList>>()
            {
            }.getType();
            list = gson.fromJson(str, type);
        } else
        {
            list = null;
        }
        return list;
    }

    /**
     * Fetches the exercises of one test by ptid. An empty reply gives null, not an empty list.
     */
    public List<PsychtestExercise> getPsychtestExercises(int ptid)
            throws InterruptedException
    {
        String methodName = namespace + "/getPsychtestExercises";
        SoapObject object = new SoapObject(this.namespace,
                "getPsychtestExercises");
        object.addProperty("ptid", Integer.valueOf(ptid));
        String str = executeRequest(object, methodName, this.serviceUrl);
        List<PsychtestExercise> list = new ArrayList<PsychtestExercise>();
        if ((str != null) && (!str.equals("")))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<PsychtestExercise>>()
            {
            }.getType();
            list = gson.fromJson(str, type);
        } else
        {
            list = null;
        }
        return list;
    }

    /**
     * The choices string is sent as "userchoices" together with the test type and id. The reply is
     * parsed as a single object, not a list.
     */
    public PsychtestAanalyse getPsychtestAnalyse(String choices,
                                                 String ptType, int ptid) throws InterruptedException
    {
        String methodName = namespace + "/getPsychtestAnalyse";
        SoapObject object = new SoapObject(this.namespace,
                "getPsychtestAnalyse");
        System.out.println(choices);
        object.addProperty("userchoices", choices);
        object.addProperty("ptType", ptType);
        object.addProperty("ptid", Integer.valueOf(ptid));
        String str = executeRequest(object, methodName, this.serviceUrl);
        PsychtestAanalyse pa = null;
        if ((str != null) && (!str.equals("")))
        {
            Gson gson = new Gson();
            // A TypeToken for a non-generic class gives the same Type as the class literal.
            Type type = new TypeToken<PsychtestAanalyse>()
            {
            }.getType();
            pa = gson.fromJson(str, type);
        } else
        {
            pa = null;
        }
        return pa;
    }

    /**
     * Sends pbid and userid with no key. The result replaces the shared problemDetails list.
     */
    public List<ProblemDetail> getProblemBankExercise(int pbid, int userid) throws InterruptedException
    {
        String methodName = namespace + "/getAnProblemBankExercise";
        SoapObject object = new SoapObject(this.namespace, "getAnProblemBankExercise");
        object.addProperty("pbid", Integer.valueOf(pbid));
        object.addProperty("userid", Integer.valueOf(userid));
        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemDetails = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemDetail>>()
            {
            }.getType();
            this.problemDetails = gson.fromJson(str, type);
        }
        return this.problemDetails;
    }

    /**
     * Takes no arguments. Returns null for an empty reply, otherwise a fresh local list.
     */
    public List<Problemcolumns> getProblemBankColumns()
            throws InterruptedException
    {
        String methodName = namespace + "/getProblemBankColumns";
        SoapObject object = new SoapObject(this.namespace, "getProblemBankColumns");
        String str = executeRequest(object, methodName, this.serviceUrl);
        List<Problemcolumns> list = new ArrayList<Problemcolumns>();
        if ((str != null) && (!str.equals("")))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Problemcolumns>>()
            {
            }.getType();
            list = gson.fromJson(str, type);
        } else
        {
            list = null;
        }
        return list;
    }

    /** 未作题库列表根据岗位类型获取数据
     * @param page
     * @param pagesize
     * @param positionType
     * @param productType
     * @param problemType
     * @return
     * @throws InterruptedException
     */
    public List<ProblemBankList> getUnansweredProblemBanksByPosition(int page,
                                                                     int pagesize, String positionType, String productType, String problemType) throws InterruptedException
    {
        // Third variant of the position query, with the same encryption, page key and shared
        // problemBanks field.
        String methodName = namespace + "/getNoAnENCPBListByPositionType";

        String _positionType = AesCipher.encrypt(positionType);
        String _productType = AesCipher.encrypt(productType);
        String _problemType = AesCipher.encrypt(problemType);

        String keySource = page + "ypb";
        // As in the other two variants, only the page feeds the key, so page 3 hashes "3ypb".
        String key = Sha1Utils.sha1(keySource);

        SoapObject object = new SoapObject(this.namespace,
                "getNoAnENCPBListByPositionType");
        object.addProperty("page", page);
        object.addProperty("length", pagesize);
        object.addProperty("positionType", _positionType);
        object.addProperty("industry", _productType);
        object.addProperty("problemType", _problemType);
        object.addProperty("key", key);

        String str = executeRequest(object, methodName, this.serviceUrl);
        if ((str == null) || (str.equals("")))
        {
            this.problemBanks = null;
        } else
        {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProblemBankList>>()
            {
            }.getType();
            this.problemBanks = gson.fromJson(str, type);
        }
        return this.problemBanks;
    }

    /**
     * @param pagesize
     * @param page
     * @param problemType  题型
     * @param subClass     职能
     * @param modelType    场景
     * @param orderby      排序类型
     * @param userId       用户ID
     * @return
     */
    public List<WellChosenModel> getWellChosenList(int page, int pagesize, String problemType, String subClass,
                                                   String modelType, int orderby, int userId)
    {
        // The V3 well-chosen calls key the request by device rather than by page or id.
        String methodName = namespace + "/getWellChosenListV3";
        String device = AppContext.getClientId(this.context);
        // The key is the SHA-1 of the client id followed by the fixed suffix. The raw client id is
        // also sent as "deviceid", so both values travel together.
        String key = Sha1Utils.sha1(device + "ypb");
        SoapObject object = new SoapObject(this.namespace,
                "getWellChosenListV3");
        List<WellChosenModel> list = null;

        object.addProperty("page", page);
        object.addProperty("length", pagesize);
        object.addProperty("problemType", problemType);
        object.addProperty("subclass", subClass);
        object.addProperty("workType", modelType);
        // This property is spelled "OrderType", unlike "ordertype" in the detail calls. Names must
        // match the remote operation exactly.
        object.addProperty("OrderType", orderby);
        object.addProperty("userid", userId);
        object.addProperty("deviceid", device);
        object.addProperty("key", key);
        // InterruptedException is caught here, so the method declares no exception. An interrupted
        // wait and an empty reply both return null.
        try
        {
            String str = executeRequest(object, methodName, this.serviceUrl);
            if ((str != null) && (!"".equals(str)))
            {
                Gson gson = new Gson();
                Type type = new TypeToken<List<WellChosenModel>>()
                {
                }.getType();
                list = gson.fromJson(str, type);
            }
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * @param pagesize
     * @param page
     * @param pdid
     * @param userId
     * @param orderby  排序类型
     * @return
     * @throws InterruptedException
     */
    public ProblemDetailModel getWellChosenDetail(int page, int pagesize, int pdid, int userId, int orderby) throws InterruptedException
    {
        String methodName = namespace + "/getWellChosenDetailV3";
        // Same device-derived key as getWellChosenList. The page and order settings then select a
        // page within the problem's detail.
        String device = AppContext.getClientId(this.context);
        String key = Sha1Utils.sha1(device + "ypb");
        SoapObject object = new SoapObject(this.namespace,
                "getWellChosenDetailV3");

        object.addProperty("pdid", Integer.valueOf(pdid));
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("userid", Integer.valueOf(userId));
        object.addProperty("ordertype", Integer.valueOf(orderby));
        object.addProperty("deviceid", device);
        object.addProperty("key", key);

        String str = executeRequest(object, methodName, this.serviceUrl);
        // The default model is always replaced, by the parsed model or by null for an empty reply.
        ProblemDetailModel detailModel = new ProblemDetailModel();
        if ((str != null) && (!"".equals(str)))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ProblemDetailModel>()
            {
            }.getType();
            detailModel = gson.fromJson(str, type);
        } else
        {
            detailModel = null;
        }
        return detailModel;
    }

    /**
     * @param pagesize
     * @param page
     * @param pdid
     * @param userId
     * @param orderby  排序类型
     * @return
     */
    public ProblemDetailModel getProblemDetailInfo(int page, int pagesize, int pdid, int userId, int orderby) throws InterruptedException
    {
        // Same request as getWellChosenDetail minus deviceid and key, against a different
        // operation.
        String methodName = namespace + "/getProblemDetailInfo";
        SoapObject object = new SoapObject(this.namespace,
                "getProblemDetailInfo");

        object.addProperty("pdid", Integer.valueOf(pdid));
        object.addProperty("page", Integer.valueOf(page));
        object.addProperty("length", Integer.valueOf(pagesize));
        object.addProperty("userid", Integer.valueOf(userId));
        object.addProperty("ordertype", Integer.valueOf(orderby));

        String str = executeRequest(object, methodName, this.serviceUrl);
        ProblemDetailModel detailModel = new ProblemDetailModel();
        if ((str != null) && (!"".equals(str)))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ProblemDetailModel>()
            {
            }.getType();
            detailModel = gson.fromJson(str, type);
        } else
        {
            detailModel = null;
        }
        return detailModel;
    }

    /**
     * 添加赞<br>
     * @param pdiscussid 讨论ID
     * @return
     */
    public String addProblemDiscussLike(int pdiscussid)
    {
        // The result is the raw reply. It is null when the call failed, "" when the reply was
        // unreadable, and "" when interrupted, because the initial value is kept.
        String str = "";
        String methodName = this.namespace + "/addProblemDiscussLike";
        SoapObject soapObject = new SoapObject(this.namespace,
                "addProblemDiscussLike");
        soapObject.addProperty("pdiscussid", Integer.valueOf(pdiscussid));
        try
        {
            str = executeRequest(soapObject, methodName, this.serviceUrl);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @param uid
     * @param pdiscussid
     * @return
     */
    public String addProblemDiscussLikeV2(int uid, int pdiscussid)
    {
        String str = "";
        // The key hashes the user id with the fixed suffix and is sent under the property name
        // "md5".
        String keySource = uid + "ypb";
        String key = Sha1Utils.sha1(keySource);
        String methodName = this.namespace + "/addProblemDiscussLikeV2";
        SoapObject soapObject = new SoapObject(this.namespace,
                "addProblemDiscussLikeV2");
        soapObject.addProperty("uid", Integer.valueOf(uid));
        soapObject.addProperty("pdiscussid", Integer.valueOf(pdiscussid));
        soapObject.addProperty("md5", key);
        try
        {
            str = executeRequest(soapObject, methodName, this.serviceUrl);
            // Logs the raw reply at error level under the tag "ret".
            Log.e("ret", String.valueOf(str));
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 取消赞<br>
     * @param pdiscussid 讨论ID
     * @return
     */
    public String deleteProblemDiscussLike(int pdiscussid)
    {
        // Counterpart of addProblemDiscussLike, with the same return rules: null on call failure,
        // "" on interrupt.
        String str = "";
        String methodName = this.namespace + "/deleteProblemDiscussLike";
        SoapObject soapObject = new SoapObject(this.namespace,
                "deleteProblemDiscussLike");
        soapObject.addProperty("pdiscussid", Integer.valueOf(pdiscussid));
        try
        {
            str = executeRequest(soapObject, methodName, this.serviceUrl);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @param pdiscussid
     * @return
     */
    public String deleteProblemDiscussLikeV2(int uid, int pdiscussid)
    {
        String str = "";
        String keySource = uid + "ypb";
        // Same uid-based key and "md5" property as addProblemDiscussLikeV2.
        String key = Sha1Utils.sha1(keySource);
        String methodName = this.namespace + "/deleteProblemDiscussLikeV2";
        SoapObject soapObject = new SoapObject(this.namespace,
                "deleteProblemDiscussLikeV2");
        soapObject.addProperty("uid", Integer.valueOf(uid));
        soapObject.addProperty("pdiscussid", Integer.valueOf(pdiscussid));
        soapObject.addProperty("md5", key);
        try
        {
            str = executeRequest(soapObject, methodName, this.serviceUrl);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @param pdid 精选题目ID
     * @return
     */
    public String addWellChosenViewCount(int pdid)
    {
        // Sends only the problem id; the raw reply is returned as is, with "" on interrupt.
        String str = "";
        String methodName = this.namespace + "/addWellChosenViewCount";
        SoapObject soapObject = new SoapObject(this.namespace,
                "addWellChosenViewCount");
        soapObject.addProperty("pdid", Integer.valueOf(pdid));
        try
        {
            str = executeRequest(soapObject, methodName, this.serviceUrl);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @param positiontype 岗位
     * @param problemtype  题目类别
     * @return
     */
    public List<PsychtestExercise> getRandomProblem(String positiontype,
                                                    String problemtype)
    {
        // Both filters go in plain text. An empty reply and an interrupt both return null.
        String methodName = this.namespace + "/getRandomProblem";
        SoapObject object = new SoapObject(this.namespace, "getRandomProblem");
        object.addProperty("positiontype", positiontype);
        object.addProperty("problemtype", problemtype);
        List<PsychtestExercise> list = new ArrayList<PsychtestExercise>();
        try
        {
            String str = executeRequest(object, methodName, this.serviceUrl);
            if ((str != null) && (!str.equals("")))
            {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PsychtestExercise>>()
                {
                }.getType();
                list = gson.fromJson(str, type);
            } else
            {
                list = null;
            }
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * @param type         题库类型
     * @param positiontype 岗位
     * @param problemtype  题目类型
     * @param page
     * @param length
     * @return
     */
    public List<ProblemBanktestModel> getProblemBankListV2(String type,
                                                           String positiontype, String problemtype, int page, int length)
    {
        String methodName = this.namespace + "/getProblemBankListV2";
        SoapObject object = new SoapObject(this.namespace, "getProblemBankListV2");
        object.addProperty("type", type);
        // SoapObject keeps properties in the order they are added, so problemtype goes out before
        // positiontype, unlike the parameter order.
        object.addProperty("problemtype", problemtype);
        object.addProperty("positiontype", positiontype);
        object.addProperty("page", page);
        object.addProperty("length", length);
        // Unlike the other catching methods, an interrupt keeps this empty list. The caller gets
        // an empty list when interrupted and null for an empty reply.
        List<ProblemBanktestModel> list = new ArrayList<ProblemBanktestModel>();
        try
        {
            String str = executeRequest(object, methodName, this.serviceUrl);
            if ((str != null) && (!str.equals("")))
            {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ProblemBanktestModel>>()
                {
                }.getType();
                list = gson.fromJson(str, listType);
            } else
            {
                list = null;
            }
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @param userid  用户ID
     * @param pbid    题库ID
     * @param page
     * @param length
     * @return
     */
    public List<WellChosenModel> getProblemBankDetail(int userid, int pbid,
                                                      int page, int length)
    {
        String methodName = this.namespace + "/getProblemBankDetailInfo";
        SoapObject object = new SoapObject(this.namespace,
                "getProblemBankDetailInfo");
        // Starts as null, so both an interrupt and an empty reply return null.
        List<WellChosenModel> list = null;
        // The user id goes under "loginuserid", not "uid" or "userid" as elsewhere.
        object.addProperty("loginuserid", userid);
        object.addProperty("pbid", pbid);
        object.addProperty("page", page);
        object.addProperty("length", length);
        try
        {
            String str = executeRequest(object, methodName,
                    this.serviceUrl);
            if ((str == null) || (str.equals("")))
            {
                list = null;
            } else
            {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<WellChosenModel>>()
                {
                }.getType();
                list = gson.fromJson(str, listType);
            }
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * @param uid 用户id
     * @param pdid 精选ID集合
     * @return
     */
    public String addProblemFavorite(int uid, List<Integer> pdid)
    {
        String methodName = this.namespace + "/addProblemFavorite";
        SoapObject object = new SoapObject(this.namespace, "addProblemFavorite");
        // Joins the ids with commas and no trailing comma: [4, 9, 12] gives "4,9,12", [7] gives
        // "7", and an empty list gives "".
        String strpdid = "";
        object.addProperty("uid", uid);
        for (int i = 0; i < pdid.size(); i++)
        {
            if (i == pdid.size() - 1)
            {
                strpdid += String.valueOf(pdid.get(i));
            } else
            {
                strpdid += String.valueOf(pdid.get(i)) + ",";
            }
        }
        // The joined ids go as one string under "exidlist".
        object.addProperty("exidlist", strpdid);
        String json = "";
        try
        {
            String str = executeRequest(object, methodName, this.serviceUrl);
            json = str;
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            // The raw reply is returned. It is null both when the call failed and when the wait
            // was interrupted.
            json = null;
        }
        return json;
    }
}
