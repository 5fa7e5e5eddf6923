/*
 * Sets up an SDK client. Each method returns an IClient so setup calls can be chained.
 */
package com.norsavo.blewatch.base.sdk

import android.app.Application

import java.util.HashMap

interface IClient {
    fun initSdk(app: Application, isJl: Boolean): IClient
    fun initParams(app: Application, params: HashMap<String, String>): IClient
    fun setLogcat(isLog: Boolean): IClient
    fun setWriteLog(isLog: Boolean): IClient

}
