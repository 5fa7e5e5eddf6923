package example;

import android.app.Application;

import com.google.gson.Gson;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.SdkClient;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import common.PreferenceUtil;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import network.ApiService;
import network.RetrofitClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.Server;
import util.FileUtil;

/**
 * What an app does with the SDK's server side, for the calls file: it points the SDK at its servers (here the
 * stand-ins named on the line), signs its user in, calls the API as {@code RetrofitClient.create(ApiService.class)
 * .call(..).compose(RetrofitClient.transformer(observer))} with an observer that prints what it gets, throws, and
 * reads the SDK's error log.
 */
public class Api {
    static final Gson gson = new Gson();

    /** initParams with the URLs of the stand-in servers called test and release. */
    public static void initParams(String test, String release) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("SERVER_URL_TEST", Server.url(test));
        params.put("SERVER_URL_REL", Server.url(release));
        Start.say("SdkClient.initParams " + params);
        SdkClient.INSTANCE.initParams(RuntimeEnvironment.getApplication(), params);
    }

    /** The app's login: the user's row and its token. */
    /** The app starts its router, as an app that uses ARouter does: the SDK navigates through it to the app's login page. */
    public static void initRouter() {
        com.alibaba.android.arouter.launcher.ARouter.init(RuntimeEnvironment.getApplication());
    }

    public static void signIn(String token, long userId, String userName) {
        Application app = RuntimeEnvironment.getApplication();
        UserModel user = new UserModel();
        user.id = userId;
        user.userName = userName;
        user.save();
        PreferenceUtil.getInstance().saveUser(app, token, userId);
    }

    public static void uploadData(String json) {
        RequestBody body = RequestBody.Companion.create(json, MediaType.Companion.parse("application/json;charset=utf-8"));
        RetrofitClient.create(ApiService.class).uploadData(body).compose(RetrofitClient.transformer(printing("uploadData")));
    }

    public static void getData(String time, String size) {
        RetrofitClient.create(ApiService.class).getData(time, size).compose(RetrofitClient.transformer(printing("getData")));
    }

    public static void getAppFunctionConfigs(String appName) {
        RetrofitClient.create(ApiService.class).getAppFunctionConfigs(appName)
                .compose(RetrofitClient.transformer(printing("getAppFunctionConfigs")));
    }

    /** An exception that nothing catches, on a thread of the app's. */
    public static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "app-worker");
        t.start();
        t.join();
    }

    /** The SDK's error log files (logcat/*error.txt), line by line. */
    public static void errorLog() throws Exception {
        File[] files = new File(FileUtil.getInstance().getDir("logcat")).listFiles((d, n) -> n.endsWith("error.txt"));
        if (files == null || files.length == 0) Start.say("no error log");
        else for (File f : files) {
            Start.say(f.getName() + ":");
            for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("[\r\n]+")) {
                Start.say("  " + line);
            }
        }
    }

    static <T> Observer<T> printing(String call) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                Start.say("observer " + call + ".onNext <- " + t.getClass().getSimpleName() + " " + gson.toJson(t));
            }

            @Override
            public void onError(Throwable e) {
                Start.say("observer " + call + ".onError <- " + e.getClass().getName() + " " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Start.say("observer " + call + ".onComplete");
            }
        };
    }
}
