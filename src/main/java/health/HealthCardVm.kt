/*
 * Holds process-wide LiveData state for a health card: whether a search ended, whether it found a
 * result, the card's status and visibility. setHealthCard records the first card type and, after a
 * one-second delay, posts found or not-found through a main-looper handler into
 * searchResultLiveData. Writers choose between setting a value directly and posting it by checking
 * whether the current thread is named "main". goToAppStore opens this app's store page, trying a
 * store app picked by locale and falling back when none resolves.
 */
package health

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.norsavo.blewatch.base.Util.Dt

object HealthCardVm {
    val searchResultLiveData = MutableLiveData<Boolean>()
    val cardStatusLiveData = MutableLiveData<Int>()

    private val searchEndLiveData = MutableLiveData<Boolean>()
    @JvmStatic
    fun isSearchEnd() = searchEndLiveData.value == true
    @JvmStatic
    fun searchResultOrDefault() = searchResultLiveData.value
        ?: true

    val objectLiveData = MutableLiveData<Any>()

    val cardVisibleLiveData = MutableLiveData<Boolean>()
    @JvmStatic
    fun isCardVisible(): Boolean {
        return cardVisibleLiveData.value == true
    }

    fun isCardStatusOne(): Boolean {
        val value = cardStatusLiveData.value
        // A null status counts as false.
        return value != null && value == 1
    }

    @JvmStatic
    fun setCardVisible(visible: Boolean) {
        cardVisibleLiveData.postValue(visible)
    }

    /**
     * Object properties initialize top to bottom, so this block must stay below searchEndLiveData,
     * which it writes.
     */
    init {
        setSearchEnd(false)
    }

    var cardType: Int = -1

    var cardIndex: Int = 0

    @JvmStatic
    fun setHealthCard(found: Boolean, vararg type: Int) {
        // Only the first call sets cardType; later types are ignored while it is not -1, and an
        // empty vararg leaves it -1.
        if (cardType == -1)
            cardType = type.getOrNull(0) ?: -1
        Dt.d("HttpDataVm setHealthCard cardType=$cardType")
        // what 1 means found and 0 not found; the handler converts it back after 1000 ms.
        handler.sendEmptyMessageDelayed(if (found) 1 else 0, 1000)
    }

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val isSearchResult: Boolean = msg.what == 1
            Dt.d("HttpDataVm setSearchEnd thread=" + Thread.currentThread().name)
            // setting value directly is only allowed on the main thread, so other threads post it
            // instead.
            if (Thread.currentThread().name == "main")
                searchResultLiveData.value = isSearchResult
            else
                searchResultLiveData.postValue(isSearchResult)
        }
    }

    @JvmStatic
    fun setSearchEnd(status: Boolean) {
        Dt.d("HttpDataVm setSearchEnd thread=" + Thread.currentThread().name)
        if (Thread.currentThread().name == "main")
            searchEndLiveData.value = status
        else
            searchEndLiveData.postValue(status)
    }

    @JvmStatic
    fun removeSearchEndMessage() {
        // Cancels only a pending "found" message; a pending not-found (what 0) still fires.
        handler.removeMessages(1)
    }

    /**
     * 去应用商店评分
     */
    fun goToAppStore(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=${context.packageName}")

            Dt.d("getNewVersion " + context.packageName)
            // The country picks which store package to target and which fallback to use.
            val isCn = context.resources.configuration.locale.country == "CN"
            if (isCn) {
                //中文版去腾讯找软件
                intent.setPackage("com.tencent.android.qqdownloader")
            } else {
                //英文版谷歌，去谷歌查找
                intent.setPackage("com.android.vending")
            }
            // resolveActivity returning null means no installed app in that package handles the
            // market link.
            if (intent.resolveActivity(context.packageManager) != null) { //可以接收
                context.startActivity(intent)
            } else {
                //没有可用的应用市场
                if (isCn) {
                    //1. 评分应用宝
                    val webIntent = Intent(Intent.ACTION_VIEW, intent.data)
                    // The fallback drops the package restriction and opens the same market URI
                    // with any handler.
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(webIntent)
                } else {
                    //2. 评分谷歌
                    val url = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                    context.startActivity(Intent(Intent.ACTION_VIEW, url))
                }
            }
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Dt.d("getNewVersion activityNotFoundException1")
        }
    }

    const val KEY_PHONE_ID = "phone_id_key"
}
