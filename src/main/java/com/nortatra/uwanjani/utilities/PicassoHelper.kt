/*
 * Hands out the Picasso image loader, using the library's shared instance on API 21 and above. On
 * older devices it builds a Picasso once and caches it in the companion fields. That Picasso
 * downloads through an OkHttp client wired to TLSSocketFactory's socket factory and trust manager.
 */
package com.nortatra.uwanjani.utilities

import android.content.Context
import android.os.Build
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.utilities.network.sockets.TLSSocketFactory
import okhttp3.OkHttpClient

class PicassoHelper {
    companion object {
        @JvmStatic
        fun getInstance(context: Context) : Picasso {
            // On API 21 and above the context is not used and the cached fields are never touched.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return Picasso.get()

            if(picasso != null)
                return picasso!!
            else {
                // The client is built only once; if picasso is reset to null, the next call
                // rebuilds Picasso around the same client.
                if(client == null) {
                    val factory = TLSSocketFactory.getSSLSocketFactory() as TLSSocketFactory

                    val builder = OkHttpClient.Builder()
                    builder.sslSocketFactory(factory, factory.trustManager)

                    client = builder.build()
                }

                picasso = Picasso.Builder(context)
                    .downloader(OkHttp3Downloader(client))
                    .build()

            }

            return picasso!!
        }

        @JvmStatic
        var picasso : Picasso? = null
        @JvmStatic
        var client : OkHttpClient?=null
    }
}
