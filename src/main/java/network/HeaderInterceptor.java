/*
 * Adds shared headers to each outgoing OkHttp request: a time difference, a language tag from the
 * device locale, a stored token and a project name from app resources. It then passes the rebuilt
 * request down the chain and returns the response unchanged. All values are read on each call
 * through the Context given at construction.
 */
package network;

import android.content.Context;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.Util.Dt;

import util.TimeUtil;
import common.PreferenceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public Context context;

    public HeaderInterceptor(Context c) {
        context = c;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Dt.d("========================Http request start========================");
        String timeDiff = TimeUtil.getTimeDiff();
        Request request = chain.request();
        // Requests are immutable, so the headers go onto a builder copied from the original, and a
        // new request is built before proceeding.
        Request.Builder newBuilder = request.newBuilder();

        // 添加公共参数
        newBuilder.addHeader("Time-Diff", timeDiff);// 时差
        // 添加公共请求头
        newBuilder.addHeader("Accept-Language", getLanguageTag())
                .addHeader("token", PreferenceUtil.getInstance().getToken(context))
                .addHeader("project", context.getString(R.string.name))
        ;
        Request newRequest = newBuilder.build();
        Response response = chain.proceed(newRequest);
        Dt.d("========================Http request end========================");
        return response;
    }

    /**
     * Joins the configuration locale's language and country with a hyphen, e.g. en and US give
     * en-US; a locale with no country gives a trailing hyphen such as en-.
     */
    public final String getLanguageTag() {
        return context.getResources().getConfiguration().locale.getLanguage() + "-" + context.getResources().getConfiguration().locale.getCountry();
    }
}
