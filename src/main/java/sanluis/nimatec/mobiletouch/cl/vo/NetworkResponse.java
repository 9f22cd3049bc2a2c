/*
 * Holds the HTTP status code and body text of one response.
 */
package sanluis.nimatec.mobiletouch.cl.vo;

public class NetworkResponse {

    public String body;
    public int code;

}
