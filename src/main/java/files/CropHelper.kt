package files

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.norsavo.blewatch.base.Util.ThreadPoolUtil

import transfer.AppSettings

/**
 * Turns a picked photo into a dial background of the watch's screen size.
 */
class CropHelper private constructor() {

    /**
     * The dial's width and height in pixels, from AppSettings.resolutionLarge ("320*385").
     */
    fun getSpaceType(context: Context): IntArray =
        AppSettings.resolutionLarge.split("*").map { it.trim().toInt() }.toIntArray()

    /**
     * Loads the photo off the main thread at the dial's size, cut to a circle for a round dial,
     * and hands the bitmap to the callback; null when it can't be read.
     */
    fun crop(context: Context, uri: Uri?, isCircle: Boolean, callback: (Bitmap?) -> Unit) {
        val size = getSpaceType(context)
        ThreadPoolUtil.execRunnable {
            val bitmap = try {
                var request = Glide.with(context.applicationContext).asBitmap().load(uri)
                if (isCircle) request = request.transform(CircleCrop())
                request.submit(size[0], size[1]).get()
            } catch (e: Exception) {
                null
            }
            callback(bitmap)
        }
    }

    companion object {
        private val single by lazy { CropHelper() }

        @JvmStatic
        fun get() = single
    }
}
