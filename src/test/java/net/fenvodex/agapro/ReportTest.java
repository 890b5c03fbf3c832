/*
 * Runs the end of the cycle on Robolectric: a RES frame fed to the level screen opens the report,
 * which shows the four results. Printing asks for a plate number, writes a PDF named after the
 * plate into the public Documents folder and offers it for sharing through a chooser with a
 * content URI. Restarting returns to the home screen in a new task.
 */
package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ReportTest extends AgaProTestCase {

    @Test
    public void theReportShowsTheResultsPrintsThePdfAndRestarts() throws Exception {
        GestioneLivelliActivity livelli = start(GestioneLivelliActivity.class, phases(false, false, false, false, true));
        feed("RES", "20", "40", "10", "15", "Officina", "via Roma 1", "Milano", "02", "o@m.it");
        ResocontoActivity report = next(livelli, ResocontoActivity.class);
        // The four result views match the first four RES fields in order.
        int[] ids = {R.id.ResocontoAdditivo, R.id.ResocontoLavaggio, R.id.ResocontoOlio, R.id.ResocontoLivello};
        String[] results = {"20", "40", "10", "15"};
        for (int i = 0; i < 4; i++) {
            assertEquals(results[i], ((TextView) report.findViewById(ids[i])).getText().toString());
        }

        report.findViewById(R.id.Print).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view is a FrameLayout whose first child is the field for the plate
        // number.
        EditText plate = (EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        plate.setText("AB123CD");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The PDF is written and shared after the positive button is pressed, so the looper is run
        // before the file is checked.
        idle();

        // The file name is "report_" plus the plate entered, in the public Documents directory.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "report_AB123CD.pdf");
        // A valid PDF starts with the "%PDF" header, so only the first bytes are checked.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // The page text must hold the plate number, the washing value 40 and the workshop name
        // taken from the RES frame.
        assertTrue(text, text.contains("AB123CD") && text.contains("40") && text.contains("Officina"));

        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is shared as the chooser's inner intent's EXTRA_STREAM, which must be a content
        // URI from the app's provider rather than a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("net.fenvodex.agapro.net.fenvodex.agapro.provider", uri.getAuthority());

        report.findViewById(R.id.Restart).performClick();
        Intent restart = shadowOf(report).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the finished cycle's screens from the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
