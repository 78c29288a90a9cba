/*
 * Sets up the app's Glide instance so that image URLs are fetched through an OkHttp client with
 * its own timeouts, in place of the default network loader. Every request starts from decode
 * options that depend on whether the device is low on RAM, with hardware bitmaps turned off, and
 * manifest scanning for further modules is disabled.
 */
package com.cylenor.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

@GlideModule
class CyleNorGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace swaps out the existing GlideUrl-to-InputStream loaders, so every URL load goes
        // through this client: 30 s to connect and 60 s for each read and write.
        registry
            .replace(
                GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(
                    OkHttpClient.Builder()
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(60000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                        .build()
                )
            )
    }

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // On low-RAM devices RGB_565 is preferred, which takes 2 bytes per pixel instead of 4 and
        // halves bitmap memory at the cost of alpha and colour depth.
        val options = RequestOptions().format(
            if (activityManager.isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888
        )
        // Disallowing hardware bitmaps keeps the decoded pixel data in ordinary memory, where
        // software code can read it.
        builder.setDefaultRequestOptions(options.disallowHardwareConfig())
    }

    // 不重新解析 AndroidManifest
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
