/*
 * Lazily builds one shared holder for the preference store and the remote API service, both
 * created once when the holder is constructed. getInstance returns the cached holder after the
 * first call, and reset clears it so the next call rebuilds both.
 */
package com.welratec.logytrak.data

import android.content.Context
import com.welratec.logytrak.data.prefrence.IPreference
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.remote.ApiService
import com.welratec.logytrak.data.remote.MyRetrofit

class DataManager(context: Context) :
    IDataManager {
    private val iPreference = PreferenceImpl.getInstance(context)
    /**
     * Built from iPreference, so that field must be initialised first.
     */
    private val apiService = MyRetrofit.getInstance(context, iPreference)
    override fun getPreference(): IPreference {
        return iPreference
    }

    override fun getRemote(): ApiService {
        return apiService
    }

    companion object {
        private var iDataManager: IDataManager? = null
        fun getInstance(context: Context): IDataManager {
            if (iDataManager == null) {
                iDataManager = DataManager(context)
            }
            return iDataManager!!
        }

        fun reset() {
            iDataManager = null
        }
    }
}
