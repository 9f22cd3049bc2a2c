/*
 * Holds a user and password as two mutable strings, both changeable after construction.
 */
package sanluis.nimatec.mobiletouch.cl.vo

class LoginUser (var user: String, var password: String)
