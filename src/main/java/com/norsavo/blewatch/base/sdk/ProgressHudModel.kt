package com.norsavo.blewatch.base.sdk

import android.app.Dialog

/**
 * The progress HUD that the SDK's pages show while the watch works; one per process.
 */
class ProgressHudModel private constructor() {
    /**
     * The HUD dialog on screen, null while none shows.
     */
    var hud: Dialog? = null

    fun isShow(): Boolean = hud?.isShowing == true

    fun diss() {
        hud?.dismiss()
        hud = null
    }

    companion object {
        private val single by lazy { ProgressHudModel() }

        @JvmStatic
        fun newInstance() = single
    }
}
