/*
 * Switches the app language by rewriting the Resources configuration and the default Locale for a
 * language code. setLocal stores the code in the companion so the locale getter can later rebuild
 * the same Locale; until setLocal is first called, that code is "en". The companion get and set
 * helpers choose between the locale-list API on N and later and the single locale field before it.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.RequiresApi
import com.welratec.logytrak.utility.Utility
import java.util.Locale

/**
 * use when change language
 */
class LocalHelper {
    fun setLocal(mContext: Context, lngCode: String) {
        var mContext = mContext
        // Stored before the try, so the code is kept even if applying it fails.
        LocalHelper.lngCode = lngCode
        try {
            val resources = mContext.resources
            val configuration = resources.configuration
            val locale = Locale(lngCode)
            Locale.setDefault(locale)
            configuration.locale = locale
            mContext.resources.updateConfiguration(configuration, mContext.resources.displayMetrics)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(configuration, locale)
            } else {
                setSystemLocaleLegacy(configuration, locale)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mContext = mContext.applicationContext.createConfigurationContext(configuration)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mContext.createConfigurationContext(configuration)
            } else {
                mContext.resources.updateConfiguration(configuration, mContext.resources.displayMetrics)
            }
        } catch (e: Exception) {
            // Any failure is printed and reported with a toast instead of being thrown.
            e.printStackTrace()
            Utility.makeToast(mContext, "Error in Language Change.")
        }
    }

    companion object {
        private var lngCode = "en"
        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Only the first, highest-priority locale of the list is returned.
            return config.locales[0]
        }

        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }

        val locale: Locale
            get() {
                val locale = Locale(lngCode)
                // Reading this property also resets the JVM default locale as a side effect.
                Locale.setDefault(locale)
                return locale
            }
    }
}
