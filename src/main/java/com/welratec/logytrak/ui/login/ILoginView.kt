/*
 * Callbacks for the login screen: logged in, server connected, a message, and a language code.
 */
package com.welratec.logytrak.ui.login

import com.welratec.logytrak.base.IBaseView

interface ILoginView : IBaseView {
    fun loginSuccessFully()
    fun connectSuccessFully()
    fun getMessage(msg: String?)
    fun setMobileLanguage(lngCode: String?)
}
