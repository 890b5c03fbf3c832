/*
 * Checks that the device name and language chosen in the home menu are saved and read back when
 * the home screen starts again. The test resets the static HelperClass fields between starts, so
 * values that come back must have been loaded from storage. An empty device name falls back to the
 * default name.
 */
package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.fenvodex.agapro.utils.HelperClass;

public class SavedSettingsTest extends AgaProTestCase {

    private static void typeDeviceName(HomePageActivity home, String name) {
        // Opens the device-name dialog, types into the EditText that is the first child of its
        // custom FrameLayout, confirms, and runs the looper.
        shadowOf(home).clickMenuItem(R.id.MenuDevice);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theDeviceNameAndLanguageChosenInTheMenuAreReadBackAtStart() {
        HomePageActivity home = start(HomePageActivity.class, new Intent());
        typeDeviceName(home, "AgaPro 7");
        shadowOf(home).clickMenuItem(R.id.MenuEnglish);

        // Resetting the statics imitates a fresh process, so the next start can only get "AgaPro
        // 7" and "en" from saved settings.
        HelperClass.BLUETOOTH_NAME = HelperClass.BLUETOOTH_DEFAULT_NAME;
        HelperClass.LANGUAGE = "it";
        home = start(HomePageActivity.class, new Intent());
        assertEquals("AgaPro 7", HelperClass.BLUETOOTH_NAME);
        assertEquals("en", HelperClass.LANGUAGE);
        // The English choice also sets the UI locale, so the button reads "Connect".
        assertEquals("Connect", ((Button) home.findViewById(R.id.Connect)).getText().toString());

        typeDeviceName(home, "");
        // An empty name is replaced at once by the default name.
        assertEquals(HelperClass.BLUETOOTH_DEFAULT_NAME, HelperClass.BLUETOOTH_NAME);
        HelperClass.BLUETOOTH_NAME = "x";
        start(HomePageActivity.class, new Intent());
        // After the start, the name is the default again, not the "x" set just before, which shows
        // the empty entry was saved as the default.
        assertEquals(HelperClass.BLUETOOTH_DEFAULT_NAME, HelperClass.BLUETOOTH_NAME);
    }
}
