/*
 * Builds one shared Retrofit instance whose OkHttp client keeps a disk cache in the app's cache
 * directory. Network responses are rewritten so that uncacheable ones can be cached for 60
 * seconds. When hasNetwork() is false, requests are served only from that cache. The first
 * getInstance call creates the cache, client and Retrofit together.
 */
package com.renrinex.baserapp.util

import android.content.Context
import java.io.IOException
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitFactory {
    companion object {
        var retrofit: Retrofit? = null
        var myCache: Cache? = null
        var okHttpClient: OkHttpClient? = null
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
         */
        val cacheSize = 10 * 1024 * 1024L


        /**
         * Builds only while retrofit is null, so later calls return the first instance and ignore
         * their context and baseUrl.
         */
        fun getInstance(context: Context, baseUrl: String): Retrofit {
            if (retrofit == null) {
                val networkInterceptor = object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        var response = chain.proceed(chain.request())
                        val cacheControl = response.header("Cache-Control")
                        // A missing Cache-Control, or any directive that blocks storing or reuse,
                        // is replaced with public, max-age=60.
                        if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains(
                                "no-cache"
                            ) ||
                            cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0")
                        ) {
                            response = response.newBuilder().removeHeader("Pragma")
                                .header("Cache-Control", "public, max-age=" + 60)
                                .build()
                        }
                        return response
                    }
                }
                val offlineInterceptor = object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        var request = chain.request()

                        // Offline requests get only-if-cached with max-stale 60 * 60 * 24 * 7 =
                        // 604,800 seconds, so a cached entry up to seven days old answers the
                        // call.
                        if (!context.hasNetwork()) {
                            request = request.newBuilder()
                                .removeHeader("Pragma")
                                .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7)
                                .build()
                        }
                        return chain.proceed(request)
                    }
                }
                this.myCache = Cache(context.cacheDir, cacheSize)
                // As an application interceptor, the offline one edits the request before the
                // cache is checked; the network interceptor sees only real network responses and
                // rewrites them before the cache stores them.
                this.okHttpClient = OkHttpClient.Builder().addInterceptor(offlineInterceptor)
                    .addNetworkInterceptor(networkInterceptor).cache(myCache)
                    .build()
                retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).client(
                        okHttpClient!!
                    ).build()
            }
            return retrofit ?: throw NullPointerException()
        }
    }

}
