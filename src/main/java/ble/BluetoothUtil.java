/*
 * Sets up the process-wide RxAndroidBle client and checks or requests the phone's Bluetooth. init
 * turns on verbose library logging, installs a global RxJava error handler, creates the client and
 * maps its state stream onto BluetoothVm statuses. enableBluetooth first needs location services
 * on Android 10 and later, then the BLUETOOTH_CONNECT permission, and only then shows the system
 * request to enable Bluetooth. isBluetoothEnabled reads the adapter directly. The singleton and
 * the client are both held in static fields.
 */
package ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.hjq.permissions.XXPermissions;
import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.sdk.MyAlerDialog;
import com.norsavo.blewatch.base.sdk.SdkClient;
import com.norsavo.blewatch.base.vm.BluetoothVm;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

public class BluetoothUtil {
    /**
     * Built lazily by getInstance; the public constructor also allows other instances to be made.
     */
    public static BluetoothUtil instance;
    /**
     * Each createRxBleClient call replaces this, so it holds the client made most recently.
     */
    public static RxBleClient rxBleClient;

    public BluetoothUtil() {
    }

    public static BluetoothUtil getInstance() {
        if (instance == null) {
            synchronized (BluetoothUtil.class) {
                if (instance == null) {
                    instance = new BluetoothUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Each call installs the error handler again and makes and subscribes a new client. The
     * context argument is not read; the client is built from SdkClient.mApplication.
     */
    public void init(Context context) {
        LogOptions logOptions = new LogOptions.Builder()
                .setLogLevel(LogConstants.VERBOSE)
                .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                .setUuidsLogSetting(LogConstants.UUIDS_FULL)
                .setShouldLogAttributeValues(true)
                .build();
        RxBleClient.updateLogOptions(logOptions);
        // With a handler installed, RxJava hands errors that have no subscriber left to this
        // callback. Undeliverable errors and disconnects caused by BLE errors are only printed;
        // any other error goes on to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
            if (throwable instanceof UndeliverableException) {
                return;
            }
            if (throwable instanceof BleDisconnectedException) {
                Throwable cause = throwable.getCause();
                if (cause instanceof BleException) {
                    return;
                }
            }
            // The error goes to the current thread's uncaught-exception handler, as an unhandled
            // exception would, and on Android the default handler ends the process.
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
        });
        RxBleClient client = createRxBleClient();
        // The subscription is not kept. Only READY and the two not-enabled or not-available states
        // post a status.
        client.observeStateChanges().subscribe(
                state -> {
                    Dt.d("BluetoothUtilJLImpl observeStateChanges state: " + state);
                    switch (state) {
                        case READY:
                            BluetoothVm.postStatus(BluetoothVm.BluetoothState.READY);
                            break;
                        case BLUETOOTH_NOT_ENABLED:
                        case BLUETOOTH_NOT_AVAILABLE:
                            BluetoothVm.postStatus(BluetoothVm.BluetoothState.BLUETOOTH_NOT_ENABLED);
                            break;
                        // Both location cases fall through to default, so neither one posts a
                        // status.
                        case LOCATION_PERMISSION_NOT_GRANTED:
                            // do nothing
                        case LOCATION_SERVICES_NOT_ENABLED:
                            // do nothing
                        default:
                            break;
                    }
                }, throwable -> {
                    Dt.d("BluetoothUtilJLImpl observeStateChanges throwable: " + throwable);
                }
        );
    }

    /**
     * Returns false when the system has no Bluetooth service or adapter, so a phone without
     * Bluetooth reads as disabled.
     */
    public boolean isBluetoothEnabled() {
        boolean bluetoothEnabled = false;
        BluetoothManager bluetoothManager = (BluetoothManager) SdkClient.mApplication.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter != null) {
                bluetoothEnabled = mBluetoothAdapter.isEnabled();
            }
        }
        return bluetoothEnabled;
    }

    /**
     * Example: on Android 10 with GPS and network location both off, checkGpsState shows its
     * dialog and returns false, and no enable request is made. Nothing happens either when
     * SdkClient has no current activity.
     */
    public void enableBluetooth(Context activity){
        boolean ok =true;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            ok=checkGpsState(activity);
        }
        if (ok){
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (SdkClient.INSTANCE.getActivity()!=null){
                String[] strings={Manifest.permission.BLUETOOTH_CONNECT};
                if (XXPermissions.isGranted(SdkClient.INSTANCE.getActivity(),strings)){
                    // Request code 1001 identifies this result in the activity's onActivityResult.
                    SdkClient.INSTANCE.getActivity().startActivityForResult(intent,1001);
                }else {
                    XXPermissions.with(SdkClient.INSTANCE.getActivity())
                            .permission(strings)
                            .request((permissions, all) -> {
                                // The enable request is shown only if every requested permission
                                // was granted. A partial or refused grant ends silently.
                                if (all){
                                    SdkClient.INSTANCE.getActivity().startActivityForResult(intent,1001);
                                }
                            });
                }

            }
        }
    }

    /**
     * Returns true if either the GPS or the network location provider is on. Otherwise it shows a
     * confirm/cancel dialog whose confirm opens the location settings screen, and returns false at
     * once without waiting for the user's choice.
     */
    public boolean checkGpsState(Context activity){
        LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Dt.d("MainPresenterImpl checkBluetoochState checkGPSState gps="+isOpenGPS+", network="+isOpenNetwork);

        if(!isOpenGPS&&!isOpenNetwork){
            MyAlerDialog.getSingle().showAlerDialog(activity.getString(R.string.tip),activity.getString(R.string.checkGPS),
                    activity.getString(R.string.confirm), activity.getString(R.string.cancel),false,b -> {
                        if (b){
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }
                    },activity);
            return false;
        }else {
            return true;
        }
    }


    /**
     * Creates a new client on every call rather than reusing rxBleClient.
     */
    public static RxBleClient createRxBleClient() {
        rxBleClient = RxBleClient.create(SdkClient.mApplication);
        return rxBleClient;
    }
}
