/*
 * Sends two kinds of data to the watch through BleServiceHelper.watchClient: a background image in
 * 128-byte chunks via sendDialInfo, and a dial file in 175-byte packets via writeForSendDialFile.
 * The file flow starts with startSendBleFile, which loads the file and sends a start packet.
 * sendBleFile and updateDialState then set the position and start, resume or end runs of packets
 * on a private HandlerThread. The background flow starts with sendBleBackground, which loads the
 * image and sends a header. After that, each updateBackgroundState(0) or non-zero
 * sendBleBackground sends one chunk. Progress is reported through DataClient.resetDialStatus, and
 * the shared offsets are changed under the instance lock.
 */
package dial

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.Service.BleServiceHelper
import com.norsavo.blewatch.base.Service.SmsImpl
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.sdk.BleStatus
import com.norsavo.blewatch.base.sdk.DataClient
import com.norsavo.blewatch.base.sdk.DialAction
import com.norsavo.blewatch.base.sdk.DialStatus
import com.norsavo.blewatch.base.sdk.DialType
import com.norsavo.blewatch.base.sdk.ProgressHudModel
import com.norsavo.blewatch.base.sdk.SdkClient
import com.norsavo.blewatch.base.vm.SportSyncVm

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.jvm.JvmStatic

import util.FileUtil

class BleDialSender {

    companion object {
        /**
         * Returns the one shared sender and creates it on the first call; creating it also starts
         * the dial thread.
         */
        private var instance: BleDialSender? = null

        @JvmStatic
        fun getInstance(): BleDialSender? {
            if (instance == null) {
                synchronized(BleDialSender::class.java) {
                    if (instance == null) {
                        instance = BleDialSender()
                    }
                }
            }
            return instance
        }
    }

    /**
     * Bound to the dial-thread looper; it is null until startDialThread runs from init.
     */
    private var handler: Handler? = null

    /**
     * Base byte offset into fileData, taken from the address passed to sendBleFile; sendByte reads
     * from index + pageOffset.
     */
    private var index: Int = 0
    var dialPacket = ByteArray(128)

    /**
     * Whole dial file loaded by startSendBleFile; it is replaced with an empty array when a done
     * or error packet arrives.
     */
    private var fileData: ByteArray? = null
    /**
     * Reused for full 175-byte packets only; a shorter last packet goes into a new array of its
     * exact length.
     */
    private val filePacket = ByteArray(175)
    /**
     * Bytes sent after index; it grows by 175 per packet, and pageOffset / 175 is sent as the page
     * number.
     */
    private var pageOffset: Int = 0
    /**
     * Counts packets in the current run. The value 100 ends the run, whether it is reached by
     * counting, by the end packet or by an error packet.
     */
    private var ackPackage = 0
    /**
     * Set by the first continue request so that repeats are ignored; a new send through
     * sendBleFile or updateDialState(0) clears it.
     */
    private var isError = false

    private var bgOffset: Int = 0
    private var backgroundData: ByteArray? = null

    /**
     * lastBackgroundTime, lastFileTime and lastDialTime drop calls that come too close together:
     * within 10 ms, under 1000 ms and within 60 ms respectively.
     */
    var lastBackgroundTime = 0L
    var lastFileTime = 0L
    private var lastDialTime = 0L

    /**
     * MSG_DIAL_DATA starts a file run, MSG_DIAL_PROGRESS continues it every 10 ms, and
     * MSG_SEND_BYTE sends one background chunk.
     */
    private val MSG_DIAL_DATA = 1
    private val MSG_DIAL_PROGRESS = 2
    private val MSG_SEND_BYTE = 3

    /**
     * Command code used for file data packets; the end packet uses fileCommand + 1. It is reset to
     * 4 after a done or error packet.
     */
    private var fileCommand: Int = 4


    /**
     * 发送背景包
     */
    @Synchronized
    private fun sendBackgroundByte() {
        Dt.d("MtkBleImpl sendBackgroundByte() entry")
        if (backgroundData != null) {
            // Once every byte has been sent, it sends end command 2 with an empty payload, reports
            // progress and returns without sending a chunk.
            if (bgOffset >= backgroundData!!.size) {
                BleServiceHelper.watchClient?.sendDialInfo(2, 0, 0, 0, ByteArray(0))

                DataClient.instance.resetDialStatus(
                    DialAction.Build.create(
                        DialType.CREATE,
                        DialStatus.BACKGROUND_PROGRESS
                    )
                );

                return;
            }

            // A chunk is 128 bytes unless fewer remain. For a 300-byte image, the chunks are 128,
            // 128 and 44 bytes at offsets 0, 128 and 256, numbered 0, 1 and 2 by bgOffset / 128.
            var len = 0
            if (backgroundData!!.size - bgOffset > 128) {
                len = 128
            } else {
                len = backgroundData!!.size - bgOffset
            }

            if (len == 128) {
                System.arraycopy(backgroundData, bgOffset, dialPacket, 0, len)

                BleServiceHelper.watchClient?.sendDialInfo(1, 0, 0, bgOffset / 128, dialPacket)

            } else {
                // The short last chunk is copied into an array of its exact length, so no bytes
                // from the previous chunk in dialPacket go with it.
                var tempDatas = ByteArray(len)
                System.arraycopy(backgroundData, bgOffset, tempDatas, 0, len)

                BleServiceHelper.watchClient?.sendDialInfo(1, 0, 0, bgOffset / 128, tempDatas)

            }
            // Only one chunk is sent per call; the next chunk waits for another
            // updateBackgroundState(0) or sendBleBackground call.
            bgOffset += len

            DataClient.instance.resetDialStatus(
                DialAction.Build.create(
                    DialType.CREATE,
                    DialStatus.BACKGROUND_PROGRESS
                )
            );
        }
    }

    @Synchronized
    private fun sendByte() {
        Dt.d("MtkBleImpl sendByte() fileDatas == null ");
        if (fileData != null) {
            // Remaining bytes are size - index - pageOffset, capped at 175. For 400 bytes at index
            // 0, the packets are 175, 175 and 50 bytes. After the third, pageOffset is 525, which
            // is at least 400, so the end packet is sent.
            var len = fileData!!.size-index-pageOffset
            if (fileData!!.size-index-pageOffset > 175) {
                len = 175
            } else {
                len =  fileData!!.size - index-pageOffset;
            }
            Dt.d("BleService sendByte() len=" + len + ", page=" + pageOffset / 175+" , index= " +index)

            // A negative length means pageOffset is already past the data; it returns without
            // sending and leaves the counters unchanged.
            if(len<0){
                return
            }
            if (len == 175) {
                System.arraycopy(fileData, pageOffset+index, filePacket, 0, len)
                // The address sent is the absolute byte offset index + pageOffset.
                BleServiceHelper.watchClient?.writeForSendDialFile(fileCommand, 0x00, index+pageOffset, pageOffset / 175, filePacket)
            } else {
                var tempDatas = ByteArray(len)
                System.arraycopy(fileData, pageOffset+index, tempDatas, 0, len)
                BleServiceHelper.watchClient?.writeForSendDialFile(fileCommand, 0x00, index+pageOffset, pageOffset / 175, tempDatas)
            }

            pageOffset = pageOffset+175
            // The end test measures pageOffset against the bytes after index, not against the
            // whole file.
            if (pageOffset >= fileData!!.size-index) {
                ackPackage = 100;
                BleServiceHelper.watchClient?.writeForSendDialFile(fileCommand + 1, 0x00, 0, 0, null)
            } else {
                ackPackage++
            }
        }
    }

    init {
        startDialThread()
    }

    /**
     * Runs once, when the sender is made: updateBackgroundState(0) and updateDialState(1)
     * dereference handler with !!, and sendDialData needs it.
     */
    fun startDialThread() {
        var dialThread = HandlerThread("dial-thread")
        dialThread.start()
        var looper = dialThread.looper
        // All three message kinds are handled in order on this one thread, so a background chunk
        // never interleaves with a file packet.
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_DIAL_DATA) {
                    Dt.d(
                        "dialHandler handleMessage page=" + pageOffset + ", thread=" + Thread.currentThread().name+",ackPakage="+ackPackage
                    )
                    // A run always restarts its count here, so one run sends at most 100 packets,
                    // 17500 bytes, before it stops and waits for the next request.
                    ackPackage = 0;
                    sendByte()
                    // If the first packet already ends the file, no progress message is queued, so
                    // this run gives no DIAL_PROGRESS report.
                    if (ackPackage < 100) {
                        handler?.sendEmptyMessageDelayed(MSG_DIAL_PROGRESS, 10);
                    }
                } else if (msg.what == MSG_DIAL_PROGRESS) {
                    if (ackPackage < 100) {
                        sendByte()
                        handler?.sendEmptyMessageDelayed(MSG_DIAL_PROGRESS, 10)
                    } else {
                        // The count only reaches exactly 100 before this branch, so every finished
                        // or stopped run reports DIAL_PROGRESS once.
                        if (ackPackage % 100 == 0) {
                            DataClient.instance.resetDialStatus(
                                DialAction.Build.create(
                                    DialType.CREATE,
                                    DialStatus.DIAL_PROGRESS
                                )
                            );
                        }
                    }
                } else if (msg.what == MSG_SEND_BYTE) {
                    sendBackgroundByte()
                }
            }
        }
    }

    /**
     * 表盘背景发送状态
     */
    @Synchronized
    fun updateBackgroundState(command: Int) {
        var distance = System.currentTimeMillis() - lastBackgroundTime
        Dt.d("BleService updateBackgroundState command=" + command + ", distance=" + distance);
        //间隔过短则丢弃
        if ( distance> 10) {
            lastBackgroundTime = System.currentTimeMillis()
            when (command) {
                0 -> {
                    Dt.d("BleService updateBackgroundState thread = " + Thread.currentThread().name);
                    // The next chunk goes out 100 ms later on the dial thread, not on the caller's
                    // thread.
                    handler!!.sendEmptyMessageDelayed(MSG_SEND_BYTE, 100)
                }

                1 -> {
                    // Commands 1 and 2 both discard the image and offset; other commands do
                    // nothing.
                    bgOffset = 0
                    backgroundData = null
                }

                2 -> {
                    bgOffset = 0
                    backgroundData = null
                }
            }
        } else {
            Dt.d("BleService updateBackgroundState 丢弃 ")
        }
    }

    fun sendDialData(addr: Int) {
        Dt.d("MtkBleImpl sendDialData addr=" + addr)
        // addr is only logged; the run resumes from the current index and pageOffset.
        handler?.sendEmptyMessage(MSG_DIAL_DATA);
    }

    fun sendBleBackground(command: Int, clock: Int, pictureUrl: String) {
        Dt.d("BleService sendBleBackground command=" + command + ",clock=" + clock + ",pictureUrl=" + pictureUrl);
        // When the watch is not connected, it closes the progress HUD, shows an error toast and
        // sends nothing.
        if (SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {

            ProgressHudModel.newInstance().diss()
            SmsImpl.instance
                ?.showToast(SdkClient.mApplication.getString(R.string.ble_error))

            return
        }
        // With no watch client it returns without any message.
        val commandSender = BleServiceHelper.watchClient ?: return
        if (command == 0) {
            // If reading fails, nothing is sent.
            try {
                val inputStream = FileInputStream(pictureUrl)
                backgroundData = FileUtil.getInstance().readStream(inputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                Dt.d("BleService sendBleBackground command = " + command + ", Exception=" + e.message);
                return
            }
            // Command 0 sends only the header with the clock value; no image bytes go out here.
            commandSender.sendDialInfo(0, clock, 0, 0, ByteArray(0))
        } else {
            // Any other command restarts the image from byte 0 and sends the first chunk on the
            // caller's thread.
            bgOffset = 0
            sendBackgroundByte()
        }
    }

    fun startSendBleFile(command: Int, clock: Int, fileUrl: String?) {
        Dt.d("BleService startSendBleFile command = " + command + " entry");
        val commandSender = BleServiceHelper.watchClient ?: return
        val distance = System.currentTimeMillis() - lastFileTime
        Dt.d("BleService startSendBleFile command = " + command + ", clock = " + clock + ", fileUrl = " + fileUrl + " ,distance = " + distance);
        //间隔过短则丢弃
        if ( distance>= 1000) {
            lastFileTime = System.currentTimeMillis()
            if (command == 3 || command == 6) {
                // 发送开始包
                try {
                    if (fileUrl == null) {
                        return
                    }
                    val inputStream = FileInputStream(fileUrl)
                    fileData = FileUtil.getInstance().readStream(inputStream)
                    // The clock is narrowed to a byte, so 300 goes out as 44.
                    commandSender.writeForSendDialFile(command, clock.toByte(), 0, 0, null)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    Dt.d("发送开始包 command = " + command + ", clock = " + clock + ", IOException = " + e.message)
                }
            }
        }
    }

    /**
     * 表盘发送状态
     */
    @Synchronized
    fun sendBleFile(command: Int, address: Int, page: Int) {
        Dt.d("BleService sendBleFile command = " + command + ", address = " + address + ", page = " + page);
        if (BleServiceHelper.watchClient == null) return
        // Only commands 0x4 and 0x7 act; every other command is ignored.
        when (command) {
            0x4, 0x7 -> {
                index = address
                // pageOffset takes the raw page value, so sending resumes at address + page bytes
                // into fileData.
                pageOffset = page
                fileCommand = command
                isError = false
                sendDialData(address)
            }
        }
    }

    @Synchronized
    fun updateDialState(command: Int, pageNum: Int) {
        var distance = System.currentTimeMillis() - lastDialTime
        Dt.d("BleService updateDialState command = " + command + ", distance=" + distance);
        //间隔过短则丢弃
        if ( distance> 60) {
            lastDialTime = System.currentTimeMillis()
            when (command) {
                0 -> {
                    //发送数据包
                    Dt.d("发送数据包 page = " + pageOffset);
                    isError = false
                    sendDialData(0)
                }

                1 ->
                {
                    //完成包
                    Dt.d("接收到完成包 page = " + pageOffset);
                    // Done packet: it resets the position and removes pending MSG_DIAL_DATA only;
                    // MSG_DIAL_PROGRESS messages already queued stay.
                    fileData = ByteArray(0)
                    index = 0
                    pageOffset = 0
                    fileCommand = 0x4
                    handler!!.removeMessages(MSG_DIAL_DATA)
                }

                2 ->                 //错误包
                {
                    Dt.d("接收到错误包 page = " + pageOffset);
                    fileData = ByteArray(0)
                    index = 0
                    // Error packet: setting 100 stops the running loop at its next
                    // MSG_DIAL_PROGRESS, which reports progress.
                    ackPackage = 100
                    pageOffset = 0
                    fileCommand = 0x4
                }

                4 ->                 //****** Continue **********
                {
                    Dt.d("BleService updateDialState CONTINUE pageNum=" + pageNum + ", index=" + index);
                    // Continue resends from the current index and pageOffset only once until
                    // isError is cleared; pageNum is only logged.
                    if (!isError) {
                        isError = true
                        sendDialData(500)
                    } else {
                        Dt.d("dialsend sendDialContinue CONTINUE isError = " + isError)
                    }
                }
            }
        }
    }
}
