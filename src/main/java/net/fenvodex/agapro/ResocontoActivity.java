/*
 * Shows the results of a finished cycle and turns them into a shareable PDF report. onCreate
 * copies the four result texts and five company header strings from the launching intent's extras
 * into the TextViews and fields. It then disconnects the inherited device wrapper and asks for the
 * storage write permission. The print button opens a text prompt through HelperClass, and text
 * delivered to ReturnedText becomes the plate (targa) passed to SharePdf. SharePdf writes the
 * report with CreatePdfResult and offers it to other apps through a chooser. The PDF body is read
 * from the result TextViews, not from the extras.
 */
package net.fenvodex.agapro;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;

public class ResocontoActivity extends AgaProActivity {

    /**
     * Company header lines read from the extras in onCreate and printed, in this order, in small
     * type at the top of the PDF.
     */
    String indirizzo;
    String indirizzo2;
    String telefono;
    String email;
    String ragioneSociale;
    /**
     * Result views filled from the extras; CreatePdfResult reads their current text back for the
     * report body.
     */
    TextView resocontoAdditivo;
    TextView resocontoLavaggio;
    TextView resocontoOlio;
    TextView resocontoLivello;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resoconto);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton btn = findViewById(R.id.Restart);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Restart();
            }
        });

        FloatingActionButton print = findViewById(R.id.Print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written yet: the PDF is built only when ReturnedText is called with
                // the entered plate.
                HelperClass.GetInputText(ResocontoActivity.this, getResources().getString(R.string.InserireTarga));
            }
        });

        resocontoAdditivo = findViewById(R.id.ResocontoAdditivo);
        resocontoLavaggio = findViewById(R.id.ResocontoLavaggio);
        resocontoOlio = findViewById(R.id.ResocontoOlio);
        resocontoLivello = findViewById(R.id.ResocontoLivello);

        // The launching intent must carry extras, since getExtras() returns null without them and
        // the setText calls below would then throw.
        Bundle b = getIntent().getExtras();

        resocontoAdditivo.setText(b.getString("Additivo"));
        resocontoLavaggio.setText(b.getString("Lavaggio"));
        resocontoOlio.setText(b.getString("Olio"));
        resocontoLivello.setText(b.getString("Livelli"));

        ragioneSociale = b.getString("RagioneSociale");
        indirizzo = b.getString("Indirizzo");
        indirizzo2 = b.getString("Indirizzo2");
        telefono = b.getString("Telefono");
        email = b.getString("EMail");

        // The device link is closed as soon as the summary is shown.
        agaProEmulator.Disconnect();
        // Write access is requested up front, before any report is saved; request code 1
        // identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Writes the report for the given plate and shares it, with the path taken from
     * HelperClass.GetReportFile. Every failure, whether from PDF writing, URI creation or a
     * missing file, ends in the single catch and is shown as an error message, and no chooser
     * appears.
     */
    private void SharePdf(String targa) {
        try {
            String dest = HelperClass.GetReportFile(this, targa);
            CreatePdfResult(dest, targa);

            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            File fileWithinMyDir = new File(dest);

            // Guards against the PDF not having been written; throwing here sends the case to the
            // same error message as other failures.
            if (fileWithinMyDir.exists()) {
                // The authority is the package name followed by
                // ".net.fenvodex.agapro.provider". It must match the FileProvider declared
                // for the app, or getUriForFile throws and the catch below reports it.
                Uri shareableUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".net.fenvodex.agapro.provider", fileWithinMyDir);
                intentShareFile.setType("application/pdf");

                intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                        "Report: " + targa);
                intentShareFile.putExtra(Intent.EXTRA_TEXT,
                        "Report: " + targa);
                intentShareFile.putExtra(Intent.EXTRA_TITLE,
                        "Report: " + targa);

                // The file travels as a content URI, not a file path, and the read-grant flag
                // below lets the receiving app open it.
                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                        shareableUri);

                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping in a chooser shows the app picker every time instead of a remembered
                // default.
                startActivity(Intent.createChooser(intentShareFile, "Share report"));
            } else {
                throw new Exception("File not found");
            }
        } catch (Exception ex) {
            HelperClass.ShowErrorMessage(this, ex.getMessage());
        }
    }

    /**
     * Builds the report at dest, replacing any existing file. It writes five header lines in
     * 8-point type, a blank line, a centred 32-point title and a grey rule. Then come the date,
     * the plate and the four results in 22-point type, separated by blank lines. The file is
     * complete only after document.close(); any exception thrown earlier propagates to SharePdf.
     */
    private void CreatePdfResult(String dest, String targa) throws FileNotFoundException, DocumentException, IOException {
        Document document = new Document();
        // The writer must be attached before open() so that content added afterwards is streamed
        // to the file.
        PdfWriter.getInstance(document, new FileOutputStream(dest));
        document.open();
        document.setPageSize(PageSize.A4);
        document.addCreationDate();
        document.addAuthor("WT Engineering");
        document.addCreator("WT Engineering");

        // Colore blu
        BaseColor myBlue = new BaseColor(0, 153, 204, 255);

        Font fontNormal = new Font(Font.FontFamily.HELVETICA, 32, Font.NORMAL, BaseColor.BLACK);
        Font catFont = new Font(Font.FontFamily.HELVETICA, 22, Font.NORMAL, BaseColor.BLACK);
        Font fontSmall = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);

        Chunk chunkSmall = new Chunk(ragioneSociale, fontSmall);
        Paragraph pr = new Paragraph(chunkSmall);
        pr.setAlignment(Paragraph.ALIGN_LEFT);
        document.add(pr);

        chunkSmall = new Chunk(indirizzo, fontSmall);
        pr = new Paragraph(chunkSmall);
        pr.setAlignment(Paragraph.ALIGN_LEFT);
        document.add(pr);

        chunkSmall = new Chunk(indirizzo2, fontSmall);
        pr = new Paragraph(chunkSmall);
        pr.setAlignment(Paragraph.ALIGN_LEFT);
        document.add(pr);

        chunkSmall = new Chunk(telefono, fontSmall);
        pr = new Paragraph(chunkSmall);
        pr.setAlignment(Paragraph.ALIGN_LEFT);
        document.add(pr);

        chunkSmall = new Chunk(email, fontSmall);
        pr = new Paragraph(chunkSmall);
        pr.setAlignment(Paragraph.ALIGN_LEFT);
        document.add(pr);

        // A single space is used because a paragraph needs text to take up height; here it yields
        // one blank line at the 22-point size.
        Chunk chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        chunk = new Chunk("AGAPRO - REPORT", fontNormal);
        pr = new Paragraph(chunk);
        pr.setAlignment(Paragraph.ALIGN_CENTER);
        document.add(pr);

        // Segmento divisorio
        LineSeparator ls = new LineSeparator();
        // Black with alpha 68 of 255, about 27% opacity, so the rule prints as light grey.
        ls.setLineColor(new BaseColor(0, 0, 0, 68));
        document.add(new Paragraph(""));
        document.add(new Chunk(ls));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Data
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The pattern gives day/month/four-digit year and 24-hour time with seconds, in the
        // device's default time zone, appended to the localised Data label.
        Date date = new Date();
        chunk = new Chunk(getResources().getString(R.string.Data) + df.format(date), catFont);
        document.add(new Paragraph(chunk));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Targa
        chunk = new Chunk(getResources().getString(R.string.Targa) + targa, catFont);
        document.add(new Paragraph(chunk));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Additivo
        chunk = new Chunk(getResources().getString(R.string.AdditivoInserito) + ": " + resocontoAdditivo.getText(), catFont);
        // Each result line joins its localised label, a colon and the current text of the matching
        // TextView.
        document.add(new Paragraph(chunk));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Lavaggio
        chunk = new Chunk(getResources().getString(R.string.Lavaggio) + ": " + resocontoLavaggio.getText(), catFont);
        document.add(new Paragraph(chunk));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Cambio olio
        chunk = new Chunk(getResources().getString(R.string.CambioOlio) + ": " + resocontoOlio.getText(), catFont);
        document.add(new Paragraph(chunk));

        // Riga vuota
        chunk = new Chunk(" ", catFont);
        document.add(new Paragraph(chunk));

        //Livelli
        chunk = new Chunk(getResources().getString(R.string.Livello) + ": " + resocontoLivello.getText(), catFont);
        document.add(new Paragraph(chunk));

        document.close();
    }

    @Override
    public void ReturnedText(String out) {
        // The entered text is passed through unchanged as the plate; it is used for the report
        // file lookup, the share subject and the PDF body.
        SharePdf(out);
    }
}
