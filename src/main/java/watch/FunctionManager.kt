/*
 * Singleton that passes watch requests to WatchManager (contacts, dial files, the current dial,
 * custom backgrounds, device info) and to BmpConvert (photo conversion), then turns each callback
 * into a DialAction status sent through DataClient.instance.resetDialStatus. Contact results go
 * instead to contactsLiveData. A dial upload is a chain: sendDial uploads with createWatchFile, a
 * zero stop code calls selectDial with the bare file name, and selectDial reports the final CREATE
 * SUCCESS or ERROR. The shared context field decides whether deleteWatchFile can treat its limit
 * code as success and show error toasts. Obtain the object through getInstance; release drops it.
 */
package watch

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.jieli.bmp_convert.BmpConvert
import com.jieli.bmp_convert.OnConvertListener
import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.rcsp.RcspCommandCallback
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.jieli.jl_rcsp.model.base.CommandBase
import com.jieli.jl_rcsp.model.response.TargetInfoResponse
import com.jieli.jl_rcsp.task.SimpleTaskListener
import com.jieli.jl_rcsp.task.contacts.DeviceContacts
import com.jieli.jl_rcsp.task.contacts.ReadContactsTask
import com.jieli.jl_rcsp.task.contacts.UpdateContactsTask
import com.jieli.jl_rcsp.util.CommandBuilder
import com.norsavo.blewatch.base.Model.ContactModel
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.sdk.DataClient
import com.norsavo.blewatch.base.sdk.DialAction
import com.norsavo.blewatch.base.sdk.DialStatus
import com.norsavo.blewatch.base.sdk.DialType
import com.norsavo.blewatch.base.sdk.ProgressHudModel
import com.norsavo.blewatch.base.sdk.SdkClient

import Weldalor.DialErrorMessages
import util.FileUtil
import ota.OtaDataVm

import android.bluetooth.BluetoothDevice

import java.io.File
import java.util.Locale

/**
 * Only getInstance can build this class, and context is read from SdkClient.mApplication once, at
 * construction.
 */
class FunctionManager private constructor() {
    /**
     * The app's context, for deleteWatchFile's watchCode check and its error toast.
     */
    var context: Context? = SdkClient.mApplication
    /**
     * Written only with postValue, so the task callbacks can update it from any thread and
     * observers receive the value on the main thread. A failed update posts the list the caller
     * tried to write, not the list read from the device.
     */
    val contactsLiveData = MutableLiveData<List<ContactModel?>?>()

    /**
     * A null string shows nothing. The toast uses the context field, not a caller's context.
     */
    fun showToast(str: String?) {
        if (str != null) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs a ReadContactsTask and, on finish or on error, posts whatever contacts the task holds.
     * When the task holds no list, nothing is posted and observers keep their last value.
     */
    fun readContacts(context: Context?) {
        Dt.d("FunctionManager readContacts() entry")
        val mWatchOp: WatchManager = WatchManager.getInstance()

        mWatchOp.let {
            val readContactsTask = ReadContactsTask(mWatchOp, "readContacts")
            readContactsTask.setListener(object : SimpleTaskListener() {
                override fun onFinish() {
                    Dt.d("FunctionManager readContacts onFinish")
                    if (readContactsTask.contacts != null) {
                        val list = toContactModels(readContactsTask.contacts)
                        contactsLiveData.postValue(list)
                        Dt.d("FunctionManager 获取成功size = $list")
                    }
                }

                override fun onBegin() {
                    Dt.d("FunctionManager 开始传输")
                }

                override fun onError(i: Int, str: String?) {
                    Dt.d("FunctionManager onError 获取失败 = $str")
                    // An error does not discard contacts the task already collected; they are
                    // posted the same way as on finish.
                    if (readContactsTask.contacts != null) {
                        val list = toContactModels(readContactsTask.contacts)
                        contactsLiveData.postValue(list)
                        Dt.d("FunctionManager 获取成功size = $list")
                    }
                }
            })
            readContactsTask.start()
        }

    }

    /**
     * A null list does nothing. On success the contacts are read back from the device, so
     * observers see the device's stored list rather than the one sent here.
     */
    fun updateContacts(context: Context?, list: List<ContactModel>?) {
        if (list != null) {
            val deviceContacts = toDeviceContacts(list)
            val mWatchOp: WatchManager = WatchManager.getInstance()

            val updateContactsTask = UpdateContactsTask(mWatchOp, "contact2sdk", deviceContacts)
            updateContactsTask.setListener(object : SimpleTaskListener() {
                override fun onFinish() {
                    // This starts a second task, so contactsLiveData changes only after that read
                    // also ends.
                    readContacts(context)
                    Dt.d("FunctionManager 更新成功 = " + list + ",thread=" + Thread.currentThread().name)
                }

                override fun onBegin() {
                }

                override fun onError(i: Int, str: String?) {
                    Dt.d("FunctionManager setContacts msg=$str")
                    contactsLiveData.postValue(list)
                }
            })
            updateContactsTask.start()
        }
    }

    /**
     * Each contact's id is its position cast to Short; the third entry gets id 2. Positions past
     * 32767 wrap to negative, e.g. 32768 becomes -32768.
     */
    fun toDeviceContacts(list: List<ContactModel>): List<DeviceContacts?> {
        val arrayList = ArrayList<DeviceContacts?>()
        val size = list.size
        for (i in 0 until size) {
            arrayList.add(DeviceContacts(i.toShort(), list[i].name, list[i].mobile))
        }
        return arrayList
    }

    /**
     * Null or empty input gives an empty list. A null element inside a non-empty list throws
     * NullPointerException at the !! operator.
     */
    fun toContactModels(list: List<DeviceContacts?>?): List<ContactModel?> {
        val arrayList = ArrayList<ContactModel?>()
        if (list != null && !list.isEmpty()) {
            val size = list.size
            for (i in 0 until size) {
                arrayList.add(ContactModel(list[i]!!.mobile, list[i]!!.name))
            }
        }
        return arrayList
    }

    /**
     * Makes "/" + str the current dial on the watch. Both outcomes dismiss the progress HUD, and
     * the reported dial path is the bare name without the slash.
     */
    fun selectDial(str: String) {
        Dt.d("selectDial setCurrentWatchInfo fileName = $str")
        WatchManager.getInstance().setCurrentWatchInfo(
            "/$str",
            object : OnWatchOpCallback<FatFile?> {
                override fun onSuccess(fatFile: FatFile?) {
                    Dt.d("selectDial onSuccess fileName = $str, result = $fatFile")
                    ProgressHudModel.newInstance().diss()
                    DataClient.instance
                        .resetDialStatus(
                            DialAction.Build.create(
                                DialType.CREATE,
                                DialStatus.SUCCESS
                            ).setDialPath(str)
                        )
                }

                override fun onFailed(baseError: BaseError?) {
                    Dt.d("fatFile error= $baseError, fileName = $str")
                    // The local copy found through FileUtil is removed after a failed select.
                    // File.delete returns false rather than throwing when the file is missing, and
                    // that result is ignored.
                    val file = File(FileUtil.getInstance().getFilePath(str))
                    file.delete()
                    ProgressHudModel.newInstance().diss()
                    DataClient.instance
                        .resetDialStatus(
                            DialAction.Build.create(
                                DialType.CREATE,
                                DialStatus.ERROR
                            ).setDialPath(
                                str
                            ).setErr(if (baseError == null) -1 else baseError.subCode)
                        )
                }
            })
    }

    /**
     * A null path does nothing. Example trace: "/sdcard/dial/WATCH1/" splits into "", "sdcard",
     * "dial", "WATCH1", "", because Kotlin's split keeps trailing empty parts. The backward scan
     * skips the last "" and stops at "WATCH1", where nextIndex is 3, so the sublist is 0..3 and
     * fileName is "WATCH1".
     */
    fun sendDial(str: String?) {
        if (str != null) {
            // The dial file name is the last non-empty path segment
            val split = Regex("/").split(str, 0)
            var list: List<String> = ArrayList<String>()
            if (!split.isEmpty()) {
                val listIterator = split.listIterator(split.size)
                while (listIterator.hasPrevious()) {
                    if (!TextUtils.isEmpty(listIterator.previous())) {
                        list = split.subList(0, listIterator.nextIndex() + 1)
                        break
                    }
                }
            }
            val stringArray = list.toTypedArray<String>()
            // If every segment is empty, as with "/" or "", list stays empty and this index is -1,
            // which throws ArrayIndexOutOfBoundsException before any transfer starts.
            val fileName = stringArray[stringArray.size - 1]
            Dt.d("sendDial 准备插入表盘 = $str,sendDial fileName = $fileName")
            WatchManager.getInstance()
                .createWatchFile(str, true, object : OnFatFileProgressListener {
                    override fun onStart(str: String?) {
                        Dt.d("发送表盘开始")
                        DataClient.instance
                            .resetDialStatus(
                                DialAction.Build.create(
                                    DialType.CREATE,
                                    DialStatus.DIAL_START
                                )
                            )
                    }

                    override fun onStop(i: Int) {
                        Dt.d("sendFile 发送表盘结束 = $i,filePath = $str")
                        // Zero is the only success code. Inside this callback str is the outer
                        // full path, so an error report carries the whole local path.
                        if (i == 0) {
                            selectDial(fileName)
                        } else {
                            reportDialError(i, str)
                        }
                    }

                    override fun onProgress(f: Float) {
                        Dt.d("FunctionManager sendDial 发送表盘进度 = $f")
                        DataClient.instance.resetDialStatus(
                            DialAction.Build.create(
                                DialType.CREATE,
                                DialStatus.DIAL_PROGRESS
                            ).setProg(f)
                        )
                    }
                })
        }
    }

    /**
     * The bitmap is decoded only to log its size. decodeFile returns null for undecodable files,
     * the log then shows null sizes, and the upload still runs.
     */
    fun sendFile(str: String) {
        val watchOp = WatchManager.getInstance()
        val options = BitmapFactory.Options()
        // false makes BitmapFactory decode every pixel, not just the bounds, even though only
        // width and height are read.
        options.inJustDecodeBounds = false
        val decodeFile = BitmapFactory.decodeFile(str, options)
        Dt.d(
            "sendFile width =" + decodeFile?.width + ", height = " + decodeFile?.height + " file = " + str
        )
        watchOp.createWatchFile(str, true, object : OnFatFileProgressListener {
            override fun onStart(str: String?) {
                Dt.d("发送表盘开始")
                DataClient.instance
                    .resetDialStatus(
                        DialAction.Build.create(
                            DialType.CREATE,
                            DialStatus.DIAL_START
                        )
                    )
            }

            override fun onStop(i: Int) {
                Dt.d("sendFile 发送结束 = $i, filePath = $str")
                // Unlike sendDial, success here reports CREATE SUCCESS straight away with the full
                // path and never selects the file as the current dial.
                if (i == 0) {
                    DataClient.instance.resetDialStatus(
                        DialAction.Build.create(
                            DialType.CREATE,
                            DialStatus.SUCCESS
                        ).setDialPath(str)
                    )
                } else {
                    reportDialError(i, str)
                }
            }

            override fun onProgress(f: Float) {
                Dt.d("onProgress() 发送表盘进度 = $f")
                DataClient.instance.resetDialStatus(
                    DialAction.Build.create(
                        DialType.CREATE,
                        DialStatus.DIAL_PROGRESS
                    ).setProg(f)
                )
            }
        })
    }

    /**
     * Pure pass-through; the callback receives the watch's file list exactly as WatchManager
     * delivers it.
     */
    fun listWatchFiles(onWatchOpCallback: OnWatchOpCallback<ArrayList<FatFile>>) {
        WatchManager.getInstance().listWatchList(onWatchOpCallback)
    }

    fun sendDialBgThumb(prefix: String, clock: String?) {
        val watchOp = WatchManager.getInstance()
        Dt.d("sendDialBgThumb watchPath prefix= $prefix, clock = $clock")
        // prefix and clock are joined with no separator, e.g. "bg" and "01" give "/bg01". The same
        // path is reported on success.
        watchOp.enableCustomWatchBg("/" + prefix + clock, object : OnWatchOpCallback<FatFile?> {
            override fun onSuccess(fatFile: FatFile?) {
                Dt.d("sendDialBgThumb watchPath onSuccess = $fatFile")
                DataClient.instance.resetDialStatus(
                    DialAction.Build.create(
                        DialType.ENABLE,
                        DialStatus.SUCCESS
                    ).setDialPath("/" + prefix + clock)
                )
            }

            // The failure status carries no path and no error code, so only the log shows what
            // went wrong.
            override fun onFailed(baseError: BaseError?) {
                DataClient.instance
                    .resetDialStatus(DialAction.Build.create(DialType.ENABLE, DialStatus.ERROR))
                Dt.d("sendBgOrThumb watchPath baseError = " + baseError?.message)
            }
        })
    }

    /**
     * The callback, even a null one, is handed to WatchManager unchanged.
     */
    fun readCurrentWatchInfo(onWatchOpCallback: OnWatchOpCallback<FatFile?>?) {
        WatchManager.getInstance().getCurrentWatchInfo(onWatchOpCallback)
    }

    /**
     * Checks the stop code in this order: zero means success; a "watch" path with the limit code
     * also means success; otherwise the HUD is dismissed, then the code becomes an error status or
     * a toast. The HUD is dismissed only on the failure branches.
     */
    fun deleteWatchFile(str: String) {
        val watchOp = WatchManager.getInstance()
        Dt.d("deleteWatchFile watchPath = $str")
        watchOp.deleteWatchFile(str, object : OnFatFileProgressListener {
            // This str is the callback's own argument and shadows the method parameter. In onStop,
            // str is the path passed to deleteWatchFile.
            override fun onStart(str: String?) {
                Dt.d("deleteWatchFile watchPath onStart = $str")
                DataClient.instance
                    .resetDialStatus(
                        DialAction.Build.create(
                            DialType.DELETE,
                            DialStatus.DIAL_START
                        )
                    )
            }

            override fun onStop(i: Int) {
                Dt.d("deleteWatchFile watchPath =$str, result = $i")
                if (i == 0) {
                    DataClient.instance
                        .resetDialStatus(
                            DialAction.Build.create(
                                DialType.DELETE,
                                DialStatus.SUCCESS
                            ).setDialPath(str)
                        )
                    return
                }
                // For paths starting with "watch" in any case, the code given by
                // DialErrorMessages.limit counts as a successful delete too. This check needs
                // context to be set.
                if (str != null) {
                    val lowerCase = str.lowercase(Locale.getDefault())
                    // The test runs on the path as given, so "WATCH01" matches but "/watch01" does
                    // not, because of its leading slash.
                    if (lowerCase.startsWith("watch")) {
                        val context1 = context
                        if (context1 != null && i == DialErrorMessages.Companion[context1].limit) {
                            DataClient.instance.resetDialStatus(
                                DialAction.Build.create(
                                    DialType.DELETE,
                                    DialStatus.SUCCESS
                                ).setDialPath(str)
                            )
                            return
                        }
                    }
                }
                ProgressHudModel.newInstance().diss()
                // Codes above 41 are sent back as a DELETE error status. Any other non-zero code
                // shows a toast with its DialErrorMessages text, and only when context is set.
                if (i > 41) {
                    DataClient.instance.resetDialStatus(
                        DialAction.Build.create(
                            DialType.DELETE,
                            DialStatus.ERROR
                        ).setDialPath(str)
                    )
                    return
                }
                val context2 = context
                showToast(if (context2 == null) null else DialErrorMessages.Companion[context2].getDialError(i))
            }

            override fun onProgress(f: Float) {
                DataClient.instance.resetDialStatus(
                    DialAction.Build.create(
                        DialType.DELETE,
                        DialStatus.DIAL_PROGRESS
                    ).setProg(f)
                )
            }
        })
    }

    /**
     * The first argument to bitmapConvert is passed through as 1. Start and result are reported as
     * CONVERT statuses.
     */
    fun convertPhoto(inPath: String, outPath: String) {
        Dt.d("sendFile convertPhoto inPath = $inPath, outPath = $outPath")
        BmpConvert().bitmapConvert(1, inPath, outPath, object : OnConvertListener {
            override fun onStart(str: String?) {
                DataClient.instance
                    .resetDialStatus(
                        DialAction.Build.create(
                            DialType.CONVERT,
                            DialStatus.DIAL_START
                        )
                    )
            }

            override fun onStop(success: Boolean, str: String?) {
                Dt.d("sendFile convertPhoto output = $str, result = $success")
                // The outPath check runs only after conversion has ended, so an empty outPath
                // still lets the converter run before ERROR is reported.
                if (!success || TextUtils.isEmpty(outPath)) {
                    DataClient.instance
                        .resetDialStatus(DialAction.Build.create(DialType.CONVERT, DialStatus.ERROR))
                    return
                }
                // The reported path is the one the converter returned in str, not outPath.
                DataClient.instance.resetDialStatus(
                    DialAction.Build.create(
                        DialType.CONVERT,
                        DialStatus.SUCCESS
                    ).setDialPath(str)
                )
            }
        })
    }
    /**
     * Sends a get-device-info command and, on a zero status, passes the response's quantity to
     * OtaDataVm as the battery level. A null command or a non-zero status is ignored without any
     * log.
     */
    fun requestDeviceInfo() {
        val buildGetDeviceInfoCmd = CommandBuilder.buildGetDeviceInfoCmd(-1)
        WatchManager.getInstance().sendRcspCommand(buildGetDeviceInfoCmd, object :
            RcspCommandCallback<CommandBase<*, *>?> {
            override fun onCommandResponse(
                device: BluetoothDevice?,
                commandBase: CommandBase<*, *>?
            ) {
                if (commandBase == null) return
                if (commandBase.status == 0) {
                    // This cast throws ClassCastException if the response is of any other type.
                    val response = commandBase.response as TargetInfoResponse

                    Dt.d("", "onCommandResponse Battery " + response.quantity);

                    OtaDataVm.setBatteryLevel(response.quantity);
                }

            }

            override fun onErrCode(device: BluetoothDevice?, error: BaseError?) {
                // Errors are only logged; OtaDataVm keeps its last battery value.
                Dt.d("", "onCommandResponse onErrCode " + error?.message);
            }
        })

    }
    /**
     * Shared failure report for sendDial and sendFile: a CREATE ERROR carrying both the path and
     * the stop code, followed by dismissing the progress HUD.
     */
    private fun reportDialError(i: Int, str: String?) {
        DataClient.instance
            .resetDialStatus(
                DialAction.Build.create(
                    DialType.CREATE,
                    DialStatus.ERROR
                ).setDialPath(str).setErr(i)
            )
        ProgressHudModel.newInstance().diss()
    }


    companion object {
        private var instance: FunctionManager? = null

        /**
         * Builds the object on the first call, with a second null check under the class lock so
         * that two racing callers create only one. Later calls return that object until release
         * runs.
         */
        @JvmStatic
        fun getInstance(): FunctionManager? {
            if (instance == null) {
                synchronized(FunctionManager::class.java) {
                    if (instance == null) {
                        instance = FunctionManager()
                    }
                }
            }
            return instance
        }

        /**
         * Only clears the reference. The next getInstance builds a fresh object that re-reads
         * SdkClient.mApplication, while callbacks already registered still hold the old object and
         * post to its contactsLiveData.
         */
        @JvmStatic
        fun release() {
            instance = null
        }
    }
}
