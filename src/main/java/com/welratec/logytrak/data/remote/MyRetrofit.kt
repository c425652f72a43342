/*
 * Builds and caches the single ApiService instance. It sits on an OkHttp client with an in-memory
 * cookie store and a 3000 ms connect timeout, plus interceptors that append a ProjectId query
 * parameter and refuse requests while the device is offline. getInstance builds the service on
 * first use and returns the cached one after that, so the base URL read from preferences stays
 * fixed until reset clears the cache.
 */
package com.welratec.logytrak.data.remote

import android.content.Context

import com.google.gson.GsonBuilder
import com.welratec.logytrak.data.prefrence.IPreference
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.NoNetworkException

import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MyRetrofit {

    companion object {
        /**
         * Holds the cached service: null before the first getInstance call and again after reset.
         */
        private var iApiService: ApiService? = null
        /**
         * Passed as the default value when iPreference.getString reads the baseUrl key.
         */
        private var BASE_URL: String = "https://www.tracking-portal.example/"
        private var MOCK_BASE_URL: String = "https://run.mocky.io/v3/"

        fun getInstance(mContext: Context, iPreference: IPreference): ApiService {
            if (iApiService == null) {
                iApiService = getApiService(mContext, iPreference)
            }
            return iApiService!!
        }

        /**
         * The next getInstance call builds a new client and reads baseUrl again, so call this
         * after that preference changes.
         */
        fun reset() {
            iApiService = null
        }

        private fun getApiService(mContext: Context, iPreference: IPreference): ApiService {
            // Each build gets its own CookieManager. Cookies the server sets are kept for this
            // instance only and are dropped when reset forces a rebuild.
            val cookieHandler: CookieHandler = CookieManager()
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
             // Interceptors run in the order they are added: logging, then the ProjectId rewrite,
             // then the connectivity check.
             val httpClient =
                 OkHttpClient().newBuilder().cookieJar(JavaNetCookieJar(cookieHandler))
                     .connectTimeout(3000, TimeUnit.MILLISECONDS)
                     .addInterceptor(httpLoggingInterceptor).addInterceptor(object : Interceptor {
                         // Appends the project id to every request URL
                         override fun intercept(chain: Interceptor.Chain): Response {
                             val request = chain.request()
                             // addQueryParameter always appends. For example,
                             // mobileservice?method=doLogin becomes
                             // mobileservice?method=doLogin&ProjectId=34.
                             val url = request.url.newBuilder()
                                 .addQueryParameter("ProjectId", "34").build()
                             val newRequest = request.newBuilder().url(url).build()
                             return chain.proceed(newRequest)
                         }
                     })
                         .addInterceptor(object : Interceptor {
                             @Throws(IOException::class)
                             override fun intercept(chain: Interceptor.Chain): Response {
                                 // A new NetworkMonitor checks connectivity on every request. When
                                 // the device is offline, NoNetworkException is thrown before the
                                 // request goes out and reaches the caller of that call.
                                 val networkMonitor = NetworkMonitor(mContext)
                                 if (!networkMonitor.isConnected()) {
                                     throw NoNetworkException()
                                 }
                                 return chain.proceed(chain.request())
                             }
                         }).build()

            // The lenient Gson setting lets loosely formed JSON still parse. The RxJava2 adapter
            // is what allows interface methods to return Observable; the suspend methods need no
            // adapter.
            return Retrofit.Builder()
                .baseUrl(
                    iPreference.getString(
                        "baseUrl",
                        BASE_URL
                    )
                )
                .client(httpClient)
                .addConverterFactory(
                    GsonConverterFactory.create(GsonBuilder().setLenient().create())
                )
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

    }

}
