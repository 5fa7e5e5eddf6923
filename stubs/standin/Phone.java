/*
 * Stand-in for the phone around the app under Robolectric: the parts of the system that Robolectric leaves
 * inert, and the user's hands. It creates the services the app binds (onCreate, onBind) and starts and
 * stops those it asks for, and reports them to ActivityManager as running; binds the notification listeners the user allows and posts notifications to
 * them; sets the telephony call state; holds contacts and a ringtone; opens the screens the app asks for,
 * launching the app's own activities and handing their results back; and shows what the app played, pressed
 * and logged. Services, screens and results are handled each 10 ms of the main looper's clock ("wait").
 * It also keeps the contacts' phone numbers (sorted by their pinyin sort key), turns location on and gives GPS
 * fixes, answers the permission dialog, and holds gallery pictures that its image picker hands back.
 */
package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Phone {
    static Application app;
    static final Handler main = new Handler(Looper.getMainLooper());
    static final Map<String, Object> services = new LinkedHashMap<>();
    static final Set<String> started = new LinkedHashSet<>();
    static final Set<String> bound = new LinkedHashSet<>();
    /** Services that the app itself bound and has not unbound. */
    static final Set<String> appBound = new LinkedHashSet<>();
    /** Services that an app binds to get their binder, but are created only when first bound. */
    static final Map<String, Object> bindable = new LinkedHashMap<>();
    static final Map<String, String> contacts = new HashMap<>();
    static final Map<MediaPlayer, String> players = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<String, Integer> logsSeen = new HashMap<>();
    static Activity opener;
    static int request;
    static Activity top;
    static int notificationId;
    static int keysSeen;
    static int volume = -1;
    /** Devices whose bond the system follows, with the bond state the app was last told. */
    static final Map<android.bluetooth.BluetoothDevice, Integer> bonds = new LinkedHashMap<>();

    /** Sets the phone up for the running Application (Robolectric makes one per test). */
    static void ready() {
        Application now = (Application) Robo.callStatic("org.robolectric.RuntimeEnvironment", "getApplication");
        if (now == app) {
            return;
        }
        app = now;
        for (Map<?, ?> state : Arrays.asList(services, bindable, contacts, players, logsSeen, bonds)) {
            state.clear();
        }
        started.clear();
        bound.clear();
        appBound.clear();
        opener = top = null;
        notificationId = keysSeen = 0;
        volume = -1;
        Robo.callStatic("org.robolectric.shadows.ShadowMediaPlayer", "setMediaInfoProvider", Robo.proxy(
                "org.robolectric.shadows.ShadowMediaPlayer$MediaInfoProvider", args -> ringtone()));
        Robo.callStatic("org.robolectric.shadows.ShadowMediaPlayer", "setCreateListener", Robo.proxy(
                "org.robolectric.shadows.ShadowMediaPlayer$CreateListener", args -> players.put((MediaPlayer) args[0], "")));
        Robo.callStatic("org.robolectric.shadows.ShadowContentResolver", "registerProviderInternal",
                ContactsContract.AUTHORITY, new Contacts());
        inbox.clear();
        Robo.callStatic("org.robolectric.shadows.ShadowContentResolver", "registerProviderInternal", "sms", new Sms());
        bindableServices();
        // alarms go off when the clock reaches them
        Robo.callStatic("org.robolectric.shadows.ShadowAlarmManager", "setAutoSchedule", true);
        main.postDelayed(Phone::tick, 10);
    }

    /** The system comes up with the app: from now on its services can be bound and started. */
    public static void system() {
        ready();
    }

    /** The app's services whose binder exists before onCreate can be bound. */
    static void bindableServices() {
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_SERVICES);
            for (android.content.pm.ServiceInfo service : info.services == null ? new android.content.pm.ServiceInfo[0] : info.services) {
                java.lang.reflect.Method getBinder;
                try {
                    getBinder = Robo.type(service.name).getMethod("getBinder");
                } catch (NoSuchMethodException e) {
                    continue;
                }
                ComponentName component = new ComponentName(app, service.name);
                Object controller = Robo.callStatic("org.robolectric.Robolectric", "buildService", Robo.type(service.name),
                        new Intent().setComponent(component));
                Robo.call(Robo.shadow(app), "setComponentNameAndServiceForBindService", component,
                        getBinder.invoke(Robo.call(controller, "get")));
                bindable.put(service.name, controller);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void addContact(String name, String number) {
        ready();
        contacts.put(number, name);
        phoneRow(name, number);
        say("contact " + name + " " + number);
    }

    /** The user allows notification access; the system binds the app's notification listeners. */
    public static void allowNotificationAccess() {
        ready();
        List<String> allowed = new ArrayList<>();
        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE);
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, 0)) {
            ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            allowed.add(component.flattenToString());
            Object controller = service(component.getClassName(), new Intent(bind).setComponent(component));
            Robo.call(controller, "bind");
            bound.add(component.getClassName());
            ((NotificationListenerService) Robo.call(controller, "get")).onListenerConnected();
            say("notification access allowed; the system bound " + info.serviceInfo.name);
        }
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", String.join(":", allowed));
        publish();
    }

    /** An app posts a notification; the system hands it to the bound listeners. */
    public static void postNotification(String packageName, String title, String text) {
        ready();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, ++notificationId, null,
                Process.myUid(), Process.myPid(), notification, Process.myUserHandle(), null, System.currentTimeMillis());
        say("notification from " + packageName + " to " + bound.size() + " listener(s)");
        for (String name : bound) {
            ((NotificationListenerService) Robo.call(services.get(name), "get")).onNotificationPosted(sbn);
        }
    }

    /** The telephony call state: 0 idle, 1 ringing, 2 off-hook. */
    public static void callState(int state, String number) {
        ready();
        Set<TelephonyManager> managers = Collections.newSetFromMap(new IdentityHashMap<>());
        managers.add(app.getSystemService(TelephonyManager.class));
        for (Object controller : services.values()) {
            managers.add(((Service) Robo.call(controller, "get")).getSystemService(TelephonyManager.class));
        }
        say("call state " + state + " " + number);
        for (TelephonyManager manager : managers) {
            Robo.call(Robo.shadow(manager), "setCallState", state, number);
        }
    }

    /** The user turns Bluetooth on or off. */
    public static void bluetooth(boolean on) {
        ready();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int previous = adapter.getState();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
        say("Bluetooth " + (on ? "on" : "off"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /** The user allows the app these permissions in the system's dialog. */
    public static void allow(String[] permissions) {
        ready();
        Robo.call(Robo.shadow(app), "grantPermissions", (Object) permissions);
        if (Arrays.asList(permissions).contains("android.permission.SCHEDULE_EXACT_ALARM")) {
            // "alarms & reminders" is a special access that the user turns on in the settings
            Robo.callStatic("org.robolectric.shadows.ShadowAlarmManager", "setCanScheduleExactAlarms", true);
        }
        say("the user allows " + String.join(", ", permissions));
    }

    /** The user turns location services on or off. */
    public static void location(boolean on) {
        ready();
        Object shadow = Robo.shadow(app.getSystemService(android.location.LocationManager.class));
        Robo.call(shadow, "setLocationEnabled", on);
        Robo.call(shadow, "setProviderEnabled", android.location.LocationManager.GPS_PROVIDER, on);
        Robo.call(shadow, "setProviderEnabled", android.location.LocationManager.NETWORK_PROVIDER, on);
        say("location services " + (on ? "on" : "off"));
    }

    /**
     * The system's companion-device dialog for the app's last request: it found the watch at mac, hands the app
     * its chooser, and the user picks the watch, which becomes the app's associated device.
     */
    public static void pickCompanion(String mac) {
        ready();
        Object shadow = Robo.shadow(app.getSystemService(android.companion.CompanionDeviceManager.class));
        android.companion.CompanionDeviceManager.Callback callback =
                (android.companion.CompanionDeviceManager.Callback) Robo.call(shadow, "getLastAssociationCallback");
        if (callback == null) {
            say("no app asked to pair a companion device");
            return;
        }
        android.bluetooth.BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        say("the companion dialog found " + mac + "; the user picks it");
        callback.onAssociationPending(android.app.PendingIntent.getActivity(app, 0, new Intent("android.companion.CHOOSER"),
                android.app.PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        android.companion.AssociationInfo info = new android.companion.AssociationInfo.Builder(1, 0, app.getPackageName())
                .setDeviceMacAddress(android.net.MacAddress.fromString(mac)).setDisplayName(device.getName())
                .setAssociatedDevice(new android.companion.AssociatedDevice(device)).build();
        Robo.call(shadow, "addAssociation", info);
        callback.onAssociationCreated(info);
        screens();
    }

    /** The system follows the bond with device and tells the app of each change. */
    static void watchBond(android.bluetooth.BluetoothDevice device) {
        ready();
        bonds.put(device, device.getBondState());
    }

    /**
     * A link with device came up or went down: the system counts it among the connected GATT devices and tells
     * the app.
     */
    static void link(android.bluetooth.BluetoothDevice device, boolean connected) {
        ready();
        if (connected) {
            Robo.call(Robo.shadow(app.getSystemService(android.bluetooth.BluetoothManager.class)), "addDevice",
                    android.bluetooth.BluetoothProfile.GATT, android.bluetooth.BluetoothProfile.STATE_CONNECTED, device);
        } else {
            ((List<?>) Robo.staticField("org.robolectric.shadows.ShadowBluetoothManager", "bleDevices")).clear();
        }
        app.sendBroadcast(new Intent(connected ? android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED
                : android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Bonds that changed since the app was last told: the system broadcasts each change. */
    static void bondChanges() {
        for (Map.Entry<android.bluetooth.BluetoothDevice, Integer> bond : bonds.entrySet()) {
            int now = bond.getKey().getBondState();
            if (now != bond.getValue()) {
                say("bond with " + bond.getKey().getAddress() + ": " + bond.getValue() + " -> " + now);
                app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, bond.getKey())
                        .putExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, bond.getValue())
                        .putExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, now));
                bond.setValue(now);
            }
        }
    }

    /** The page opens one of the app's activities for a result, as a uni-app page opens a native page. */
    public static void openPage(Activity page, String className, int requestCode) {
        ready();
        opener = page;
        request = requestCode;
        page.startActivityForResult(new Intent().setClassName(page, className), requestCode);
        say("the page opens " + className + " for request " + requestCode);
        screens();
    }

    /** The user taps the view showing text, in the dialog on screen or else in the activity on top. */
    public static void tap(String text) {
        ready();
        Dialog dialog = (Dialog) Robo.callStatic("org.robolectric.shadows.ShadowDialog", "getLatestDialog");
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top != null ? top.getWindow().getDecorView() : null;
        View view = root == null ? null : find(root, text);
        if (view == null) {
            say("nothing on screen shows \"" + text + "\"");
            return;
        }
        say("tap \"" + text + "\"");
        view.performClick();
        screens();
    }

    /** The user sets the music volume. */
    public static void musicVolume(Activity page, int level) {
        ready();
        page.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        volume = level;
        say("music volume set to " + level);
    }

    /** What the app played and pressed on the page: media players, music volume, media keys. */
    public static void sounds(Activity page) {
        ready();
        synchronized (players) {
            for (MediaPlayer player : players.keySet()) {
                Object shadow = Robo.shadow(player);
                say("media player " + field(Robo.call(shadow, "getDataSource"), "dataSource") + ": " + Robo.call(shadow, "getState"));
            }
        }
        AudioManager audio = page.getSystemService(AudioManager.class);
        int now = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        say("music volume " + (volume < 0 ? "" : volume + " -> ") + now);
        volume = now;
        List<?> keys = (List<?>) Robo.call(Robo.shadow(audio), "getDispatchedMediaKeyEvents");
        for (; keysSeen < keys.size(); keysSeen++) {
            KeyEvent key = (KeyEvent) keys.get(keysSeen);
            say("media key " + keyName(key.getKeyCode()) + (key.getAction() == KeyEvent.ACTION_UP ? " up" : " down"));
        }
    }

    /** The app's log lines under tag since the last look. */
    public static void logcat(String tag) {
        ready();
        List<?> logs = (List<?>) Robo.callStatic("org.robolectric.shadows.ShadowLog", "getLogsForTag", tag);
        int seen = logsSeen.getOrDefault(tag, 0);
        for (Object item : logs.subList(Math.min(seen, logs.size()), logs.size())) {
            say("logcat " + tag + ": " + field(item, "msg"));
        }
        logsSeen.put(tag, logs.size());
    }

    static void tick() {
        Object shadowApp = Robo.shadow(app);
        if (!((List<?>) Robo.call(shadowApp, "getBoundServiceConnections")).isEmpty()) {
            for (String name : new ArrayList<>(bindable.keySet())) {
                if (!services.containsKey(name)) {
                    Robo.call(Robo.call(service(name, null), "bind"), "get");
                    appBound.add(name);
                    say("the system created " + name + " for the app that bound it");
                }
            }
        } else {
            for (String name : new ArrayList<>(appBound)) {
                appBound.remove(name);
                Robo.call(services.get(name), "unbind");
                say("the app unbound " + name);
                if (!started.contains(name)) {
                    Robo.call(services.remove(name), "destroy");
                }
            }
        }
        for (Intent intent; (intent = (Intent) Robo.call(shadowApp, "getNextStartedService")) != null; ) {
            String name = intent.getComponent().getClassName();
            Object controller = service(name, intent);
            Robo.call(controller, "startCommand", 0, started.size() + 1);
            started.add(name);
            say("the system started " + name + (foreground(name) ? " in the foreground" : ""));
            publish();
        }
        for (Intent intent; (intent = (Intent) Robo.call(shadowApp, "getNextStoppedService")) != null; ) {
            String name = intent.getComponent().getClassName();
            if (started.remove(name) && !bound.contains(name) && !appBound.contains(name)) {
                Robo.call(services.remove(name), "destroy");
            }
            say("the system stopped " + name + (bound.contains(name) ? " (still bound as a listener)" : ""));
            publish();
        }
        screens();
        bondChanges();
        downloads();
        main.postDelayed(Phone::tick, 10);
    }

    /** Screens the app asked for: its own activities are launched, others are shown by their action. */
    static void screens() {
        Object shadowApp = Robo.shadow(app);
        List<Intent> asked = new ArrayList<>();
        for (Intent intent; (intent = (Intent) Robo.call(shadowApp, "getNextStartedActivity")) != null; ) {
            asked.add(0, intent);
        }
        for (Intent intent : asked) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Object controller = Robo.callStatic("org.robolectric.Robolectric", "buildActivity", Robo.type(component.getClassName()), intent);
                top = (Activity) Robo.call(Robo.call(controller, "setup"), "get");
                say("the system launched " + component.getClassName());
            } else {
                say("the system opened the screen " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
            }
        }
        if (top != null && top.isFinishing()) {
            Object shadow = Robo.shadow(top);
            int resultCode = (Integer) Robo.call(shadow, "getResultCode");
            Intent data = (Intent) Robo.call(shadow, "getResultIntent");
            say(top.getClass().getName() + " finished with result code " + resultCode + " and extras " + (data == null ? null : data.getExtras()));
            if (opener != null) {
                Robo.call(Robo.shadow(opener), "callOnActivityResult", request, resultCode, data);
                say("result handed to the page for request " + request);
            }
            top = null;
        }
    }

    private static Object service(String name, Intent intent) {
        Object controller = services.get(name);
        if (controller == null) {
            controller = bindable.containsKey(name) ? bindable.get(name)
                    : Robo.callStatic("org.robolectric.Robolectric", "buildService", Robo.type(name), intent);
            Robo.call(controller, "create");
            services.put(name, controller);
        }
        return controller;
    }

    private static boolean foreground(String name) {
        Object shadow = Robo.shadow(Robo.call(services.get(name), "get"));
        return Robo.call(shadow, "getLastForegroundNotification") != null && !(Boolean) Robo.call(shadow, "isForegroundStopped");
    }

    /** Tells ActivityManager which services run. */
    private static void publish() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.process = app.getPackageName();
            info.pid = Process.myPid();
            info.started = started.contains(name);
            info.foreground = info.started && foreground(name);
            running.add(info);
        }
        Robo.call(Robo.shadow(app.getSystemService(ActivityManager.class)), "setServices", running);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String keyName(int code) {
        for (java.lang.reflect.Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith("KEYCODE_MEDIA_") && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(code);
    }

    private static Object ringtone() {
        try {
            return Robo.type("org.robolectric.shadows.ShadowMediaPlayer$MediaInfo").getConstructor(int.class, int.class).newInstance(30000, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void say(String s) {
        System.out.println("[phone] " + s);
    }

    /** Text messages received, oldest first: sender and text. */
    static final List<String[]> inbox = new ArrayList<>();

    /** A text message arrives: the system stores it in the SMS inbox and tells those who watch the store. */
    public static void sms(String from, String text) {
        ready();
        inbox.add(new String[]{from, text});
        say("SMS from " + from + ": " + text);
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    /** The SMS store: content://sms/inbox gives the messages newest first (_id, address, body). */
    static class Sms extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body"});
            for (int i = inbox.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{i + 1, inbox.get(i)[0], inbox.get(i)[1]});
            }
            return cursor;
        }
    }

    /**
     * The contacts' phone lookup: content://com.android.contacts/phone_lookup/NUMBER gives the name; and their
     * phone numbers, content://com.android.contacts/data/phones, with selection and sort order as asked.
     */
    static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPath().startsWith("/data/phones")) {
                return phones().query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            String name = contacts.get(uri.getLastPathSegment());
            if (name != null) {
                cursor.addRow(new Object[]{name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- the contacts' phone numbers, the location, the gallery and the permission dialog ----

    static android.database.sqlite.SQLiteDatabase phones;
    static Application phonesOf;

    /** The phone numbers table of the contacts provider, one row a number, for the running Application. */
    static android.database.sqlite.SQLiteDatabase phones() {
        if (phonesOf != app) {
            phonesOf = app;
            phones = android.database.sqlite.SQLiteDatabase.create(null);
            phones.execSQL("CREATE TABLE phones (" + ContactsContract.CommonDataKinds.Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " TEXT, "
                    + ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " TEXT COLLATE NOCASE, "
                    + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT, "
                    + ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI + " TEXT, "
                    + ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " INTEGER)");
        }
        return phones;
    }

    /** A contact's number as the provider stores it; the same name and number twice (two accounts) are two rows. */
    static void phoneRow(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey(name));
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        phones().insert("phones", null, row);
    }

    /** The system's sort key for a Chinese locale: each Han character as its pinyin and itself, "ZHANG 张 SAN 三". */
    static String sortKey(String name) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                word.append(c);
                continue;
            }
            if (word.toString().trim().length() > 0) {
                tokens.add(word.toString().trim());
            }
            word.setLength(0);
            tokens.add(readings[0] + " " + c);
        }
        if (word.toString().trim().length() > 0) {
            tokens.add(word.toString().trim());
        }
        return String.join(" ", tokens);
    }

    /** The GPS gets a fix: the system hands it to the app's listeners and keeps it as the last known location. */
    public static void gpsFix(double latitude, double longitude) {
        ready();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        say("GPS fix " + latitude + ", " + longitude);
        Robo.call(Robo.shadow(app.getSystemService(android.location.LocationManager.class)), "simulateLocation", fix);
    }

    /** The user allows what the page on top asked for in the system's permission dialog; then the page comes back. */
    public static void allowPermissions() {
        ready();
        Activity asker = top != null ? top : opener;
        Object request = asker == null ? null : Robo.call(Robo.shadow(asker), "getLastRequestedPermission");
        if (request == null) {
            say("no permission dialog on screen");
            return;
        }
        String[] asked = (String[]) field(request, "requestedPermissions");
        Robo.call(Robo.shadow(app), "grantPermissions", (Object) asked);
        say("the user allows " + String.join(", ", asked));
        asker.onRequestPermissionsResult((Integer) field(request, "requestCode"), asked, new int[asked.length]);
        lifecycle(asker, "performPause");
        lifecycle(asker, "performResume", false, "permission dialog closed");
    }

    private static void lifecycle(Activity activity, String name, Object... args) {
        try {
            for (java.lang.reflect.Method method : Activity.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    method.invoke(activity, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no Activity." + name);
    }

    static final Map<String, java.io.File> gallery = new LinkedHashMap<>();
    static Application galleryOf;

    /** A picture in the phone's gallery, a solid colour; the media store gives it a content Uri. */
    public static String addImage(String name, String color) {
        ready();
        if (galleryOf != app) {
            galleryOf = app;
            gallery.clear();
            Gallery provider = new Gallery();
            android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
            info.authority = android.provider.MediaStore.AUTHORITY;
            provider.attachInfo(app, info);
            Robo.callStatic("org.robolectric.shadows.ShadowContentResolver", "registerProviderInternal", info.authority, provider);
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.parseColor(color));
        Uri uri = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.size() + 1);
        try {
            java.io.File file = java.io.File.createTempFile("gallery-" + name, ".png");
            file.deleteOnExit();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            gallery.put(uri.toString(), file);
            Robo.call(Robo.shadow(app.getContentResolver()), "registerInputStreamSupplier", uri,
                    (java.util.function.Supplier<java.io.InputStream>) () -> open(file));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        say("gallery image " + name + " (" + color + ") at " + uri);
        return uri.toString();
    }

    /** The user picks the gallery image at uri in the picker that the page on top opened; the picker hands it back. */
    public static void pickImage(String uri) {
        ready();
        Activity asker = top != null ? top : opener;
        Object asked = asker == null ? null : Robo.call(Robo.shadow(asker), "getNextStartedActivityForResult");
        Intent request = asked == null ? null : (Intent) field(asked, "intent");
        if (request == null || !(Intent.ACTION_PICK.equals(request.getAction()) || Intent.ACTION_GET_CONTENT.equals(request.getAction()))) {
            say("no image picker on screen");
            return;
        }
        say("the user picks " + uri);
        Robo.call(Robo.shadow(asker), "receiveResult", request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    private static java.io.InputStream open(java.io.File file) {
        try {
            return new java.io.FileInputStream(file);
        } catch (java.io.FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The media store: content://media/external/images/media/N is a picture (its type; an empty row set for
     * queries). Robolectric's content resolver opens the picture's PNG (registered with addImage).
     */
    static class Gallery extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }

        @Override
        public String getType(Uri uri) {
            return gallery.containsKey(uri.toString()) ? "image/png" : null;
        }

        /** The picture's file, read-only, as the media store opens it for a file descriptor. */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            java.io.File file = gallery.get(uri.toString());
            if (file == null) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * The system's DownloadManager: Robolectric's keeps the requests the app enqueues but downloads nothing. Each new
     * request (status 0) is fetched here off the main thread into the destination the app asked for; its status, size
     * and title (the file name, when the app gave none, as the system does) are set, and ACTION_DOWNLOAD_COMPLETE is
     * broadcast with its id. A server that cannot be reached is tried until DOWNLOAD_TIMEOUT_MS has passed (the
     * system's own timeout, shortened), then the download fails, as does one the server answers with an error.
     */
    static final int DOWNLOAD_TIMEOUT_MS = 6000;

    static void downloads() {
        List<Map.Entry<?, ?>> requests;
        synchronized (Robo.type("org.robolectric.shadows.ShadowDownloadManager")) {
            requests = new ArrayList<>(((Map<?, ?>) Robo.staticField("org.robolectric.shadows.ShadowDownloadManager", "requestMap")).entrySet());
        }
        for (Map.Entry<?, ?> entry : requests) {
            android.app.DownloadManager.Request request = (android.app.DownloadManager.Request) entry.getValue();
            Object shadow = Robo.shadow(request);
            if ((Integer) Robo.call(shadow, "getStatus") != 0) {
                continue;
            }
            long id = (Long) entry.getKey();
            Uri url = (Uri) Robo.call(shadow, "getUri");
            java.io.File file = new java.io.File(((Uri) Robo.call(shadow, "getDestination")).getPath());
            if (Robo.call(shadow, "getTitle") == null) {
                request.setTitle(file.getName());
            }
            Robo.call(shadow, "setStatus", android.app.DownloadManager.STATUS_RUNNING);
            say("the system downloads " + url + " to " + file.getName() + " (download " + id + ")");
            Application of = app;
            new Thread(() -> {
                long size = fetch(url.toString(), file);
                main.post(() -> {
                    if (of != app) {
                        return;
                    }
                    Robo.call(shadow, "setStatus", size >= 0 ? android.app.DownloadManager.STATUS_SUCCESSFUL
                            : android.app.DownloadManager.STATUS_FAILED);
                    if (size >= 0) {
                        Robo.call(shadow, "setTotalSize", size);
                        Robo.call(shadow, "setBytesSoFar", size);
                    }
                    say("download " + id + (size >= 0 ? " done, " + size + " bytes" : " failed"));
                    app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
                });
            }, "download-" + id).start();
        }
    }

    /** Fetches url into file: its size, or -1 when the server answers with an error or cannot be reached in time. */
    static long fetch(String url, java.io.File file) {
        long deadline = System.currentTimeMillis() + DOWNLOAD_TIMEOUT_MS;
        while (true) {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setConnectTimeout(DOWNLOAD_TIMEOUT_MS);
                connection.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
                if (connection.getResponseCode() / 100 != 2) {
                    say("the server answered " + connection.getResponseCode() + " for " + url);
                    return -1;
                }
                file.getParentFile().mkdirs();
                try (java.io.InputStream in = connection.getInputStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    return in.transferTo(out);
                }
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() >= deadline) {
                    file.delete();
                    say("no answer from " + url + ": " + e.getMessage());
                    return -1;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    return -1;
                }
            }
        }
    }
}
