/*
 * Keeps one mutable LoginUser in an Android ViewModel, starting with empty user and password.
 */
package sanluis.nimatec.mobiletouch.cl.viewmodel

import android.arch.lifecycle.ViewModel

import sanluis.nimatec.mobiletouch.cl.vo.LoginUser

class LoginViewModel: ViewModel() {
    var login = LoginUser( "","")
}
