package example;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: does uni-app's part under Robolectric and no more. It creates the Application, runs
 * every app hook, opens a page, creates the modules on it, then runs the calls file named by
 * -Dcalls, one JS call a line:
 * <pre>
 *   Module.method [JSON arguments, comma separated]   e.g. BleModule.connectDevice {"macEt":"AA:BB:CC:DD:EE:FF"}
 *   wait MILLIS                                        lets the page's clock and the background work run
 *   # comment
 * </pre>
 * A UniJSCallback parameter is filled by the host: each value handed to it is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] HOOKS = {
            "vdts.healthpie.uniplugin.Ble_AppProxy", "com.vallanor.t2.T2AppProxy", "com.vallanor.tool.ToolAppProxy"};
    static final String[] MODULES = {
            "vdts.healthpie.uniplugin.BleModule", "com.vallanor.t2.T2Module", "com.vallanor.tool.ToolModule"};

    final Map<String, UniModule> modules = new LinkedHashMap<>();
    int toasts;
    Dialog lastDialog;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        for (String name : HOOKS) {
            Class<?> c = load(name);
            if (c == null) continue;
            UniAppHookProxy hook = (UniAppHookProxy) c.getDeclaredConstructor().newInstance();
            hook.onCreate(app);
            say("hook " + c.getSimpleName() + ".onCreate done");
        }
        AppCompatActivity page = Robolectric.buildActivity(Page.class).setup().get();
        AbsSDKInstance instance = new AbsSDKInstance() {
            @Override
            public android.content.Context getContext() {
                return page;
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                say("global event " + eventName + " " + JSON.toJSONString(params));
            }
        };
        for (String name : MODULES) {
            Class<?> c = load(name);
            if (c == null) continue;
            UniModule module = (UniModule) c.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = instance;
            modules.put(c.getSimpleName(), module);
        }
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("");
            say("> " + line);
            try {
                run(line);
            } catch (InvocationTargetException e) {
                say("threw " + e.getCause());
            } catch (Exception e) {
                say("error " + e);
            }
            idle(0);
        }
    }

    void run(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String args = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            idle(Long.parseLong(args));
            return;
        }
        int dot = parts[0].indexOf('.');
        String moduleName = parts[0].substring(0, dot), methodName = parts[0].substring(dot + 1);
        UniModule module = modules.get(moduleName);
        if (module == null) {
            say(moduleName + " is not in the build yet");
            return;
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class)) method = m;
        }
        if (method == null) {
            say(moduleName + " has no @UniJSMethod " + methodName);
            return;
        }
        JSONArray values = args.isEmpty() ? new JSONArray() : JSON.parseArray("[" + args + "]");
        Type[] types = method.getGenericParameterTypes();
        Object[] actual = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                actual[i] = (UniJSCallback) data -> say("callback " + methodName + " <- " + JSON.toJSONString(data));
            } else {
                actual[i] = values.getObject(next++, types[i]);
            }
        }
        Object result = method.invoke(module, actual);
        if (method.getReturnType() != void.class) say("returned " + JSON.toJSONString(result));
    }

    /** Runs the page's looper for the given time and gives background threads the same time. */
    void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(Math.min(50, millis), java.util.concurrent.TimeUnit.MILLISECONDS);
            if (millis > 0) Thread.sleep(Math.min(50, millis));
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            TextView message = dialog.findViewById(android.R.id.message);
            say("dialog \"" + (message != null ? message.getText() : dialog) + "\"");
        }
    }

    static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            say(name.substring(name.lastIndexOf('.') + 1) + " is not in the build yet");
            return null;
        }
    }

    static void say(String s) {
        System.out.println(s.isEmpty() ? "" : "[start] " + s);
    }

    /** The page that the modules run on, as a uni-app page is an Activity. */
    public static class Page extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }
}
