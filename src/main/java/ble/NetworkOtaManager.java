/*
 * Drives firmware updates of a watch's 4G module through the RCSP library's NetworkOpImpl, bound
 * to WatchManager. A single instance registers networkListener when it is built, and network info
 * from the device is posted to networkInfoLiveData, which queryNetworkInfo lets a lifecycle owner
 * observe. start4GOta finds or prepares the 4G firmware file and starts the transfer, whose
 * callbacks become OtaStatus values in DataTransfer. destroy releases the library object and
 * clears the singleton, so the next getInstance builds a new one.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jieli.jl_rcsp.impl.NetworkOpImpl;
import com.jieli.jl_rcsp.interfaces.OnOperationCallback;
import com.jieli.jl_rcsp.interfaces.network.OnNetworkListener;
import com.jieli.jl_rcsp.interfaces.network.OnNetworkOTACallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkInfo;
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkOTAState;
import com.jieli.jl_rcsp.model.network.OTAParam;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.DialAction;
import com.norsavo.blewatch.base.sdk.DialStatus;
import com.norsavo.blewatch.base.sdk.DialType;
import com.norsavo.blewatch.base.sdk.OtaStatus;

import java.io.File;

import ota.OtaDataVm;
import transfer.DataTransfer;
import watch.WatchManager;
import util.FileUtil;

/**
 * 4G OTA Manager
 * 提供4G OTA Api
 */
public class NetworkOtaManager {
    public final String tag = getClass().getSimpleName();

    /**
     * Kept from the call that created the instance; contexts passed later are ignored.
     */
    public Context context;
    public NetworkOpImpl networkOp;
    public static NetworkOtaManager instance;
    /**
     * postValue works from any thread. Several posts before the main thread runs are merged, so
     * observers see only the latest info.
     */
    public final MutableLiveData<NetworkInfo> networkInfoLiveData = new MutableLiveData<>();
    public final OnNetworkListener networkListener = new OnNetworkListener() {
        @Override
        public void onNetworkInfo(BluetoothDevice device, NetworkInfo info) {
            networkInfoLiveData.postValue(info);
        }

        @Override
        public void onNetworkOTAState(BluetoothDevice device, NetworkOTAState state) {
            Dt.d(tag + " onNetworkOTAState() state=" + state);
        }
    };

    /**
     * The context matters only on first creation and after destroy.
     */
    public static NetworkOtaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkOtaManager.class) {
                if (instance == null) {
                    instance = new NetworkOtaManager(context);
                }
            }
        }
        return instance;
    }

    public NetworkOtaManager(Context context) {
        this.context = context;
        this.networkOp = NetworkOpImpl.instance(WatchManager.getInstance());
        this.networkOp.addOnNetworkListener(networkListener);
    }

    /**
     * The object must not be used after this, because networkOp has been destroyed; a later
     * getInstance makes a new manager.
     */
    public void destroy() {
        Dt.d(tag + " destroy() entry");
        networkOp.destroy();
        instance = null;
    }

    public boolean isNetworkOta() {
        return networkOp.isNetworkOTA();
    }

    public void start4GOta() {
        Dt.d(tag + " start4GOTA() entry.");
        // Returns at once while a 4G OTA is already running, so a second start is ignored.
        if (isNetworkOta()) return;
        String binPath = FileUtil.getInstance().getFilePath(OtaDataVm.getOta4GFileName());
        OtaDataVm otaDataVm = OtaDataVm.INSTANCE;
        Dt.d(tag + " start4GOTA() filePath = " + binPath +", watchManager init=" + otaDataVm.isWatchInitSucc());
        // An empty path does nothing and reports no status.
        if (!TextUtils.isEmpty(binPath)) {
            File binFile = new File(binPath);
            if (binFile.exists() && binFile.isFile()) {
                startNetworkOta(binPath);
            } else {
                String watchFilePath = FileUtil.getInstance().getFilePath(OtaDataVm.getOtaFileName());
                Dt.d(tag + " updateWatchFile() path = " + watchFilePath+ ", watchManager init=" + otaDataVm.isWatchInitSucc());
                File file=new File(watchFilePath);
                if (file.exists()){
                    FileUtil.getInstance().copyFile(file,OtaDataVm.getOta4GFileName());
                    startNetworkOta(binPath);
                }else {
                    OtaStatus otaStatus=OtaStatus.ERROR.setErrorMsg("4GOta File not found."+binPath);
                    DataTransfer.getInstance().setOtaStatus(otaStatus);
                }
            }
        }
    }

    /**
     * Each call sends a new query, whose result is only logged, and adds the observer to
     * networkInfoLiveData. The observer gets any info already posted and later values while the
     * owner is at least started, and is removed when the owner is destroyed.
     */
    public void queryNetworkInfo(LifecycleOwner owner,Observer<NetworkInfo> observer) {
        networkOp.queryNetworkInfo(WatchManager.getInstance().getConnectedDevice(), new OnOperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Dt.d(tag + " query4GOtaInfo() onSuccess .aBoolean=" + aBoolean);
            }

            @Override
            public void onFailed(BaseError baseError) {
                Dt.d(tag + " query4GOtaInfo() onFailed .baseError=" + baseError);
            }
        });
        networkInfoLiveData.observe(owner,observer);
    }

    public final void startNetworkOta(String binPath) {
        // Callbacks map onto DataTransfer statuses: onStart to ON_OTA, onProgress to OTA_PROGRESS
        // with the value, onStop to SUCCESS followed by deleting the 4G files, and onError to
        // ERROR with the message. onCancel only logs. The target is whatever device WatchManager
        // reports as connected at call time.
        networkOp.startNetworkOTA(WatchManager.getInstance().getConnectedDevice(), new OTAParam(binPath), new OnNetworkOTACallback() {
            @Override
            public void onStart() {
                Dt.d(tag + " onStart() callback");
                DataTransfer.getInstance().setOtaStatus(OtaStatus.ON_OTA);
            }

            @Override
            public void onProgress(int progress) {
                Dt.d(tag + " onProgress() callback,progress=" + progress);
                DataTransfer.getInstance().setOtaStatus(OtaStatus.OTA_PROGRESS.setProgress(progress));
            }

            @Override
            public void onStop() {
                Dt.d(tag + " onStop() callback");
                DataTransfer.getInstance().setOtaStatus(OtaStatus.SUCCESS);
                OtaDataVm.INSTANCE.deleteOta4GFiles();
            }

            @Override
            public void onCancel() {
                Dt.d(tag + " onCancel() callback");
            }

            @Override
            public void onError(int code, String message) {
                Dt.d(tag + " onError() callback,message="+message+",code="+code);
                DataTransfer.getInstance().setOtaStatus(OtaStatus.ERROR.setErrorMsg(message));
            }
        });
    }

    /**取消4gOTA*/
    public void cancel4gOta(){
        // The cancel request is sent asynchronously and its outcome is only logged. The dial
        // status is reset to INIT at once, without waiting for the result.
        Dt.d(tag + " cancel4g_OTA() entry");
        networkOp.cancelNetworkOTA(WatchManager.getInstance().getConnectedDevice(), new OnOperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Dt.d(tag + " cancel4g_OTA() onSuccess");
            }

            @Override
            public void onFailed(BaseError baseError) {
                Dt.d(tag + " cancel4g_OTA() baseError="+baseError.toString());
            }
        });
        DataClient.getInstance().resetDialStatus(DialAction.Build.create(DialType.INIT,DialStatus.INIT));

    }

}
