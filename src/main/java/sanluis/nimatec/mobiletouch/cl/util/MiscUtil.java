/*
 * Builds a readable device name from the manufacturer and model, and upper-cases the first letter
 * of strings.
 */
package sanluis.nimatec.mobiletouch.cl.util;

import android.os.Build;

/**
 * System Utils
 */
public class MiscUtil {


    /**
     * get device name
     * @return device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case and avoids repeating the manufacturer: "acme" with model "acme
        // X1" gives "Acme X1", while model "X1" gives "Acme X1" too.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * change begin letter to capital
     * @param s
     * @return
     */
    public static String capitalize(String s) {
        // Null or empty input gives "".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


}
