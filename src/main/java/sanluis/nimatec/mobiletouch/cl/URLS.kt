/*
 * Groups shared, mutable API address strings; each starts empty.
 */
package sanluis.nimatec.mobiletouch.cl

class URLS {
    companion object {
        var APIBASEMOBILETOUCH = "";
        var APILOGIN = "";
        var APILOGINTOKEN = "";
        var APINOTIFICATIONTOKEN = "";
        var APIMESSAGE = "";
    }
}
