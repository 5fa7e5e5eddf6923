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

import ota.OtaManager;
import rcsp.RcspHelper;
import rcsp.RcspManager;
import util.FileUtil;
import watch.WatchManager;

/**
 * 4G OTA Manager
 * 提供4G OTA Api
 */
public class NetworkOtaManager {
    /**
     * Prefix for every log line from this manager.
     */
    public final String tag = getClass().getSimpleName();

    public Context context;
    public NetworkOpImpl networkOp;
    public static NetworkOtaManager instance;
    public final MutableLiveData<NetworkInfo> networkInfoLiveData = new MutableLiveData<>();
    /**
     * postValue lets the library call back off the main thread. If several values arrive before
     * delivery, observers get only the latest.
     */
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
     * The context is used only on the first call. Later calls ignore their argument until destroy
     * clears the instance.
     */
    public static NetworkOtaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RcspHelper.class) {
                if (instance == null) {
                    instance = new NetworkOtaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers the listener on the NetworkOpImpl bound to the current RcspManager, so network
     * info starts reaching networkInfoLiveData.
     */
    public NetworkOtaManager(Context context) {
        this.context = context;
        this.networkOp = NetworkOpImpl.instance(RcspManager.getInstance());
        this.networkOp.addOnNetworkListener(networkListener);
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager and register its listener
     * again.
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
        // An OTA already in progress makes this a no-op, so no second transfer starts.
        if (isNetworkOta()) return;
        String binPath = FileUtil.getInstance().getFilePath(WatchManager.getOtaFileName());
        WatchManager watchManager = WatchManager.INSTANCE;
        Dt.d(tag + " start4GOTA() filePath = " + binPath +", watchManager init=" + watchManager.isInitialized());
        // With an empty path nothing happens and no status is posted.
        if (!TextUtils.isEmpty(binPath)) {
            File binFile = new File(binPath);
            if (binFile.exists() && binFile.isFile()) {
                startNetworkOta(binPath);
            } else {
                // Fallback: copy the watch file under the OTA file name, then start from binPath,
                // which getFilePath resolved from that same name.
                String watchFilePath = FileUtil.getInstance().getFilePath(WatchManager.getWatchFileName());
                Dt.d(tag + " updateWatchFile() path = " + watchFilePath+ ", watchManager init=" + watchManager.isInitialized());
                File file=new File(watchFilePath);
                if (file.exists()){
                    FileUtil.getInstance().copyFile(file,WatchManager.getOtaFileName());
                    startNetworkOta(binPath);
                }else {
                    // Neither file exists, so OTA observers get an error carrying the path that
                    // was tried.
                    OtaStatus otaStatus=OtaStatus.ERROR.setErrorMsg("4GOta File not found."+binPath);
                    OtaManager.getInstance().postOtaStatus(otaStatus);
                }
            }
        }
    }

    /**
     * The observer is added after the query is sent, and LiveData still delivers a late reply or
     * an earlier cached value. Each call adds another observer for the owner.
     */
    public void queryNetworkInfo(LifecycleOwner owner,Observer<NetworkInfo> observer) {
        networkOp.queryNetworkInfo(RcspManager.getInstance().getConnectedDevice(), new OnOperationCallback<Boolean>() {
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

    /**
     * Maps library callbacks to OtaStatus. onStop counts as success and tells WatchManager the OTA
     * finished. onCancel posts nothing.
     */
    public final void startNetworkOta(String binPath) {
        networkOp.startNetworkOTA(RcspManager.getInstance().getConnectedDevice(), new OTAParam(binPath), new OnNetworkOTACallback() {
            @Override
            public void onStart() {
                Dt.d(tag + " onStart() callback");
                OtaManager.getInstance().postOtaStatus(OtaStatus.ON_OTA);
            }

            @Override
            public void onProgress(int progress) {
                Dt.d(tag + " onProgress() callback,progress=" + progress);
                OtaManager.getInstance().postOtaStatus(OtaStatus.OTA_PROGRESS.setProgress(progress));
            }

            @Override
            public void onStop() {
                Dt.d(tag + " onStop() callback");
                OtaManager.getInstance().postOtaStatus(OtaStatus.SUCCESS);
                WatchManager.INSTANCE.onNetworkOtaFinished();
            }

            @Override
            public void onCancel() {
                Dt.d(tag + " onCancel() callback");
            }

            @Override
            public void onError(int code, String message) {
                Dt.d(tag + " onError() callback,message="+message+",code="+code);
                OtaManager.getInstance().postOtaStatus(OtaStatus.ERROR.setErrorMsg(message));
            }
        });
    }

    /**取消4gOTA*/
    public void cancel4gOta(){
        Dt.d(tag + " cancel4g_OTA() entry");
        networkOp.cancelNetworkOTA(RcspManager.getInstance().getConnectedDevice(), new OnOperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Dt.d(tag + " cancel4g_OTA() onSuccess");
            }

            @Override
            public void onFailed(BaseError baseError) {
                Dt.d(tag + " cancel4g_OTA() baseError="+baseError.toString());
            }
        });
        // The dial status is reset right away, before the cancel result arrives and whether or not
        // it succeeds.
        DataClient.getInstance().resetDialStatus(DialAction.Build.create(DialType.INIT,DialStatus.INIT));

    }

}
