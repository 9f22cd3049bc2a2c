/*
 * Reads and writes string values in the app-private "PREFERENCES" shared-preferences file, keyed
 * by name.
 */
package sanluis.nimatec.mobiletouch.cl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilGeneral {

    public static String getVariableString(Context context, String name){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "PREFERENCES", Context.MODE_PRIVATE);
        // A missing key reads as "", so an unset value cannot be told apart from a stored empty
        // string.
        return sharedPref.getString(name, "");

    }

    public static void setVariableString(Context context,String name, String value){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "PREFERENCES", Context.MODE_PRIVATE);
        sharedPref.edit().putString(name,value).apply();
        sharedPref.edit().commit();

    }
}
