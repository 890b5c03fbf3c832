/*
 * Screen with a hold-to-press insert button and an end button, each sending a command to the
 * device through agaProEmulator. The device's summary reply arrives in RicezioneResoconto, which
 * hands all its fields to HelperClass.RunResoconto, once. In virtual-device mode the end button
 * also simulates that reply by feeding a summary frame into CommandReceived.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class GestioneLivelliActivity extends AgaProActivity {

    Button livelloInserisci;
    Button livelloInterrompi;

    /**
     * Guard set by the first summary and never cleared here, so later summaries received while
     * this activity lives do not open the summary screen again; volatile makes the write visible
     * across threads.
     */
    volatile boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controllo_livello);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        livelloInserisci = findViewById(R.id.LivelloInserisci);
        livelloInterrompi = findViewById(R.id.LivelloInterrompi);

        livelloInserisci.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // ACTION_DOWN sends the insert command and highlights the button. ACTION_UP or
                    // ACTION_CANCEL sends the stop command and restores the green look, so a touch
                    // taken over by a parent view still stops. Other actions, such as MOVE, do
                    // nothing.
                    if (event.getAction()==MotionEvent.ACTION_DOWN) {
                        agaProEmulator.InviaComandoInserisciOlio();
                        livelloInserisci.setBackgroundColor(ContextCompat.getColor(GestioneLivelliActivity.this, R.color.colorMariners));
                        livelloInserisci.setTextColor(ContextCompat.getColor(GestioneLivelliActivity.this, R.color.colorWhite));
                    } else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                        agaProEmulator.InviaComandoStopOlio();
                        livelloInserisci.setTextColor(ContextCompat.getColor(GestioneLivelliActivity.this, R.color.colorPrimaryDark));
                        livelloInserisci.setBackground(ContextCompat.getDrawable(GestioneLivelliActivity.this, R.drawable.rectangle_green_bottom));
                    }
                } catch(Exception e) {
                    // A failing command only shows a toast, and the button's look is left as it
                    // was, because the colour changes come after the call.
                    Toast.makeText(GestioneLivelliActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // still runs.
                return false;
            }
        });

        livelloInterrompi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    agaProEmulator.InviaComandoFineLivelli();
                    // No real device will answer in this mode, so the summary reply is produced
                    // locally right away.
                    if (HelperClass.VIRTUAL_DEVICE) {
                        SimulateNext();
                    }
                }catch(AgaProException e) {
                    Toast.makeText(GestioneLivelliActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void SimulateNext() {
        // Builds a frame from stx followed by etb-separated sample fields, and passes it to
        // CommandReceived as if it had come from the device.
        agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb +
                "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb +
                "Officina Esempio" + AgaProWrapper.etb + "via Esempio 1" + AgaProWrapper.etb +
                "00000 Esempiopoli (XX)" + AgaProWrapper.etb + "0000000000" + AgaProWrapper.etb + "officina@mail.example");
    }

    @Override
    public void RicezioneResoconto(String additivo, String lavaggio, String olio, String livelli, String ragioneSociale, String indirizzo,
                                   String indirizzo2, String telefono, String email) {
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunResoconto(GestioneLivelliActivity.this, additivo, lavaggio, olio, livelli, ragioneSociale, indirizzo, indirizzo2, telefono, email);
        }
    }
}
