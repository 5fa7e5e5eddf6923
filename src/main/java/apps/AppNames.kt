/*
 * Holds display names and Android package names for the messaging apps the code recognizes, all in
 * a companion object. Most are compile-time constants. messageName, wechatName and otherName are
 * read from string resources through SdkClient.mApplication when the companion is first
 * initialized. That application must therefore be set before any of those three is first read,
 * because reading one of them initializes all three.
 */
package apps

import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.sdk.SdkClient

class AppNames {

    companion object{

        /**
         * The resource text is looked up once and stored, so a later change of the app's locale
         * does not change this value.
         */
        val messageName: String = SdkClient.mApplication.getString(R.string.message)

        const val TUMBLR_NAME = "Tumblr"
        const val KAKAOTALK_NAME = "KakaoTalk"

        const val MESSAGE = "message"
        const val WECHAT_PKG = "com.tencent.mm"
        const val QQ_PKG = "com.tencent.mobileqq"
        const val FACEBOOK_PKG = "com.facebook.katana"
        const val MESSENGER_PKG = "com.facebook.orca"
        const val TWITTER_PKG = "com.twitter.android"
        const val WHATSAPP_PKG = "com.whatsapp"
        const val WHATSAPP_BUSINESS_PKG = "com.whatsapp.w4b"
        const val INSTAGRAM_PKG = "com.instagram.android"
        const val LINE_PKG = "jp.naver.line.android"
        const val SNAPCHAT_PKG = "com.snapchat.android"
        const val TUMBLR_PKG = "com.tumblr"
        const val KAKAOTALK_PKG = "com.kakao.talk"
        const val OTHER_PKG = "com.other.else"

        val wechatName: String = SdkClient.mApplication.getString(R.string.wechat)

        const val QQ_NAME = "QQ"

        const val FACEBOOK_NAME = "facebook"

        const val FACEBOOK_MESSAGE_NAME = "facebook message"

        const val X_NAME = "X"

        const val WHATSAPP_NAME = "WhatApps"

        const val WHATSAPP_BUSINESS_NAME = "WhatsApp Business"

        const val INSTAGRAM_NAME = "Instagram"

        const val LINE_NAME = "Line"

        const val SNAPCHAT_NAME = "Snapchat"

        /**
         * Like messageName, this is fixed to the resource text at the time the companion was
         * initialized.
         */
        val otherName: String = SdkClient.mApplication.getString(R.string.app_other)
    }

}
