/*
 * Static helpers and global state shared across the app's activities. Public static fields hold
 * the confirm bookkeeping and the device name and language that SqlHelper loads and saves. The Run
 * methods chain screens by forwarding the launching intent's boolean flags, while Confirm and
 * ShowErrorMessage open dialog-style activities with a bottom slide-in animation. File helpers
 * create or append to a log file and report files in the public Documents directory.
 */
package net.fenvodex.agapro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.fenvodex.agapro.AlertActivity;
import net.fenvodex.agapro.ConfirmActivity;
import net.fenvodex.agapro.GestioneAdditivoActivity;
import net.fenvodex.agapro.GestioneCambioActivity;
import net.fenvodex.agapro.GestioneCoppaActivity;
import net.fenvodex.agapro.GestioneLavaggioActivity;
import net.fenvodex.agapro.GestioneLivelliActivity;
import net.fenvodex.agapro.R;
import net.fenvodex.agapro.ResocontoActivity;
import net.fenvodex.agapro.wrapper.AgaProActivity;

public class HelperClass {

    /**
     * Open confirm screens; AbortConfirmActivities finishes every entry and then empties the list.
     */
    public static ArrayList<ConfirmActivity> ConfirmActivities= new ArrayList<>();

    /**
     * Request code passed both to startActivityForResult and inside the bundle under
     * "requestCode".
     */
    public static int CONFIRM_REQUEST =0;
    /**
     * Result code that AbortConfirmActivities sets on each confirm screen before finishing it.
     */
    public static int CONFIRM_ABORTED = 1000;

    public static boolean VIRTUAL_DEVICE = false;
    public static String BLUETOOTH_DEFAULT_NAME = "BlueZ 5.49";
    /**
     * Starts equal to the default and is overwritten by SqlHelper.ReadSettings when a settings row
     * exists.
     */
    public static String BLUETOOTH_NAME = "BlueZ 5.49";

    public static String LANGUAGE = "it";

    /**
     * The message travels under the "message" key, and the animation call must follow
     * startActivity to apply to this launch.
     */
    public static void ShowErrorMessage(Activity Owner, String Message){
        Intent intent = new Intent(Owner, AlertActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("message", Message);
        intent.putExtras(bundle);

        Owner.startActivity(intent);
        Owner.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);
    }

    public static void AbortConfirmActivities() {
        // setResult comes before finish so the result reaches the launcher; the list is cleared
        // after the loop because removing entries inside the for-each would throw
        // ConcurrentModificationException.
        for(ConfirmActivity item : ConfirmActivities){
            item.setResult(CONFIRM_ABORTED);
            item.finish();
        }
        ConfirmActivities.clear();
    }

    //Send message to new Confirm Dialog
    public static void Confirm(Activity Owner, String Message, String confirmText, String cancelText, int typology) {
        Confirm(Owner, Message, confirmText, cancelText, typology, "");
    }

    //Send message to new Confirm Dialog
    public static void Confirm(Activity Owner, String Message, String confirmText, String cancelText, int typology, String WarningMessage) {
        Intent intent = new Intent(Owner, ConfirmActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("message", Message);

        // A null or empty label falls back to the localized Conferma or Annulla string; for
        // example, Confirm(owner, "Delete?", null, "", 0) gets both defaults.
        if(confirmText == null || confirmText.isEmpty())
            bundle.putString("confirmText", Owner.getResources().getString(R.string.Conferma));
        else
            bundle.putString("confirmText", confirmText);

        if(cancelText == null || cancelText.isEmpty())
            bundle.putString("cancelText", Owner.getResources().getString(R.string.Annulla));
        else
            bundle.putString("cancelText", cancelText);

        bundle.putInt("requestCode", CONFIRM_REQUEST);
        bundle.putInt("typology", typology);
        bundle.putString("warningMessage", WarningMessage);
        intent.putExtras(bundle);

        // The owner later receives the result with request code CONFIRM_REQUEST, or
        // CONFIRM_ABORTED as the result if the screen was aborted.
        Owner.startActivityForResult(intent, CONFIRM_REQUEST, bundle);

        Owner.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);
    }

    /**
     * Copies five boolean flags from the intent that started Owner; a missing key reads as false,
     * but if that intent has no extras at all, getExtras returns null and this throws a
     * NullPointerException.
     */
    public static void CopyIntentConfiguration(Activity Owner, Intent intent){
        Bundle extrasIn = Owner.getIntent().getExtras();

        intent.putExtra("Additivo", extrasIn.getBoolean("Additivo"));
        intent.putExtra("Lavaggio", extrasIn.getBoolean("Lavaggio"));
        intent.putExtra("Coppa", extrasIn.getBoolean("Coppa"));
        intent.putExtra("Cambio", extrasIn.getBoolean("Cambio"));
        intent.putExtra("Livello", extrasIn.getBoolean("Livello"));
    }

    /**
     * Each Run method forwards the same flag set, so the flags pass unchanged from one activity to
     * the next along the chain.
     */
    public static void RunAdditivo(Activity Owner) {
        Intent intent = new Intent(Owner, GestioneAdditivoActivity.class);
        HelperClass.CopyIntentConfiguration(Owner, intent);

        Owner.startActivity(intent);
    }

    public static void RunLavaggio(Activity Owner) {
        Intent intent = new Intent(Owner, GestioneLavaggioActivity.class);
        HelperClass.CopyIntentConfiguration(Owner, intent);

        Owner.startActivity(intent);
    }

    public static void RunCoppa(Activity Owner){
        Intent intent = new Intent(Owner, GestioneCoppaActivity.class);
        HelperClass.CopyIntentConfiguration(Owner, intent);

        Owner.startActivity(intent);
    }

    public static void RunCambio(Activity Owner){
        Intent intent = new Intent(Owner, GestioneCambioActivity.class);
        HelperClass.CopyIntentConfiguration(Owner, intent);

        Owner.startActivity(intent);
    }

    public static void RunLivelli(Activity Owner){
        Intent intent = new Intent(Owner, GestioneLivelliActivity.class);
        HelperClass.CopyIntentConfiguration(Owner, intent);

        Owner.startActivity(intent);
    }

    /**
     * Unlike the other Run methods, this one passes strings under its own keys, such as "Olio" and
     * "Livelli", rather than copying the boolean flags.
     */
    public static void RunResoconto(Activity Owner, String additivo, String lavaggio, String olio, String livelli, String ragioneSociale, String indirizzo, String indirizzo2, String telefono, String email)
    {
        Intent intent = new Intent(Owner, ResocontoActivity.class);
        intent.putExtra("Additivo", additivo);
        intent.putExtra("Lavaggio", lavaggio);
        intent.putExtra("Olio", olio);
        intent.putExtra("Livelli", livelli);

        intent.putExtra("RagioneSociale", ragioneSociale);
        intent.putExtra("Indirizzo", indirizzo);
        intent.putExtra("Indirizzo2", indirizzo2);
        intent.putExtra("Telefono", telefono);
        intent.putExtra("EMail", email);

        Owner.startActivity(intent);
    }

    //Delete the log file
    public static void EraseLog(Activity Owner){
        String Root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        String fileName = Root + "/log_agapro.txt";
        File myFile = new File(fileName);
        if(myFile.exists())
            myFile.delete();
    }

    //Get Input for an AgaPro Activity
    public static void GetInputText(AgaProActivity Owner, String Title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Owner);
        builder.setTitle(Title);

        // Set up the input
        final EditText input = new EditText(Owner);
        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Owner.ReturnedText(input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without calling ReturnedText, so the owner gets no
                // callback.
                dialog.cancel();
            }
        });

        builder.show();
    }

    //Get Report File
    //  It returns a full qualified file path
    public static String GetReportFile(Activity Owner, String Token){
        File appDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if(!appDirectory.exists())
            appDirectory.mkdir();

        String Root = appDirectory.getPath();
        String fileName = Root + "/report_" + Token +".pdf";

        File myFile = new File(fileName);
        if(!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileName;
    }

    /**
     * Bit 0 is the least significant bit; for b = 5 (binary 101), bit 2 gives 4 & 5 = 4, so true,
     * and bit 1 gives 2 & 5 = 0, so false.
     */
    public static boolean IsBitSet(byte b, int bit)
    {
        return (b & (1 << bit)) != 0;
    }

    //Append a String inside a log file
    public static void AppendLog(Context Owner, String toLog){
        String Root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        String fileName = Root + "/log_agapro.txt";
        File myFile = new File(fileName);
        if(!myFile.exists())
        {
            try {
                myFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try
        {
            BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));
            buf.append(toLog);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

}
