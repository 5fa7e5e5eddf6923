/*
 * Turns an uncaught or reported exception into a text report, writes it to the local error log and
 * uploads it through CrashReportApi. One shared instance, holding the application context from
 * SdkClient, is created on first use. setAppVersion() both sets the version for reports and
 * installs that instance as the default handler, keeping the handler it replaces. Uncaught
 * exceptions are therefore reported first and then passed on. reportCrash() can also be called
 * directly with an extra message.
 */
package common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.LogWriter;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.SdkClient;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import network.BaseResponse;
import util.CrashReportApi;
import util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 自定义异常捕获类
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Static, so it can be set by setAppVersion() before any instance exists and is read by every
     * report; it stays null until then.
     */
    static String appVersion;
    /** The default handler that was in place before this one; it ends the process after the report. */
    private Thread.UncaughtExceptionHandler previousHandler;

    private TopExceptionHandler(Context context) {
        Dt.d("TopExceptionHandler constructor() entry");
        this.context = context;
    }

    /**
     * Setting the version also installs this handler as the process-wide default, so uncaught
     * exceptions only reach uncaughtException() after this has been called. appVersion is static,
     * so every report carries the value set last. The handler it replaces is kept and called after
     * each report.
     */
    public static void setAppVersion(String version) {
        appVersion = version;
        TopExceptionHandler handler = getInstance(SdkClient.mApplication);
        // The previous handler is recorded only when it is not this instance, so a second call
        // does not make uncaughtException() call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != handler) handler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        //你可以试着讲这一行代码注释掉，下面的 *uncaughtException()* 方法就不会触发了
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Dt.d("TopExceptionHandler uncaughtException() entry");
        // Reported with an empty extra message, then passed to the previous handler, if there is
        // one.
        reportCrash(ex, "");
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }

    private static class SingletonHolder {
        /**
         * Built on first access of the holder, using SdkClient.mApplication rather than any
         * context passed to getInstance().
         */
        static final TopExceptionHandler INSTANCE = new TopExceptionHandler(SdkClient.mApplication);
    }

    public static TopExceptionHandler getInstance(Context context) {
        return SingletonHolder.INSTANCE;
    }

    public void reportCrash(Throwable ex, String optionMessage) {
        // Null does nothing. The report holds the exception, device and user details, its stack
        // trace, and one level of cause with its own trace; deeper causes are left out.
        if (ex == null )
            return;

        StackTraceElement[] stackTrace = ex.getStackTrace();
        StringBuilder report = new StringBuilder();
        report.append(ex);
        report.append("\n\nlanguage：").append(Locale.getDefault().getLanguage());
        report.append(", brand: ").append(Build.BRAND);
        report.append(", model: ").append(Build.MODEL);
        // Reads the device's Bluetooth name from secure settings; if it is unset the result is
        // null, and the text null is appended.
        report.append(", deviceName: ").append(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"));
        report.append(", version: ").append(Build.VERSION.SDK_INT);
        report.append(", android ").append(Build.VERSION.RELEASE);
        report.append(", optionMessage=").append(optionMessage);

        // Looks up the stored user for the saved user id; the model's own string form goes into
        // the report.
        UserModel userModel = LoadDataUtil.newInstance().getUserInfo(PreferenceUtil.getInstance().getUserId(context));
        report.append(", userModel=").append(userModel);

        //--------- Stack trace ---------
        report.append("\n--------- Stack trace ---------\n\n");
        for (int i = 0; i < stackTrace.length; i++) {
            report.append("    ").append(stackTrace[i].toString()).append("\n");
        }
        report.append("-------------------------------\n\n");

        //--------- Cause ---------
        report.append("--------- Cause ---------\n\n");
        Throwable cause = ex.getCause();
        if (cause != null) {
            report.append(cause).append("\n\n");
            StackTraceElement[] causeStackTrace = cause.getStackTrace();
            for (int i = 0; i < causeStackTrace.length; i++) {
                report.append("    ").append(causeStackTrace[i].toString()).append("\n");
            }
        }
        report.append("-------------------------------\n\n");

        // A failure while writing the local log is ignored, so the upload is still tried.
        try {
            LogWriter.getInstance().writeError("error", report.toString());
        } catch (Exception e) {

        }
        Map<String, Object> params = new HashMap<>();
        params.put(TimeUtil.format(Calendar.getInstance().getTimeInMillis() / 1000, "yyyy-MM-dd hh:mm:ss"), report);

        // The upload reports through an Observer whose error and response are only logged.
        CrashReportApi.getInstance().reportCrash(context.getString(R.string.name), appVersion, Build.BRAND + " " + Build.MODEL, report.toString(), new Observer<BaseResponse>() {
            @Override
            public void onError(Throwable throwable) {
                Dt.d("uploadCrash onError:" + throwable.getMessage());
            }

            @Override
            public void onNext(BaseResponse response) {
                Dt.d("uploadCrash onResponse code:" + response.getCode());
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
