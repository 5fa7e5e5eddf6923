/*
 * Finds the device location, asking for coarse and fine location permission when it is missing. If
 * no location is found, it sends stored weather to a connected watch instead. getLocation is the
 * entry point: it drops calls that come too soon after the last one, then either locates at once
 * or asks for permission and locates from the grant callback. locateFromProviders tries GPS and
 * then, if the caller allows it, the network provider, and returns the first cached fix it finds.
 * One lazily built instance is shared.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.hjq.permissions.XXPermissions;
import com.norsavo.blewatch.base.Util.Dt;
import common.PreferenceUtil;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.SdkClient;
import com.norsavo.blewatch.base.vm.SportSyncVm;

public class LocationHelper {
    /**
     * Time in ms of the last call that passed the debounce. It is set before permission is
     * checked, so a call that ends in a permission request still blocks another call within the
     * interval.
     */
    public long lastLocateTime = 0;
    public static LocationHelper instance;

    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each building an instance.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public static final long TIMEOUT_MS = 30_000;
    public static final long MIN_DISTANCE_M = 1;
    public static long shortIntervalMs = 30_000;
    public static long longIntervalMs = 600_000;

    /**
     * Returns a location only when permission is already held and a provider has a cached fix;
     * otherwise it returns null. For example, calls at 10 000 ms and 10 400 ms are 400 ms apart,
     * under 1 000, so the second returns null at once.
     */
    public Location getLocation(LocationManager myLocationManager, boolean needNetwork, LocationListener locationListener, Context context) {
        // 防抖：两次定位至少间隔 1 秒
        if (System.currentTimeMillis() - lastLocateTime < MIN_LOCATE_INTERVAL_MS) {
            return null;
        }
        lastLocateTime = System.currentTimeMillis();


        String[] pers = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // 传入的 context 不是 Activity 且 activity 存在时改用 activity
        if (!(context instanceof Activity) && SdkClient.INSTANCE.getActivity() != null) {
            context = SdkClient.INSTANCE.getActivity();
        }

        // The possibly swapped context is the one used both for the permission request and for the
        // stored-city weather lookup.
        boolean isGranted = XXPermissions.isGranted(context, pers);
        if (isGranted) {
            Dt.d("LocationUtil getLocation ACCESS_FINE_LOCATION return grant");

            Location location = locateFromProviders(myLocationManager, needNetwork, locationListener, context);
            if (location != null) return location;
        } else {
            // Does not wait for the result. A location found after the user grants permission
            // reaches only the listener, not this method's return value.
            requestPermissionsThenLocate(myLocationManager, needNetwork, locationListener, context, pers);
        }
        return null;
    }

    public final void requestPermissionsThenLocate(LocationManager myLocationManager,
                                              boolean needNetwork,
                                              LocationListener locationListener,
                                              Context context,
                                              String[] pers) {
        XXPermissions.with(context)
                .permission(pers)
                .request((permissions, all) -> {
                    // Locating runs only when every requested permission was granted. A partial
                    // grant, such as coarse only, does nothing.
                    if (all) {
                        locateFromProviders(myLocationManager, needNetwork, locationListener, context);
                    }
                });
    }

    /**
     * The one status callback of the helper; registering it again replaces it, so none pile up.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            super.onStarted();

        }

    };

    /**
     * Returns null both when no cached fix exists and after falling back to stored weather.
     */
    public final Location locateFromProviders(LocationManager myLocationManager,
                                         boolean needNetwork,
                                         LocationListener locationListener,
                                         Context context) {
        myLocationManager.registerGnssStatusCallback(gnssStatusCallback);


        boolean gpsIsOpen = isGpsEnabled(myLocationManager);
        if (gpsIsOpen) {
            Dt.d("LocationUtil getLocation gpsIsOpen entry");
            // Leaves the listener registered for ongoing GPS updates, spaced by about
            // MIN_LOCATE_INTERVAL_MS ms and MIN_DISTANCE_M metre.
            myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_LOCATE_INTERVAL_MS, MIN_DISTANCE_M, locationListener);
            // 立即查询一次免等待
            Location gpsLocation = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                Dt.d("LocationUtil getLocation gpsLocation=" + gpsLocation);
                // The cached fix is pushed to the listener by hand, so the listener sees a value
                // at once as well as the caller getting it back.
                locationListener.onLocationChanged(gpsLocation);
                return gpsLocation;
            }
        }

        // Reached when GPS is off or has no cached fix. The network provider is tried only if the
        // caller allows it.
        if (needNetwork && isNetworkEnabled(myLocationManager)) {
            Dt.d("LocationUtil getLocation netLocation entry");
            myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_LOCATE_INTERVAL_MS, MIN_DISTANCE_M, locationListener);

            Location netLocation = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (netLocation != null) {
                Dt.d("LocationUtil getLocation netLocation=" + netLocation);
                locationListener.onLocationChanged(netLocation);
                return netLocation;
            }
        }

        // 以下：定位都没有结果时使用本地天气数据
        Weather weather = LoadDataUtil.newInstance().getWeather(PreferenceUtil.getInstance().getCity(context));
        if (weather != null) {
            Dt.d("LocationUtil getLocation sendWeatherCmd local data");
            sendWeather(weather);
        } else{
            Dt.d("LocationUtil getLocation return null");
        }
        return null;
    }

    public final boolean isNetworkEnabled(LocationManager myLocationManager) {
        return myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public final void sendWeather(Weather weather) {
        // Weather is sent only while the watch is connected; otherwise it is dropped with no
        // retry.
        if(SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED){
            Dt.d("LocationUtil getLocation sendWeatherCmd sendBroadData");
            DataClient.getInstance().syncSetWeather(weather);
        }
    }

    // 防抖最小间隔 1 秒
    public static final long MIN_LOCATE_INTERVAL_MS = 1_000;

    public final boolean isGpsEnabled(LocationManager myLocationManager) {
        return myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 原样返回位置，不做转换
     */
    public Location adjustLocation(Location location, Context context) {
        return location;
    }

}
