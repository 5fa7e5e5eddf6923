/*
 * Downloads one file at a time through the system DownloadManager and reports the result to
 * DataTransfer. downloadFile first checks any local copy, then stores the URL and resets the retry
 * count, and createDownTaskId enqueues a request through execDownTask. Only one taskId, fileUrl
 * and retry count are kept, so a new download replaces the one being tracked. checkDownloadStatus
 * must be called repeatedly to find out whether the task finished. It reports success, or removes
 * the task and retries up to three times before it reports an error.
 */
package com.norsavo.blewatch.base.Util

import util.FileUtil
import transfer.DataTransfer
import ota.OtaDataVm
import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.norsavo.blewatch.base.sdk.DownloadStatus
import com.norsavo.blewatch.base.sdk.SdkClient
import java.io.File

class DownloadHelper {
    private var retryCount: Int = 0
    private var downloadManager: DownloadManager? = null
    private var taskId: Long? = null
    private var fileUrl: String? = null
    /**
     * Set each time a request is enqueued, and createDownTaskId throttles against it. Its start
     * value of 0 lets the first request through.
     */
    private var lastCreateTime: Long = 0

    companion object {
        private var sharedInstance: DownloadHelper? = null

        @JvmStatic
        val instance: DownloadHelper?
            get() {
                if (sharedInstance == null) {
                    synchronized(DownloadHelper::class.java) {
                        if (sharedInstance == null) {
                            sharedInstance = DownloadHelper()
                        }
                    }
                }
                return sharedInstance
            }
    }

    fun execDownTask(fileName: String) {
        lastCreateTime = System.currentTimeMillis()
        val request = DownloadManager.Request(Uri.parse(fileUrl))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setDestinationInExternalFilesDir(SdkClient.mApplication, "/", fileName)
        downloadManager = SdkClient.mApplication.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        taskId = downloadManager?.enqueue(request)
        Dt.d("Keepin_a execDownTask() mTaskId=$taskId")
    }

    fun downloadFile(dialUrl: String, fileName: String, size: Int) {
        Dt.d("BleService downloadFile dialUrl = $dialUrl")
        //判断文件是否存在
        var file = File(FileUtil.getInstance().getFilePath(fileName))
        if (file.exists()) {
            Dt.d("BleService downloadFile downloadFile file.exists fileName = $fileName, length=" + file.length() + ", size=" + size)
            // An existing firmware file gets FIRM_FIRMWARE with no size check. The method then goes
            // on to download as for any other file.
            if (file.name.endsWith(OtaDataVm.firmwareFileName)) {
                OtaDataVm.setOtaStatus(OtaDataVm.FIRM_FIRMWARE)
            } else {
                // A size of 0 or less means no expected size, so any existing file counts as done.
                // Example: size 1024 with a 1000-byte file deletes the file and downloads it
                // again.
                if (size <= 0 || file.length() == size.toLong()) {
                    Dt.d("BleService downloadFile file.exists fileName = $fileName, ON_SUCCESS")
                    DataTransfer.instance.setDownloadStatus(fileName, DownloadStatus.ON_SUCCESS)
                    return
                } else {
                    Dt.d("BleService downloadFile file.exists fileName = $fileName , delete()")
                    file.delete()
                }
            }
        }
        // checkDownloadStatus reuses this URL when it retries, and the reset count gives each new
        // file three retries.
        fileUrl = dialUrl

        retryCount = 0

        createDownTaskId(fileName)
    }

    fun checkDownloadStatus() {
        // Nothing can be queried until execDownTask has got the manager.
        if (downloadManager != null) {
            Dt.d("BleService checkDownloadStatus query entry")
            val query = DownloadManager.Query()
            // With no task id the query has no filter, and the first row returned is checked.
            taskId?.let { query.setFilterById(it) }
            val cursor: Cursor? = downloadManager?.query(query)
            if (cursor != null) {
                // A task that is gone, e.g. removed by a retry that the throttle then skipped,
                // leaves nothing to check.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    return
                }
                val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // This title is used as the file name for the local path, for the retry and for
                // the status report.
                val title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                Dt.d("BleService checkDownloadStatus title=$title")
                // Pending, running and paused states change nothing here; a later call checks
                // again.
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        Dt.d("data****", "下载完成 UPDATE_DOWNLOAD_STATE sendBroadData title = $title")
                        retryCount = 0
                        DataTransfer.instance.setDownloadStatus(title, DownloadStatus.ON_SUCCESS)
                    }
                    DownloadManager.STATUS_FAILED -> {
                        // The count goes 0→1, 1→2 and 2→3 over three retries, so the fourth
                        // failure reports ON_ERROR and resets the count.
                        if (retryCount < 3) {
                            Dt.d("data****", "下载失败 createDownTaskId times=" + retryCount)
                            retryCount++
                            taskId?.let { downloadManager?.remove(it) }
                            val file = File(FileUtil.getInstance().getFilePath(title))
                            if (file.exists()) {
                                file.delete()
                            }
                            createDownTaskId(title)

                        } else {
                            Dt.d("data****", "下载失败 sendBroadData 更新UI, times=" + retryCount)
                            retryCount = 0
                            DataTransfer.instance.setDownloadStatus(title, DownloadStatus.ON_ERROR)
                        }
                    }
                }
                cursor.close()
            }
        }
    }

    fun createDownTaskId(fileName: String) {
        Dt.d("BleService createDownTaskId entry fileUrl=" + fileUrl)
        if (fileUrl != null) {
            // Example: a failure found 2 s after enqueueing gives 2000 < 5000, so no new task is
            // created, although the old one was already removed.
            val flag = System.currentTimeMillis() - lastCreateTime >= 5000
            Dt.d("BleService createDownTaskId entry flag=" + flag)
            if (flag) {
                execDownTask(fileName)
            }
        }

    }

}
