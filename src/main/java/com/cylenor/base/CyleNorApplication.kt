/*
 * Android Application subclass that publishes itself through the companion instance and sets up
 * MMKV storage in onCreate. Crash reporting and the WeChat API are set up only when initSdk is
 * called. launchMiniProgram depends on initSdk having run first: until then api is null and the
 * request is dropped without an error.
 */
package com.cylenor.base

import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import framework.BaseApplication

class CyleNorApplication : BaseApplication() {

    companion object {
        lateinit var instance: CyleNorApplication
    }

    //微信open
    private var api: IWXAPI? = null


    fun initSdk() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
    }

    /**
     * Opens the mini program's login page and passes the iccid as a query parameter.
     */
    fun launchMiniProgram(iccid: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        req.path = "pages/login/index?iccid=$iccid"
        req.miniprogramType = 0

        api?.sendReq(req)
    }


    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs, since reading instance before onCreate throws
        // UninitializedPropertyAccessException.
        instance = this
        //初始化储存
        MMKV.initialize(this)

    }
}
