/*
 * Shows an alert dialog with a title, a message and a single Ok button, optionally running a
 * caller-supplied click handler.
 */
package sanluis.nimatec.mobiletouch.cl.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GUIUtil {

    public static void alertaTitleAction(String title, String mensaje, Context context, DialogInterface.OnClickListener onlyOkHandler){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(mensaje);
        // With no handler, Ok gets an empty listener, so tapping it only closes the dialog.
        if(null==onlyOkHandler)
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        else
            builder.setPositiveButton("Ok",onlyOkHandler);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
