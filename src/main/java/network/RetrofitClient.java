/*
 * Builds and caches the networking stack: one lazily created OkHttpClient shared by every
 * Retrofit, and one Retrofit per server base URL and service interface name. init must run before
 * the first client is built, because the header interceptor and the 401 handling both use the
 * stored Context. transformer moves a request onto the io scheduler and delivers on the Android
 * main thread. It also passes each BaseResponse through the status-code check and routes errors to
 * ErrorResumeFunction.
 */
package network;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norsavo.blewatch.base.Util.Dt;

import util.FileUtil;
import common.PreferenceUtil;
import config.ServerConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Keyed by base URL plus service class name, so a changed server URL yields a new Retrofit
     * rather than one bound to the old URL.
     */
    public static final HashMap<String, Retrofit> retrofitCache;
    public static OkHttpClient client;
    public static Context context;

    static {
        retrofitCache = new HashMap();
    }

    public static void init(Context c) {
        context = c;
    }

    public static OkHttpClient getOkHttpClient() {
        // Built once on first use; later calls to init do not change the Context already captured
        // by the header interceptor.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            // Response cache capped at 10 * 1024 * 1024 = 10485760 bytes, in a directory named
            // okhttpcache.
            builder.cache(new Cache(new File(FileUtil.getInstance().getDir("okhttpcache")), 10 * 1024 * 1024));

            // Header
            builder.addInterceptor(new HeaderInterceptor(context));

            // log
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
                try {
                    if (TextUtils.isEmpty(message))
                        return;

                    // Messages under 2000 characters are logged whole; a 5000-character body logs
                    // length=5000 and only characters 0 to 1999.
                    if (message.length() < 2000) {
                        Dt.d("HttpLogging >>" + message);
                    } else {
                        Dt.d("HttpLogging >> 大量数据截断。length=" + message.length() + ", data=" + message.substring(0, 2000));
                    }
                } catch (Exception e) {
                    Dt.d("HttpLogging exception e>> " + e.getMessage());
                }
            });
            // BODY level sends headers and full bodies to the logger above, so large payloads
            // reach the truncation branch.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Added after the header interceptor, so the logged request already carries the shared
            // headers.
            builder.addInterceptor(loggingInterceptor);
            client = builder.build();
        }
        return client;
    }

    public static <T> T create(Class<T> service) {
        return getRetrofit(service).create(service);
    }

    /**
     * Applies threading, response checking and error recovery to upstream, subscribes the given
     * observer to that chain and returns the same chain.
     */
    public static <T> ObservableTransformer<T, T> transformer(final Observer<T> observer) {
        return upstream -> {
            // map runs after observeOn, so the check runs on the main thread and a thrown ApiError
            // becomes an error that onErrorResumeNext handles.
            Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(getAppErrorHandler())
                    .onErrorResumeNext(new ErrorResumeFunction());
            observable.subscribe(observer);
            return observable;
        };
    }

    /**
     * Non-BaseResponse values pass through unchanged. For a BaseResponse, code 500 or above throws
     * an ApiError with that code and message, using an empty string for a null message. Code 401
     * clears the stored user and opens the login route with code 401, but still returns the
     * response. Other codes, such as 200 or 404, pass through.
     */
    public static <T> Function<T, T> getAppErrorHandler() {
        return obj -> {
            if (obj instanceof BaseResponse) {
                BaseResponse resp = (BaseResponse) obj;
                int code = resp.code;
                Dt.d("getAppErrorHandler code=" + code);

                if (code >= 500) {// 500错误和网关超时：服务不可用，抛出异常，由代码自行处理
                    ApiErrors.ApiError error = new ApiErrors.ApiError();
                    error.code = resp.code;
                    error.message = resp.msg != null ? resp.msg : "";
                    throw error;
                } else if (code == 401) {// 无token或token过期
                    PreferenceUtil.getInstance().saveUser(context, "", -1L);
                    ARouter.getInstance().build("/login/main")
                            .withInt("code", 401)
                            .navigation();
                }
            }
            return obj;
        };
    }

    /**
     * Returns the cached Retrofit for the current server URL and this service. Otherwise it builds
     * one with that base URL, the shared client, Gson conversion and RxJava2 call adapters, then
     * stores and returns it.
     */
    public static Retrofit getRetrofit(Class service) {
        if (retrofitCache.get(ServerConfig.Companion.serverUrl() + service.getName()) != null) {
            return retrofitCache.get(ServerConfig.Companion.serverUrl() + service.getName());
        }

        Retrofit.Builder builder = new Retrofit.Builder();

        // baseurl
        builder.baseUrl(ServerConfig.Companion.serverUrl());
        builder.client(getOkHttpClient());

        // converter
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create();
        builder.addConverterFactory(gsonConverterFactory);

        // call adapter
        RxJava2CallAdapterFactory rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create();
        builder.addCallAdapterFactory(rxJava2CallAdapterFactory);

        Retrofit retrofit = builder.build();
        retrofitCache.put(ServerConfig.Companion.serverUrl() + service.getName(), retrofit);
        return retrofit;
    }
}
