/*
 * Sends a crash report to the server by packing the four text fields into a map, turning the map
 * into a UTF-8 JSON body with Gson, and passing that body to the Retrofit upload call together
 * with the caller's observer. One shared instance is reached through the nested holder class.
 */
package util;

import com.google.gson.Gson;

import network.ApiService;
import network.BaseResponse;
import network.RetrofitClient;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CrashReportApi {
    public Gson gson = new Gson();

    public CrashReportApi() {
    }

    public static CrashReportApi getInstance() {
        return CrashReportApi.Holder.instance;
    }

    public void reportCrash(String appName, String appVersion, String systemInfo, String stackTrace, Observer<BaseResponse> callback){
        Map<String, String> params = new HashMap<>();
        params.put("appName", appName);
        params.put("appVersion", appVersion);
        params.put("systemInfo", systemInfo);
        params.put("stackTrace", stackTrace);
        MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf-8");
        RequestBody json = RequestBody.Companion.create(this.gson.toJson(params), mediaType);
        // The call is wrapped in the client's shared transformer, which receives the caller's
        // observer.
        RetrofitClient.create(ApiService.class).uploadCrashLog(json)
                .compose(RetrofitClient.transformer(callback));
    }

    /**
     * The holder's static field is built when the holder class is first loaded, at the latest on
     * the first getInstance call. The public constructor still allows other instances.
     */
    public static class Holder {
        public static CrashReportApi instance = new CrashReportApi();
    }
}
