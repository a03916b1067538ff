/*
 * Wraps Retrofit and OkHttp behind static helpers for JSON GET and POST calls, form posts, file
 * downloads, multipart uploads and analytics events. Results go to listener interfaces, tagged
 * with a request code the caller supplies. Each public entry point checks the base and append
 * URLs, joins them into one URL passed to the service through @Url, picks the matching
 * HTTPLibraryNetworkAPIService overload and enqueues the call. The optional ProgressDialog is
 * shown before the call and hidden around the result. GET, POST and analytics services share
 * lazily built static Retrofit instances, so the first caller's base URL, timeout and client
 * settings stay fixed for later callers. Header-param POSTs build a fresh Retrofit on each call,
 * and downloads take theirs from HttpClientManager and are written to disk on ExecutorHolder's
 * executor.
 */
package com.android.library.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.apps.config.util.CLog;
import com.android.library.http.database.BatchDbHelper;
import com.android.library.http.executor.ExecutorHolder;
import com.android.library.http.models.AbstractFileUploadDownload;
import com.android.library.http.okhttp.OkHttpClientUtil;
import com.android.library.http.utils.DeviceUtil;
import com.android.library.http.utils.EventDataEnricher;
import com.android.library.http.utils.HttpLibUtil;
import com.android.library.http.utils.MultipartUpload;
import com.android.library.http.utils.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * All members are static, so the class holds no per-instance state, and the Retrofit caches below
 * are shared by every caller in the process.
 */
public class HTTPLibrary {

    private static Retrofit postRetrofit = null;
    private static Retrofit uploadRetrofit = null;
    /**
     * Built once with a fixed 10 second timeout; unlike the other caches its base URL matters,
     * because postEvents uses a relative path resolved against it.
     */
    private static Retrofit analyticsRetrofit = null;
    /**
     * Shared by executeGET and postGCM; the timeout and debuggable flag of whichever of them
     * builds it first stay in force for both.
     */
    private static Retrofit getRetrofit = null;

    /**
     * Passed to OkHttpClientUtil together with the client so it can set the client up per kind of
     * request; the calls shown pass GET, POST and ANALYTICS.
     */
    public enum HTTPTYPE {
        GET,
        POST,
        ANALYTICS,
        UPLOAD,
        DOWNLOAD,
    }

    /**
     * Receives JSON call results: onSuccess for 2xx responses, onError for any other HTTP
     * response, and onFailure for transport errors or the low-storage refusal, which carry no
     * request code. The callbacks built in this class skip a null listener, so passing null drops
     * the result.
     */
    public interface ApiCallback {

        void onSuccess(int requestCode, Response<JsonElement> response);

        void onError(int requestCode, Response<JsonElement> response);

        void onFailure(Throwable t);

    }

    /**
     * onFileDownloadedSuccess fires only after the whole body has been written to the file.
     * onFileDownloadedError gets either a non-2xx code with its message, or the successful HTTP
     * code with an I/O exception message when writing fails. For downloads started here, progress
     * and success arrive on the executor thread.
     */
    public interface FileDownloadListener {

        void onFileDownloadedSuccess(int requestCode, Response<ResponseBody> response);

        void onFileDownloadedError(int requestCode, int responseCode, String message);

        void onFileDownloadedFailure(int requestCode, Throwable t);

        void onFileDownloadedProgress(int requestCode, AbstractFileUploadDownload progress);

    }

    /**
     * This class raises onFileUploadFailure itself with status 600 for an I/O error and 601 when
     * no network is available; everything else the listener hears comes from MultipartUpload,
     * which receives it.
     */
    public interface UploadListener {

        void onFileUploadError(int requestCode, String response, int status);

        void onFileUploadFailure(int requestCode, String response, int status);

        void onFileUploadSuccess(int requestCode, String response, int status);

        void onProgress(AbstractFileUploadDownload progress);

    }

    public interface HTTPLibraryNetworkAPIService {

        @POST
        Call<JsonElement> postData(@Url String pathURL, @Body JsonObject data);

        @POST
        Call<JsonElement> postData(@Url String pathURL, @HeaderMap Map<String, String> mParams, @Body JsonObject data);

        @POST
        Call<JsonElement> postData(@QueryMap Map<String, String> mParams, @Url String pathURL, @Body JsonObject data);

        @POST
        Call<JsonElement> postData(@Url String apiKey, @QueryMap Map<String, String> mParams, @HeaderMap Map<String, String> mParams2, @Body JsonObject data);

        @POST
        Call<JsonElement> postData1(@Url String pathURL, @Body JsonObject data);

        @GET
        Call<JsonElement> getData(@Url String pathURL);

        @GET
        Call<JsonElement> getData(@Url String pathURL, @HeaderMap Map<String, String> mParams);

        @GET
        Call<JsonElement> getData(@Url String pathURL, @QueryMap Map<String, String> mParams, @HeaderMap Map<String, String> mParams2);

        @GET
        Call<JsonElement> getData(@QueryMap Map<String, String> mParams, @Url String pathURL);

        /**
         * Relative path resolved against the analytics Retrofit's base URL, with a fixed enc
         * header added to every request.
         */
        @POST("events")
        @Headers({
                "enc:true"
        })
        Call<JsonElement> postEvents(@Body JsonObject mJsonObject);

        /**
         * The part map supplies plain form parts and theFiles the file part of the same multipart
         * body.
         */
        @Multipart
        @POST
        Call<JsonElement> uploadFile(@Url String pathURL, @PartMap Map<String, RequestBody> data, @Part MultipartBody.Part theFiles);

        /**
         * Sends the map as an application/x-www-form-urlencoded body instead of JSON.
         */
        @FormUrlEncoded
        @POST
        Call<JsonElement> postGCM(@Url String path, @FieldMap Map<String, String> data);

        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);

        /**
         * Same download with the given value sent as a cUserAgent request header.
         */
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl, @Header("cUserAgent") String cUserAgent);

    }

    // Accessors used by callback classes declared in other files.
    static void hideProgressDialog(ProgressDialog dialog) {
        hideDialog(dialog);
    }

    /**
     * Lets callers outside this class reuse the streaming writer. I/O errors during the copy are
     * reported to the listener inside saveResponseToFile, so an IOException thrown here comes from
     * closing the streams.
     */
    static void saveDownload(FileDownloadListener fileDownloadListener, int requestCode, File file, Response<ResponseBody> response) throws IOException {
        saveResponseToFile(fileDownloadListener, requestCode, file, response);
    }

    /**
     * Hands a fresh OkHttpClient to OkHttpClientUtil, which returns the configured client; the
     * checked key-store and certificate exceptions reach the Retrofit builders below, which print
     * them.
     */
    public static OkHttpClient createSslClient(Context mContext, int timeOutSec, final HTTPTYPE types, boolean debuggable) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyManagementException {
        return OkHttpClientUtil.getSSLClientByInputStream(mContext, timeOutSec, new OkHttpClient(), types, debuggable);
    }

    /**
     * Like createSslClient, but also hands the header map to OkHttpClientUtil.
     */
    public static OkHttpClient getOkHttpClientForHTTPSHParamsorQParams(Context context, String apiKey, @HeaderMap Map<String, String> headers, int timeOutSec, final HTTPTYPE types, boolean debuggable) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyManagementException {
        return OkHttpClientUtil.getSSLClientByInputStreamHParamsOrQParams(context, headers, timeOutSec, new OkHttpClient(), types, debuggable);
    }

    /**
     * Builds postRetrofit lazily on first use and creates a new service proxy from it on each
     * call. Any checked exception from client setup is printed and swallowed.
     */
    private static <T> T getPostService(Context mContext, String apiKey, Class<T> service, int timeOutInSec) {
        try {
            if (postRetrofit == null) {
                postRetrofit = new Retrofit.Builder()
                        .baseUrl(apiKey)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client((createSslClient(mContext, timeOutInSec, HTTPTYPE.POST, false)))
                        .build();

            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return postRetrofit.create(service);
    }

    /**
     * Builds the POST service on a client that sends the given header params,
     * with the given timeout.
     */
    public static <T> T getInstancePOSTHParamsorQParams(Context context, String apiKey, @HeaderMap Map<String, String> mParams, Class<T> service, int mTimeOutInSec) {
        // Unlike the cached services, a new Retrofit and client are built on every call, so the
        // headers and timeout given each time take effect.
        Retrofit hParamsRetrofit = null;
        try {
            hParamsRetrofit = new Retrofit.Builder()
                    .baseUrl(apiKey)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client((getOkHttpClientForHTTPSHParamsorQParams(context, apiKey, mParams, mTimeOutInSec, HTTPTYPE.POST, false)))
                    .build();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return hParamsRetrofit.create(service);
    }

    /**
     * The first apiKey becomes the base URL for the rest of the process, so every later postEvents
     * goes to that host's events path whatever base URL the caller passes.
     */
    public static <T> T getAnalyticsService(Context mContext, String apiKey, Class<T> service) {
        try {
            if (analyticsRetrofit == null) {
                analyticsRetrofit = new Retrofit.Builder()
                        .baseUrl(apiKey)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(createSslClient(mContext, 10, HTTPTYPE.ANALYTICS, false))
                        .build();
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return analyticsRetrofit.create(service);
    }

    /**
     * Same lazy pattern as getPostService; the debuggable flag is only used when this call builds
     * getRetrofit.
     */
    private static <T> T getGetService(Context mContext, String apiKey, Class<T> service, int timeOutInSec, boolean debuggable) {
        try {
            if (getRetrofit == null) {
                getRetrofit = new Retrofit.Builder()
                        .baseUrl(apiKey)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client((createSslClient(mContext, timeOutInSec, HTTPTYPE.GET, debuggable)))
                        .build();

            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return getRetrofit.create(service);
    }

    /**
     * Queues one analytics event for later sending rather than posting it. The JSON is completed,
     * its values array is replaced with EventDataEnricher.encryptValues' result, and the string is
     * stored through BatchDbHelper together with the normalized base URL. Any exception inside is
     * logged and dropped, so callers get no signal of failure.
     */
    public static void postAnalyticsEventsOnBatch(Context mContext, String baseURL, JSONObject postJson) {
        try {
            // A null event is logged and nothing is stored.
            if (postJson == null) {
                CLog.error("HTTPLibraryError", "Post analytics json is empty or null");
                return;
            }
            // Missing mandatory keys are added with an empty string, so the stored row always
            // carries all five. Keys already present are left untouched even when their value is
            // empty.
            String[] mandatoryParams = new String[]{"category", "subCategory", "identifier", "version", "actionId"};
            for (String param : mandatoryParams) {
                if (!postJson.has(param)) {
                    CLog.debug("HTTPLibrary", "Adding " + param + " as empty string because field is missing");
                    try {
                        postJson.put(param, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only a JSON array under values qualifies: a missing key or a non-array value logs an
            // error and nothing is stored.
            boolean condition = postJson.optJSONArray("values") != null;
            if (condition) {
                String baseUrl = UrlUtil.addTrailingSlash(baseURL);
                // Runs after the mandatory defaults are filled in, and its result replaces values
                // before the object is serialized for storage.
                JSONArray jsonArrayValues = EventDataEnricher.encryptValues(mContext, postJson);
                try {
                    postJson.put("values", jsonArrayValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BatchDbHelper.getInstance(mContext).insertBatch(baseUrl, postJson.toString());
            } else {
                CLog.error("HTTPLibraryError", "Values JSONArray not present in the request json");
            }
        } catch (Exception e) {
            CLog.error("HTTPLibrary", "Exception is " + e);
        }
    }

    // No-op.
    public static void postAnalyticsEventsOnBatch(Context mContext, String baseURL, JSONObject postJson, int soTimeout, int requestCode) {
    }

    // No-op.
    public static void postAnalyticsEvents(Context mContext, String baseURL, JSONObject postJson, int soTimeout, int requestCode) {
    }

    /**
     * Sends postData as a form-encoded POST through the GET Retrofit instance, so timeOutInSec
     * only applies if this call is the first to build that instance. Validation problems are only
     * logged and the callback is not invoked.
     */
    public static void postGCM(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, HashMap<String, String> postData, int timeOutInSec) {
        try {
            // An empty base URL or a null apiURL stops here; an empty apiURL passes this check.
            if (!UrlUtil.isNotEmpty(baseURL)) {
                CLog.error("HTTPLibraryError", "The Base URL cannot be empty and it should always end with slash ('/')");
            } else if (!(apiURL != null)) {
                CLog.error("HTTPLibraryError", "The Append URL can be a empty String but should not be 'null' and it should not start with slash ('/')");
            } else {
                String baseUrl = UrlUtil.addTrailingSlash(baseURL);
                String path = baseUrl + UrlUtil.removeLeadingSlash(apiURL);
                HTTPLibraryNetworkAPIService gcmService = getGetService(mContext, baseUrl, HTTPLibraryNetworkAPIService.class, timeOutInSec, false);
                if (gcmService != null) {
                    gcmService.postGCM(path, postData).enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            if (response.isSuccessful()) {
                                if (callback != null) {
                                    callback.onSuccess(requestCode, response);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(requestCode, response);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
                } else {
                    CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
                }
            }
        } catch (Exception e) {
            // Exceptions while setting up the call are logged by message only, and the callback is
            // not told.
            CLog.error("HTTPLibrary", e.getMessage());
        }
    }

    /**
     * Uses a 10 second timeout, which only matters if this call is the first to build
     * postRetrofit.
     */
    public static void post(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, JSONObject postJson, ProgressDialog progressDialog) {
        Log.i("httpDebug", "posting called " + baseURL + " append " + apiURL);
        post(mContext, callback, requestCode, baseURL, apiURL, postJson, progressDialog, 10);
    }

    /**
     * Sends postJson, enriched with device info, as a JSON body. The outcome is delivered through
     * PostResponseCallback, which is given the dialog, the raw base and append URLs, the callback
     * and the request code.
     */
    public static void post(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, JSONObject postJson, ProgressDialog progressDialog, int soTimeout) {
        Log.i("httpDebug", "executePOST called " + baseURL + " append " + apiURL);
        // URL problems are only logged; the dialog is not shown and the callback is not invoked.
        if (!UrlUtil.isNotEmpty(baseURL)) {
            CLog.error("HTTPLibraryError", "The Base URL cannot be empty and it should always end with slash ('/')");
        } else if (!(apiURL != null)) {
            CLog.error("HTTPLibraryError", "The Append URL can be a empty String but should not be 'null' and it should not start with slash ('/')");
        } else {
            String baseUrl = UrlUtil.addTrailingSlash(baseURL);
            String apiKey = baseUrl + UrlUtil.removeLeadingSlash(apiURL);
            HTTPLibraryNetworkAPIService networkAPIService = getPostService(mContext, baseUrl, HTTPLibraryNetworkAPIService.class, soTimeout);
            if (networkAPIService == null) {
                CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
            } else {
                // addDeviceInfo works on the org.json object. The result is reparsed from its
                // string into a Gson JsonObject because the service method and
                // GsonConverterFactory take Gson types.
                JSONObject finalPostJson = EventDataEnricher.addDeviceInfo(postJson, mContext);
                JsonParser parser = new JsonParser();
                Call<JsonElement> call = networkAPIService.postData(apiKey, (JsonObject) parser.parse(finalPostJson.toString()));
                // The dialog is shown only after the call is built, so an exception during
                // enrichment or parsing leaves it hidden and propagates to the caller.
                showDialog(progressDialog);
                call.enqueue(new PostResponseCallback(progressDialog, baseURL, apiURL, callback, requestCode));
            }
        }
    }

    /**
     * Converts an already parsed JsonElement into className by writing it back to a JSON string
     * and reading it with a lenient Gson. For example, a JsonObject {"id":1} read into a class
     * with an int id field gives id 1.
     */
    public static final <T> T parseResponse(JsonElement response, Class<T> className) {
        // json parsing starts here
        String jsonData = new Gson().toJson(response);
        GsonBuilder jsonObject = new GsonBuilder();
        jsonObject.setLenient();
        return jsonObject.create().fromJson(jsonData, className);
    }

    /**
     * Uses default Gson settings, so fields that are null are left out of the output.
     */
    public static <T> String toJson(T object) {
        return new Gson().toJson(object);
    }

    private static void showDialog(ProgressDialog progressBar) {
        // A null dialog means the caller wants no progress UI.
        if (progressBar != null)
            progressBar.show();
    }

    /**
     * Dismisses the dialog only when it is showing. An IllegalArgumentException from dismiss,
     * which Android raises when the dialog's window is no longer attached, is logged and ignored
     * so a late response does not crash the app.
     */
    private static void hideDialog(ProgressDialog progressBar) {
        try {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } catch (IllegalArgumentException e) {
            CLog.debug("HTTPLibraryError", "Random Behaviour exception handled");
        }
    }

    /**
     * Core of every get overload: checks the URLs, chooses the getData overload from which maps
     * are null, shows the dialog, and routes the result to callback after hiding it. An empty base
     * URL gets only the debug log above; nothing is sent and no callback runs.
     */
    private static void executeGET(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, final ProgressDialog dialog, int soTimeout, @QueryMap Map<String, String> mParams, @HeaderMap Map<String, String> mHParams, boolean debuggable) {
        CLog.debug("HTTPLibrary", " *** GET URL *** " + baseURL);
        if (UrlUtil.isNotEmpty(baseURL)) {
            if (!(apiURL != null)) {
                CLog.error("HTTPLibraryError", "The Append URL can be a empty String but should not be 'null' and it should not start with slash ('/')");
            } else {
                String baseUrl = UrlUtil.addTrailingSlash(baseURL);
                String apiKey = baseUrl + UrlUtil.removeLeadingSlash(apiURL);
                HTTPLibraryNetworkAPIService networkAPIService = getGetService(mContext, baseUrl, HTTPLibraryNetworkAPIService.class, soTimeout, debuggable);
                if (networkAPIService == null) {
                    CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
                } else {
                    final Call<JsonElement> call;
                    // Four cases: no maps, headers only, query only, or both. For example, mParams
                    // {page=2} with null headers selects getData(mParams, apiKey), and Retrofit
                    // appends ?page=2 to the URL.
                    if (mParams == null && mHParams == null) {
                        call = networkAPIService.getData(apiKey);
                    } else if (mParams == null && mHParams != null) {
                        call = networkAPIService.getData(apiKey, mHParams);
                    } else if (mParams != null && mHParams == null) {
                        call = networkAPIService.getData(mParams, apiKey);
                    } else {
                        call = networkAPIService.getData(apiKey, mParams, mHParams);
                    }

                    showDialog(dialog);
                    call.enqueue(new Callback<JsonElement>() {

                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            // Hidden before the listener runs, for success and error alike.
                            hideDialog(dialog);

                            if (response.isSuccessful()) {
                                CLog.debug("HTTPLibrary", "Success Response" + response.headers().get("uid"));
                                if (callback != null) {
                                    callback.onSuccess(requestCode, response);
                                }
                            } else {
                                CLog.debug("HTTPLibrary", "Error Response" + response.message());
                                if (callback != null) {
                                    callback.onError(requestCode, response);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            CLog.debug("HTTPLibrary", "Failure Response");
                            CLog.debug("HTTPLibrary", "exception is " + t);
                            hideDialog(dialog);
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * POST variant that also sends query parameters and request headers. When free storage is not
     * above 5 megabytes (exactly 5 fails too), it refuses to send and reports that through
     * onFailure, unlike URL problems, which are only logged. Its Retrofit is built fresh on each
     * call, so soTimeout always applies.
     */
    public static void executePOSTHParamsOrQParams(Context context, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, @QueryMap Map<String, String> mParams, @HeaderMap Map<String, String> mHParams, JSONObject postJson, ProgressDialog progressDialog, int soTimeout) {
        CLog.debug("HTTPLibrary", " *** POST URL *** " + baseURL);
        if (DeviceUtil.getAvailableStorageMb() > 5) {
            if (UrlUtil.isNotEmpty(baseURL)) {
                if (!(apiURL != null)) {
                    CLog.error("HTTPLibraryError", "The Append URL can be a empty String but should not be 'null' and it should not start with slash ('/')");
                } else {
                    String baseUrl = UrlUtil.addTrailingSlash(baseURL);
                    String apiKey = baseUrl + UrlUtil.removeLeadingSlash(apiURL);
                    // The header map goes to the client builder here and, when non-null, also to
                    // the call as @HeaderMap below.
                    HTTPLibraryNetworkAPIService networkAPIService = getInstancePOSTHParamsorQParams(context, baseUrl, mHParams, HTTPLibraryNetworkAPIService.class, soTimeout);
                    if (networkAPIService == null) {
                        CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
                    } else {
                        // Device info is added once before the branch, and each branch reparses
                        // the enriched JSON into a Gson JsonObject.
                        JSONObject finalPostJson = EventDataEnricher.addDeviceInfo(postJson, context);
                        final Call<JsonElement> call;
                        // Same four-way choice as executeGET: no maps, headers only, query only,
                        // or both.
                        if (mParams == null && mHParams == null) {
                            JsonParser parser = new JsonParser();
                            call = networkAPIService.postData(apiKey, (JsonObject) parser.parse(finalPostJson.toString()));
                        } else if (mParams == null && mHParams != null) {
                            JsonParser parser = new JsonParser();
                            call = networkAPIService.postData(apiKey, mHParams, (JsonObject) parser.parse(finalPostJson.toString()));
                        } else if (mParams != null && mHParams == null) {
                            JsonParser parser = new JsonParser();
                            call = networkAPIService.postData(mParams, apiKey, (JsonObject) parser.parse(finalPostJson.toString()));
                        } else {
                            JsonParser parser = new JsonParser();
                            call = networkAPIService.postData(apiKey, mParams, mHParams, (JsonObject) parser.parse(finalPostJson.toString()));
                        }
                        showDialog(progressDialog);
                        call.enqueue(new Callback<JsonElement>() {

                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                hideDialog(progressDialog);
                                if (response.isSuccessful()) {
                                    CLog.debug("HTTPLibrary", "Success Response");
                                    if (callback != null) {
                                        callback.onSuccess(requestCode, response);
                                    }
                                } else {
                                    CLog.debug("HTTPLibrary", "Error Response");
                                    if (callback != null) {
                                        callback.onError(requestCode, response);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                CLog.debug("HTTPLibrary", "Failure Response");
                                CLog.debug("HTTPLibrary", "exception is " + t);
                                hideDialog(progressDialog);

                                if (callback != null) {
                                    callback.onFailure(t);
                                }
                            }
                        });
                    }
                }
            } else {
                CLog.error("HTTPLibraryError", "The Base URL cannot be empty and it should always end with slash ('/')");
            }
        } else {
            if (callback != null) {
                callback.onFailure(new Throwable("Storage space is less than 5 MB"));
            }
        }
    }

    /**
     * Shortest form: 10 second timeout, no query or header map, debuggable false; the other
     * overloads fill the same defaults for whatever they leave out. The timeout only counts if
     * this call is the first to build getRetrofit.
     */
    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog) {
        get(mContext, callback, requestCode, baseURL, apiURL, progressDialog, 10, null);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, boolean debuggable) {
        get(mContext, callback, requestCode, baseURL, apiURL, progressDialog, 10, null, debuggable);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, @QueryMap Map<String, String> mParams) {
        get(mContext, callback, requestCode, baseURL, apiURL, progressDialog, 10, mParams);
    }

    /**
     * Only overload that sends request headers. The map comes before the dialog, which is what
     * separates it from the query-map overload with the same types.
     */
    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, @HeaderMap Map<String, String> mHParams, ProgressDialog progressDialog) {
        executeGET(mContext, callback, requestCode, baseURL, apiURL, progressDialog, 10, null, mHParams, false);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, @QueryMap Map<String, String> mParams, boolean debuggable) {
        get(mContext, callback, requestCode, baseURL, apiURL, progressDialog, 10, mParams, debuggable);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, int soTimeout) {
        executeGET(mContext, callback, requestCode, baseURL, apiURL, progressDialog, soTimeout, null, null, false);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, int soTimeout, boolean debuggable) {
        executeGET(mContext, callback, requestCode, baseURL, apiURL, progressDialog, soTimeout, null, null, debuggable);
    }


    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, int soTimeout, @QueryMap Map<String, String> mParams) {
        executeGET(mContext, callback, requestCode, baseURL, apiURL, progressDialog, soTimeout, mParams, null, false);
    }

    public static void get(Context mContext, final ApiCallback callback, final int requestCode, String baseURL, String apiURL, ProgressDialog progressDialog, int soTimeout, @QueryMap Map<String, String> mParams, boolean debuggable) {
        executeGET(mContext, callback, requestCode, baseURL, apiURL, progressDialog, soTimeout, mParams, null, debuggable);
    }

    /**
     * Checks for a network, then runs the multipart upload on ExecutorHolder's executor, so the
     * method returns at once.
     */
    public static void uploadFile(final Context mContext, final UploadListener uploadListener, final int requestCode, final String baseURL, final String apiURL, final String paramName, final File file, final int soTimeout, final String userId, final String extension) {
        if (HttpLibUtil.isNetworkAvailable(mContext)) {
            ExecutorHolder.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        MultipartUpload multipart = new MultipartUpload(uploadListener, requestCode, UrlUtil.addTrailingSlash(baseURL) + UrlUtil.removeLeadingSlash(apiURL), soTimeout);
                        // Both form fields and the file part are added before complete(), which
                        // comes last.
                        multipart.addFormField("user_id", userId);
                        multipart.addFormField("extension", extension);
                        multipart.addFilePart(paramName, file);
                        multipart.complete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (uploadListener != null) {
                            // Statuses 600 and 601 lie outside the HTTP status range, so listeners
                            // can tell these local failures from server replies.
                            uploadListener.onFileUploadFailure(requestCode, "IO Exception uploading the file", 600);
                        }
                    }
                }
            });
        } else {
            if (uploadListener != null)
                uploadListener.onFileUploadFailure(requestCode, "No Internet connection", 601);
        }
    }

    /**
     * Uses a 20 second timeout and sends no cUserAgent header.
     */
    public static Call<ResponseBody> downloadFile(final Context context, final FileDownloadListener fileDownloadListener, final int requestCode, final String baseURL, final String apiURL, final File file) {
        return downloadFileWithTimeout(context, fileDownloadListener, requestCode, baseURL, apiURL, 20, file, null);
    }

    /**
     * Enqueues a streaming GET and returns the Call so the caller can cancel it. It returns null
     * when either URL is empty and nothing was sent, and the listener is not called in that case.
     * An empty apiURL is rejected here, while the JSON helpers accept it.
     */
    public static Call<ResponseBody> downloadFileWithTimeout(final Context context, final FileDownloadListener fileDownloadListener, final int requestCode, final String baseURL, final String apiURL, final int timeOutInSec, final File file, final String userAgent) {
        // Captured so onFailure can log how long the attempt took.
        long startCurrentMilliTime = System.currentTimeMillis();
        CLog.debug("HTTPLibrary", "Timeout in seconds for download " + timeOutInSec);
        CLog.debug("HTTPLibrary", "Current time in milli seconds for download " + startCurrentMilliTime);

        Call<ResponseBody> call = null;
        if (UrlUtil.isNotEmpty(baseURL)) {
            if (!TextUtils.isEmpty(apiURL)) {
                String baseUrl = UrlUtil.addTrailingSlash(baseURL);
                String apiKey = baseUrl + UrlUtil.removeLeadingSlash(apiURL);
                // The Retrofit comes from HttpClientManager rather than the static fields above,
                // and the base URL and timeout are handed to it on every call.
                HTTPLibraryNetworkAPIService networkAPIService = HttpClientManager.getInstance().getRetrofit(context, baseUrl, timeOutInSec).create(HTTPLibraryNetworkAPIService.class);
                if (networkAPIService != null) {
                    // A null userAgent selects the overload without the cUserAgent header.
                    if (userAgent == null) {
                        call = networkAPIService.downloadFile(apiKey);
                    } else {
                        call = networkAPIService.downloadFile(apiKey, userAgent);
                    }

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            CLog.debug("HTTPLibrary", "Response Code Image code " + response.code());
                            // Retrofit on Android delivers onResponse on the main thread and the
                            // body is streaming, so the copy to disk is moved onto the executor.
                            // The listener's progress and success callbacks therefore arrive on
                            // that thread.
                            if (response.isSuccessful()) {
                                CLog.debug("HTTPLibrary", "onSuccessResponse" + response.code());
                                ExecutorHolder.executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            saveResponseToFile(fileDownloadListener, requestCode, file, response);
                                        } catch (IOException e) {
                                            // Failures during the copy are handled inside
                                            // saveResponseToFile. Only an IOException from closing
                                            // the streams lands here, and it is only printed.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // A non-2xx reply passes its code and message to the listener, and
                                // its body is not read.
                                if (fileDownloadListener != null) {
                                    fileDownloadListener.onFileDownloadedError(requestCode, response.code(), response.message());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            CLog.debug("HTTPLibrary", "onFailure Called for download");
                            CLog.debug("HTTPLibrary", t.getMessage());
                            long endCurrentMilliTime = System.currentTimeMillis();
                            CLog.debug("HTTPLibrary", "Current time in onFailure in milli seconds for download " + endCurrentMilliTime);
                            CLog.debug("HTTPLibrary", "Time diff in milli seconds for download " + (endCurrentMilliTime - startCurrentMilliTime));
                            if (fileDownloadListener != null) {
                                fileDownloadListener.onFileDownloadedFailure(requestCode, t);
                            }
                        }
                    });
                } else {
                    CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
                }
            } else {
                CLog.debug("HTTPLibrary", "The Append URL cannot be empty or null");
            }
        } else {
            CLog.debug("HTTPLibrary", "The Base URL cannot be empty and it should always end with slash ('/')");
        }

        return call;
    }

    // Writes the downloaded body to the file, reporting progress about once per second.
    private static void saveResponseToFile(FileDownloadListener fileDownloadListener, int requestCode, File file, Response<ResponseBody> response) throws IOException {
        ResponseBody body = response.body();
        InputStream input = null;
        OutputStream output = null;
        try {
            // Reads 4096 bytes at a time from an 8192-byte buffered stream and writes each chunk
            // straight to the file, so memory use stays fixed whatever the body size.
            byte jsonData[] = new byte[4096];

            // contentLength is -1 when the server sends no length. The size and progress formulas
            // below then both come out as 0, and the end > 0 test also avoids dividing by zero for
            // an empty body.
            long end = body.contentLength();

            input = new BufferedInputStream(body.byteStream(), 8192);
            output = new FileOutputStream(file);
            //total read.
            long total = 0;
            // currentSecond is the next whole-second mark after startTime at which a progress
            // report is due; it moves forward by one per report.
            int currentSecond = 1;
            long timePassed;
            long startTime = System.currentTimeMillis();
            int count;
            while ((count = input.read(jsonData)) != -1) {
                total += count;
                long currentTime = System.currentTimeMillis();

                // Total size in whole megabytes, truncated: 5,242,880 bytes gives 5, and 1,000,000
                // bytes gives 0. Progress is the integer percent of bytes read, so 2,621,440 of
                // 5,242,880 gives 50.
                int size = (int) (end / (Math.pow(1024, 2)));
                int progress = end > 0 ? (int) ((total * 100) / end) : 0;
                timePassed = currentTime - startTime;

                AbstractFileUploadDownload mFileUploadDownload = new AbstractFileUploadDownload();
                mFileUploadDownload.setTotalFileSize(size);
                // A report goes out when more than currentSecond seconds have passed: a chunk read
                // at 1.2 s reports and moves the mark to 2 s. After a stall the mark lags, so the
                // next reads each report until it passes the elapsed time again. A download that
                // ends within the first second sends no progress at all.
                if (timePassed > (currentSecond * 1000)) {
                    mFileUploadDownload.setCurrentFileSize(total);
                    mFileUploadDownload.setProgress(progress);

                    if (fileDownloadListener != null) {
                        fileDownloadListener.onFileDownloadedProgress(requestCode, mFileUploadDownload);
                    }
                    currentSecond++;
                }
                output.write(jsonData, 0, count);
            }

            // Success is reported once the loop reaches end of stream, before the output is
            // flushed and closed on the next lines.
            if (fileDownloadListener != null) {
                fileDownloadListener.onFileDownloadedSuccess(requestCode, response);
            }

            output.flush();
            output.close();
            input.close();

        } catch (IOException e) {
            // Any I/O failure, including opening the file, is reported as an error with the
            // response's successful HTTP code and the exception message. Whatever part of the file
            // was written is left in place.
            if (fileDownloadListener != null) {
                fileDownloadListener.onFileDownloadedError(requestCode, response.code(), e.getMessage());
            }
        } finally {
            // Closing again after the explicit closes above has no effect on these streams and
            // covers the error path. The nested finally closes the input even if closing the
            // output throws.
            try {
                if (output != null) output.close();
            } finally {
                if (input != null) input.close();
            }
        }
    }

    /**
     * Posts postJson synchronously to the events path of the shared analytics base URL and returns
     * the raw response, or null when the base URL is empty. It blocks in execute(), so it must run
     * off the main thread, where Android forbids network I/O. Network errors propagate as
     * IOException.
     */
    public static Response<JsonElement> postAnalyticsJson(Context mContext, String baseURL, JsonObject postJson) throws IOException {
        if (!UrlUtil.isNotEmpty(baseURL)) {
            CLog.error("HTTPLibraryError", "The Base URL cannot be empty and it should always end with slash ('/')");
            return null;
        }

        String baseUrl = UrlUtil.addTrailingSlash(baseURL);
        CLog.debug("HTTPLibrary", "*** ANALYTICS BASE URL *** " + baseUrl);

        HTTPLibraryNetworkAPIService networkAPIService = getAnalyticsService(mContext, baseUrl, HTTPLibraryNetworkAPIService.class);

        if (networkAPIService != null) {
            // The object returned by addDeviceInfoToGson is only used in this log line; the
            // request body is postJson as passed in.
            CLog.debug("HTTPLibrary", " *** ANALYTICS JSON POST *** " + EventDataEnricher.addDeviceInfoToGson(postJson, mContext).toString());
            return networkAPIService.postEvents(postJson).execute();

        } else {
            CLog.error("HTTPLibraryError", "The Base URL should always starts with HTTP or HTTPS URL");
            return null;
        }
    }
}
