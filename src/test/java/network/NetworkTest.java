/*
 * Runs RetrofitClient and ApiService against two local servers named test and release. The tests
 * check which server gets each request, what comes back, and how error codes and a dead server
 * reach the observer. They also check how an uncaught exception is logged to a file and uploaded.
 * Before each test the app starts, both server URLs go to SdkClient, and a user with a token is
 * saved. After each test every server stops and the default handler is restored.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norsavo.blewatch.base.Model.DeviceConfigBean;
import com.norsavo.blewatch.base.Model.DownloadDataBean;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.SdkClient;
import com.vallanor.t2.T2AppProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import common.PreferenceUtil;
import common.TopExceptionHandler;
import config.ServerConfig;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.Server;
import util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept when the test object is built, before startApp runs, so stop can restore it after a
     * test replaces it.
     */
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startApp() throws Exception {
        // Each test is a new process: the client, built once per process, is built again on this app.
        RetrofitClient.client = null;
        RetrofitClient.retrofitCache.clear();
        new T2AppProxy().onCreate(app);
        HashMap<String, String> params = new HashMap<>();
        // Both URLs go through initParams; the saved switch flag later decides which one a request
        // uses.
        params.put("SERVER_URL_TEST", Server.start("test"));
        params.put("SERVER_URL_REL", Server.start("release"));
        SdkClient.INSTANCE.initParams(app, params);
        UserModel user = new UserModel();
        user.id = 7;
        user.userName = "Ann";
        user.save();
        PreferenceUtil.getInstance().saveUser(app, "tok-7", 7);
    }

    @After
    public void stop() {
        Server.stopAll();
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    @Test
    public void switchFlagPicksTheServerThatGetsEachRequest() throws Exception {
        // Trace: with no flag saved, size 1 goes to release; flag 1 sends size 2 to test; flag 0
        // sends size 3 back to release. Release thus records two requests and test records one.
        getData("0", "1");
        ServerConfig.Companion.saveSwitchFlag(1);
        getData("0", "2");
        ServerConfig.Companion.saveSwitchFlag(0);
        getData("0", "3");
        List<String> release = Server.requests("release"), test = Server.requests("test");
        assertEquals(2, release.size());
        // The recorded line holds the query parameters, the token saved in startApp and the
        // project value BleWatch.
        assertTrue(release.get(0), release.get(0).startsWith("GET /data/get {time=0, size=1} token=tok-7 project=BleWatch"));
        assertTrue(release.get(1), release.get(1).contains("size=3"));
        assertEquals(1, test.size());
        assertTrue(test.get(0), test.get(0).contains("size=2"));
    }

    @Test
    public void uploadedDataIsReadBackAndFunctionConfigsRead() throws Exception {
        // Two records are uploaded, at times 100 and 200; a query with time 150 returns only the
        // later one, with its numbers read back as doubles.
        Object uploaded = call(RetrofitClient.create(ApiService.class).uploadData(RequestBody.Companion.create(
                "[{\"time\":100,\"steps\":3200},{\"time\":200,\"steps\":800}]", MediaType.Companion.parse("application/json"))));
        assertEquals(200, ((BaseResponse) uploaded).code);
        DownloadDataBean data = (DownloadDataBean) getData("150", "10");
        assertEquals("[{time=200.0, steps=800.0}]", String.valueOf(data.data));

        // The release server is given a one-entry config list for T2, which getAppFunctionConfigs
        // must read back with its camera switch on.
        Server.functionConfigs("release", "T2", "[{\"appName\":\"T2\",\"productImg\":\"t2.png\",\"cameraSwitch\":true}]");
        DeviceConfigBean configs = (DeviceConfigBean) call(RetrofitClient.create(ApiService.class).getAppFunctionConfigs("T2"));
        assertEquals("T2", configs.getData().get(0).getAppName());
        assertTrue(configs.getData().get(0).cameraSwitch);
    }

    @Test
    public void serverErrorsAndNoAnswerReachTheObserverAndA401ClearsTheUser() throws Exception {
        // A 500 answer reaches the observer as an ApiError that carries that code.
        Server.fail("release", 500);
        ApiErrors.ApiError error = (ApiErrors.ApiError) getData("0", "1");
        assertEquals(500, error.code);

        Server.fail("release", 401);
        // A 401 must log the user out: the stored id becomes -1 and the token becomes empty.
        getData("0", "1");
        assertEquals(-1L, PreferenceUtil.getInstance().getUserId(app));
        assertEquals("", PreferenceUtil.getInstance().getToken(app));

        // With the server stopped there is no answer at all, and that arrives as an ApiError with
        // code -1.
        Server.stop("release");
        assertEquals(-1, ((ApiErrors.ApiError) getData("0", "1")).code);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndUploadedWithVersionAndUser() throws Exception {
        TopExceptionHandler.setAppVersion("2.4.1");
        // The exception is thrown on a new thread, so it reaches the default uncaught-exception
        // handler rather than failing the test.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("the app fell over");
        });
        t.start();
        t.join();
        List<Map<String, String>> crashes = Server.crashes("release");
        String log = "";
        // Polls up to 100 times, 50 ms apart (about 5 s), running the main looper each time. It
        // stops once the server holds a crash and the error.txt file in the logcat directory holds
        // the message.
        for (int i = 0; i < 100 && (crashes.isEmpty() || !log.contains("fell over")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            crashes = Server.crashes("release");
            File[] files = new File(FileUtil.getInstance().getDir("logcat")).listFiles((d, n) -> n.endsWith("error.txt"));
            log = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(log, log.contains("|error|java.lang.IllegalStateException: the app fell over"));
        // The log line names the user model by its class name followed by @.
        assertTrue(log, log.contains("userModel=" + UserModel.class.getName() + "@"));
        assertEquals(1, crashes.size());
        assertEquals("2.4.1", crashes.get(0).get("appVersion"));
        assertEquals("BleWatch", crashes.get(0).get("appName"));
        assertTrue(crashes.get(0).get("stackTrace").startsWith("java.lang.IllegalStateException: the app fell over"));
    }

    @Test
    public void anUncaughtExceptionGoesOnToTheHandlerThatWasThereBefore() throws Exception {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The handler set here records whatever is passed on; the assertion needs the exception to
        // reach it with its message unchanged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        TopExceptionHandler.setAppVersion("2.4.1");
        Thread t = new Thread(() -> {
            throw new IllegalStateException("the app fell over");
        });
        t.start();
        t.join();
        assertEquals("the app fell over", passedOn.get(0).getMessage());
    }

    Object getData(String time, String size) {
        return call(RetrofitClient.create(ApiService.class).getData(time, size));
    }

    /** Calls as an app does, with compose(transformer(observer)), and gives what the observer got first. */
    <T> Object call(io.reactivex.Observable<T> call) {
        List<Object> got = new CopyOnWriteArrayList<>();
        call.compose(RetrofitClient.transformer(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                got.add(t);
            }

            @Override
            public void onError(Throwable e) {
                got.add(e);
            }

            @Override
            public void onComplete() {
            }
        }));
        // Waits up to 200 rounds of 25 ms (about 5 s), idling the main looper each round so
        // results delivered there reach the observer.
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle flushes anything posted after the last check. The first entry is either a
        // response or the Throwable from onError, which callers cast.
        ShadowLooper.idleMainLooper();
        assertTrue("no answer", !got.isEmpty());
        return got.get(0);
    }
}
