/*
 * Handles account actions from the settings screen through the remote API and stores local map and
 * alert preferences. changePassword and logout first show a loading indicator. They then run the
 * remote call on the IO scheduler and hand the result, on the main thread, to a
 * BaseObserverWithOldResult bound to the view. Only on a successful response do they update stored
 * preferences before reporting back to the view. setMapType and setAlertHelper write straight to
 * preferences with no network call.
 */
package com.welratec.logytrak.ui.setting

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.gson.JsonObject
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseObserverWithOldResult
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.remote.ApiResponseWithOldResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingPresenter(private val dataManager: DataManager, val view: ISettingView) {

    /**
     * The context is used only to resolve the success string, and the new password is stored
     * locally only once the server reports success.
     */
    fun changePassword(context: Context, oldPass: String, newPass: String) {
        view.showLoading()

        // Both userId and entityId come from preferences, the first through getInt("userId") and
        // the second through the userId property.
        dataManager.getRemote().changePassword(
            userId = dataManager.getPreference().getInt("userId"),
            userName = dataManager.getPreference().getString("userName"),
            oldPassword = oldPass,
            newPassword = newPass,
            action = "Update",
            screenId = "0",
            screnType = "Detail",
            entityId = dataManager.getPreference().userId,
            subAction = "From Tree"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserverWithOldResult<ApiResponseWithOldResult<JsonObject>>(view) {
                override fun onSuccess(response: ApiResponseWithOldResult<JsonObject>) {
                    if (response.isSuccess) {
                        // SplashActivity later reads this value back to log in automatically, so
                        // it has to track the password the server now expects.
                        dataManager.getPreference().setString("password", newPass)
                        view.showMessage(context.getString(R.string.pswd_change_successfully), true)
                    } else {
                        // On failure the server's own message is shown with false, and the stored
                        // password keeps its old value.
                        view.showMessage(response.message, false)
                    }
                }
            })
    }

    /**
     * Stored data is cleared only after the server accepts the logout, so a failed request leaves
     * the user's saved state in place.
     */
    fun logout(context: Context) {
        view.showLoading()

        dataManager.getRemote().doLogout(
            imeiNo = dataManager.getPreference().getIMEI(),
            appName = "VTS",
            fcmKey = dataManager.getPreference().getString("fcmToken"),
            action = "Logout",
            screenId = "0",
            screnType = "Overview",
            entityId = 0,
            subAction = "From Tree"
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object: BaseObserverWithOldResult<ApiResponseWithOldResult<JsonObject>>(view) {
                override fun onSuccess(response: ApiResponseWithOldResult<JsonObject>) {
                    if (response.isSuccess) {
                        // Preferences are cleared before the view is sent to the login screen, so
                        // that screen starts from the cleared state.
                        dataManager.getPreference().clearAllData()
                        view.showMessage(context.getString(R.string.logout_successfully), true)
                        view.openLoginActivity()
                    } else {
                        view.showMessage(response.message, false)
                    }
                }
            })
    }

    /**
     * Only the four listed GoogleMap constants are stored. Any other value, for example
     * MAP_TYPE_NONE, matches no branch and leaves the previous mapType untouched.
     */
    fun setMapType(type: Int) {
        when(type) {
            GoogleMap.MAP_TYPE_NORMAL -> dataManager.getPreference().setInt("mapType", GoogleMap.MAP_TYPE_NORMAL)
            GoogleMap.MAP_TYPE_SATELLITE -> dataManager.getPreference().setInt("mapType", GoogleMap.MAP_TYPE_SATELLITE)
            GoogleMap.MAP_TYPE_TERRAIN -> dataManager.getPreference().setInt("mapType", GoogleMap.MAP_TYPE_TERRAIN)
            GoogleMap.MAP_TYPE_HYBRID -> dataManager.getPreference().setInt("mapType", GoogleMap.MAP_TYPE_HYBRID)
        }
    }

    /**
     * Each recognised helperType is saved under a preference key of the same name, and any other
     * string is ignored without error.
     */
    fun setAlertHelper(helperType: String, isCheck: Boolean) {
        when(helperType) {
            "isNotification" -> dataManager.getPreference().setBoolean("isNotification", isCheck)
            "isVibration" -> dataManager.getPreference().setBoolean("isVibration", isCheck)
            "isSound" -> dataManager.getPreference().setBoolean("isSound", isCheck)
        }
    }
}
