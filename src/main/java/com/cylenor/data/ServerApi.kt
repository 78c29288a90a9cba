/*
 * Builds and hands out the shared Retrofit-backed ServiceMediator. obtain() returns the mediator
 * still held by a weak reference; otherwise, under a lock, it builds an OkHttp client from
 * getSSLHttpClient() with the persistent cookie jar and a logging interceptor, creates the
 * CyleNorService proxy with a Gson converter, then wraps and caches it. Only a weak reference is
 * kept, so a new mediator and client are built once no caller still holds the previous one.
 */
package com.cylenor.data

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.cylenor.base.CyleNorApplication
import com.cylenor.data.remote.CyleNorService
import com.cylenor.data.remote.ServiceMediator
import java.lang.ref.WeakReference
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServerApi {

    //cookie 缓存
    val cookieJar = PersistentCookieJar(
        SetCookieCache(),
        SharedPrefsCookiePersistor(CyleNorApplication.instance)
    )

    fun getSSLHttpClient(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        //https 证书校验，使用系统默认的信任管理器
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            // If no X509 trust manager is found, or one of the security exceptions below is
            // caught, the builder keeps OkHttp's default socket factory.
            if (trustManager != null) {
                //SSL上下文
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                //构建OKHttpClient
                builder.sslSocketFactory(sslSocketFactory, trustManager)
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        //Interceptors
        builder.addInterceptor(object : Interceptor{
            // Passes each request through unchanged and returns the response as it is.
            override fun intercept(chain: Interceptor.Chain): Response {
                val real = chain.request()
                val response = chain.proceed(real)
                return response
            }

        })
        return builder
    }

    private var cache: WeakReference<ServiceMediator>? = null
    private val lock = Any()
    fun obtain(): ServiceMediator = cache?.get() ?: synchronized(lock) {
        //日志拦截器
        val logInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        //创建OkHttpClient对象
        val okHttpClient = getSSLHttpClient().cookieJar(cookieJar)
            .addInterceptor(logInterceptor).build()
        //retrofit
        val retrofit = Retrofit.Builder()
            // 运行与测试时由系统属性 cylenor.baseUrl 指向本机的后端替身
            .baseUrl(System.getProperty("cylenor.baseUrl") ?: "https://api.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // create() returns a proxy that implements the CyleNorService interface, turning its
        // methods into HTTP calls against the base URL.
        val service = retrofit.create(CyleNorService::class.java)
        ServiceMediator(service).also {
            cache = WeakReference(it)
        }
    }
}
