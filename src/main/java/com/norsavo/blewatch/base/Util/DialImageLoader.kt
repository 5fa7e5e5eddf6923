/*
 * Loads watch-dial images into ImageViews with Glide, builds uCrop options, and sizes a dial view
 * and its watch-shell frame. Each loader starts from `Glide.with(context)`, loads the source, and
 * applies one transform: rounded corners whose radius goes through `dpToPx`, or a circle crop. The
 * Uri and resource loaders add a random `ObjectKey` signature, so each call gets a new cache key
 * and decodes again. `applyDialShape` changes the existing `RelativeLayout` params of both views
 * in place. It does not call `setLayoutParams` or `requestLayout` itself.
 */
package com.norsavo.blewatch.base.Util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.norsavo.blewatch.base.R
import com.yalantis.ucrop.UCrop

import java.util.UUID

object DialImageLoader {

    /**
     * Converts dp to pixels using the system display density, not the passed context. The extra
     * 0.5 makes the callers' `toInt()` truncation round to the nearest pixel. For example, 20 dp
     * at density 2.0 gives 40.5, and then 40.
     */
    fun dpToPx(dp: Int): Float {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f)
    }

    fun loadRoundedWithPlaceholder(
        context: Context,
        url: String?,
        dialIv: ImageView,
        vararg defImg: Int
    ) {
        // The placeholder is used only when exactly one resource id is passed. With zero ids, or
        // with two or more, no placeholder is set and every id is ignored.
        if (defImg.size == 1) {
            Glide.with(context)
                .load(url)
                .placeholder(defImg[0])
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(dpToPx(20).toInt())
                    )
                )
                .into(dialIv)
        } else {
            Glide.with(context)
                .load(url)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(dpToPx(20).toInt())
                    )
                )
                .into(dialIv)
        }
    }

    fun loadCircleWithFallback(
        context: Context,
        url: String?,
        dialIv: ImageView,
        defImg: Int
    ) {
        // The same drawable covers three cases: a null url (fallback), a failed load (error), and
        // the wait while loading (placeholder).
        Glide.with(context)
            .load(url)
            .fallback(defImg)
            .error(defImg)
            .placeholder(defImg)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
            .into(dialIv)
    }

    fun loadCircleImage(
        context: Context,
        url: String?,
        dialIv: ImageView,
        vararg defImg: Int
    ) {
        // Uses the same vararg rule as `loadRoundedWithPlaceholder`: only exactly one id sets a
        // placeholder.
        if (defImg.size == 1) {
            Glide.with(context)
                .load(url)
                .placeholder(defImg[0])
                .apply(
                    RequestOptions.bitmapTransform(
                        CircleCrop()
                    )
                )
                .into(dialIv)
        } else {
            Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(dialIv)
        }

    }

    fun loadRounded(
        context: Context,
        url: String?,
        dialIv: ImageView,
        round: Int
    ) {
        // `round` is taken in dp and converted to a pixel corner radius.
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(round).toInt())))
            .into(dialIv)
    }

    fun loadRoundedUri(
        context: Context,
        url: Uri,
        dialIv: ImageView
    ) {
        // A random signature makes Glide skip its cache and reload the image
        Glide.with(context)
            .load(url)
            .signature(
                ObjectKey(
                    UUID.randomUUID().toString(),
                )
            )
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        dpToPx(18)
                            .toInt()
                    )
                )
            )
            .into(dialIv)
    }

    fun loadCircleUri(
        context: Context,
        url: Uri,
        dialIv: ImageView
    ) {
        // Like `loadRoundedUri`, the random signature forces a fresh decode each time, but this
        // one crops to a circle.
        Glide.with(context)
            .load(url)
            .signature(
                ObjectKey(
                    UUID.randomUUID()
                        .toString(),
                )
            )
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
            .into(dialIv)
    }

    /**
     * No shape transform is applied, and the random key still skips the cache.
     */
    fun loadCircleResource(
        context: Context,
        resId: Int,
        dialIv: ImageView
    ) {
        Glide.with(context)
            .load(resId)
            .signature(
                ObjectKey(
                    UUID.randomUUID()
                        .toString(),
                )
            )
            .into(dialIv)
    }

    /**
     * The crop screen uses black bars with white toolbar widgets. Output is JPEG at quality 100,
     * and the bitmap size is limited to 10000.
     */
    fun createCropOptions(title: String): UCrop.Options {
        return UCrop.Options().apply {
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setStatusBarColor(Color.BLACK)
            setToolbarColor(Color.BLACK)
            setToolbarWidgetColor(Color.WHITE)
            setToolbarTitle(title)
            setActiveWidgetColor(Color.BLACK)
            setLogoColor(Color.RED)
            setCompressionQuality(100)
            setMaxBitmapSize(10000)
        }
    }

    fun applyDialShape(
        isCircle: Boolean,
        shellIv: ImageView,
        dialIv: ImageView,
        width: Int
    ): RelativeLayout.LayoutParams {
        // Both views must already have `RelativeLayout.LayoutParams`, otherwise these casts throw
        // `ClassCastException`.
        val dialLp = dialIv.layoutParams as RelativeLayout.LayoutParams
        val shellLp = shellIv.layoutParams as RelativeLayout.LayoutParams
        if (isCircle) {
            shellIv.setImageResource(R.mipmap.my_watchstyle_circle)
            dialLp.width = width
            dialLp.height = width
            // The shell width must be set before its height, because the height is computed from
            // it. For width 300 at density 2.0, the shell is 339 wide and 339 + 56.5 → 395 tall.
            shellLp.width = (width * 1.130f).toInt()
            shellLp.height = (shellLp.width + dpToPx(28)).toInt()
        } else {
            shellIv.setImageResource(R.mipmap.my_watchstyle_square)
            dialLp.width = width
            // For width 200, the dial becomes 228 tall.
            dialLp.height = (width * 1.14f).toInt()
            // Integer math keeps the shell at a 488:320 ratio to the dial height. A dial height of
            // 342 gives 166896 / 320, which truncates to 521.
            shellLp.height = 488 * dialLp.height / 320
            shellLp.width = (width + dpToPx(6)).toInt()
            Dt.d("initDialShapeAndSize() shellLp height=${dialLp.height}, shellLp.height = ${shellLp.height}")
        }
        return dialLp
    }
}
