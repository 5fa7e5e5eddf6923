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
import org.robolectric.shadows.ShadowLog;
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
 * A line may also call the SDK as an app would ({@code DataClient.syncSetTime}) or make a watch stand-in act
 * ({@link #APP}). The page, the Application and callbacks (UniJSCallback, observers, listeners) are filled in
 * by the host, and every value handed to a callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] HOOKS = {
            "vdts.healthpie.uniplugin.Ble_AppProxy", "com.vallanor.t2.T2AppProxy", "com.vallanor.tool.ToolAppProxy"};
    static final String[] MODULES = {
            "vdts.healthpie.uniplugin.BleModule", "com.vallanor.t2.T2Module", "com.vallanor.tool.ToolModule"};

    /** What a line may call besides the modules: the SDK as an app uses it, and the watch stand-ins. */
    static final Map<String, String> APP = new LinkedHashMap<>();

    static {
        APP.put("SdkClient", "com.norsavo.blewatch.base.sdk.SdkClient");
        APP.put("BluetoothSdkClient", "com.norsavo.blewatch.base.sdk.BluetoothSdkClient");
        APP.put("DataClient", "com.norsavo.blewatch.base.sdk.DataClient");
        APP.put("LoadDataUtil", "com.norsavo.blewatch.base.db.LoadDataUtil");
        APP.put("SportSyncVm", "com.norsavo.blewatch.base.vm.SportSyncVm");
        APP.put("Watch", "example.Watch");
        APP.put("WtWatch", "standin.WtWatch");
        APP.put("T2Watch", "standin.T2Watch");
        APP.put("Phone", "standin.Phone");
        APP.put("Server", "standin.Server");
        APP.put("Api", "example.Api");
        APP.put("ServerConfig", "config.ServerConfig$Companion");
        APP.put("PreferenceUtil", "common.PreferenceUtil");
        APP.put("TopExceptionHandler", "common.TopExceptionHandler");
        APP.put("SdkPage", "example.SdkPage");
        APP.put("ContactUtil", "util.ContactUtil");
        APP.put("FemaleHealthyHelper", "health.FemaleHealthyHelper");
        APP.put("HealthCardVm", "health.HealthCardVm");
        APP.put("Dials", "example.Dials");
    }

    final Map<String, UniModule> modules = new LinkedHashMap<>();
    AppCompatActivity page;
    int toasts;
    Dialog lastDialog;
    /** The app's pages that are open, by class: a line calls the open one (SdkPage.cards ...). */
    final Map<Class<?>, android.app.Activity> open = new LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("logcat")) ShadowLog.stream = System.out;
        // An app's main thread is named "main", and the SDK tells it by that name
        Thread.currentThread().setName("main");
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        for (String name : HOOKS) {
            Class<?> c = load(name);
            if (c == null) continue;
            UniAppHookProxy hook = (UniAppHookProxy) c.getDeclaredConstructor().newInstance();
            hook.onCreate(app);
            say("hook " + c.getSimpleName() + ".onCreate done");
        }
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
                    if (m.getName().equals("onActivityCreated")) open.put(a[0].getClass(), (android.app.Activity) a[0]);
                    if (m.getName().equals("onActivityDestroyed")) open.remove(a[0].getClass(), a[0]);
                    return null;
                }));
        page = Robolectric.buildActivity(Page.class).setup().get();
        system();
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
        String target = parts[0].substring(0, dot), methodName = parts[0].substring(dot + 1);
        JSONArray values = args.isEmpty() ? new JSONArray() : JSON.parseArray("[" + args + "]");
        UniModule module = modules.get(target);
        if (module != null) {
            for (Method m : module.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class)) {
                    call(module, m, values);
                    return;
                }
            }
            say(target + " has no @UniJSMethod " + methodName);
        } else if (APP.containsKey(target)) {
            Class<?> c = load(APP.get(target));
            if (c == null) return;
            for (Method m : c.getMethods()) {
                if (m.getName().equals(methodName) && jsonParameters(m) == values.size()) {
                    call(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : instanceOf(c), m, values);
                    return;
                }
            }
            say(target + " has no " + methodName + " taking " + values.size() + " JSON arguments");
        } else {
            say(target + " is not in the build yet");
        }
    }

    /** Calls as the host or an app would: the page, the Application and printing callbacks are filled in. */
    void call(Object target, Method method, JSONArray values) throws Exception {
        Type[] types = method.getGenericParameterTypes();
        Class<?>[] classes = method.getParameterTypes();
        Object[] actual = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> c = classes[i];
            if (c == Application.class) {
                actual[i] = RuntimeEnvironment.getApplication();
            } else if (c.isInstance(page)) {
                actual[i] = page;
            } else if (hostFilled(c)) {
                String name = method.getName() + (c == UniJSCallback.class ? "" : " " + c.getSimpleName());
                actual[i] = java.lang.reflect.Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c},
                        (proxy, m, a) -> {
                            if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
                            say("callback " + name + "." + m.getName() + " <- " + show(a == null ? null : a.length == 1 ? a[0] : a));
                            return null;
                        });
            } else {
                actual[i] = values.getObject(next++, types[i]);
            }
        }
        Object result = method.invoke(target, actual);
        if (method.getReturnType() != void.class) say("returned " + (result != null && result == target ? "itself" : show(result)));
    }

    /** Interfaces that the caller hands in as callbacks, not as JSON values. */
    static boolean hostFilled(Class<?> c) {
        return c.isInterface() && !c.getName().startsWith("java.");
    }

    int jsonParameters(Method m) {
        int n = 0;
        for (Class<?> c : m.getParameterTypes()) {
            if (c != Application.class && !c.isInstance(page) && !hostFilled(c)) n++;
        }
        return n;
    }

    /** The SDK's singletons as an app reaches them: INSTANCE, getInstance(), newInstance() or getInstance(context). */
    Object instanceOf(Class<?> c) throws Exception {
        // a Kotlin companion (APP names it Outer$Companion): its one instance is Outer.Companion
        if (c.getSimpleName().equals("Companion")) return c.getEnclosingClass().getField("Companion").get(null);
        if (open.containsKey(c)) return open.get(c);
        try {
            return c.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException e) {
            for (String factory : new String[]{"getInstance", "newInstance"}) {
                try {
                    return c.getMethod(factory).invoke(null);
                } catch (NoSuchMethodException e2) {
                    // the next way
                }
            }
            return c.getMethod("getInstance", android.content.Context.class).invoke(null, page.getApplicationContext());
        }
    }

    /** JSON for plain values; other objects as their text, so that no getter of theirs runs. */
    static String show(Object o) {
        boolean plain = o == null || o instanceof Number || o instanceof CharSequence || o instanceof Boolean
                || o instanceof Enum || o instanceof Map || o instanceof java.util.Collection || o.getClass().isArray();
        if (!plain) return String.valueOf(o);
        try {
            return JSON.toJSONString(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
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

    /** The phone around the app comes up with it (the system's part that Robolectric leaves out). */
    static void system() throws Exception {
        try {
            Class.forName("standin.Phone").getMethod("system").invoke(null);
        } catch (ClassNotFoundException e) {
            say("the phone stand-in is not in the build yet");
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
