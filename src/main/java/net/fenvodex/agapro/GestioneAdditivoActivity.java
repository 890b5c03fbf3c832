/*
 * Displays the additive quantity from ADD frames and offers a button that sends ADDSTOP, reporting
 * a failed send in a Toast. On the virtual device a self-renewing 1500 ms tick fakes the counting
 * on screen, and the stop button only sets a flag that the next tick reads. When the chain ends it
 * feeds the shared wrapper a phase frame, and the guarded handlers below open that phase's screen
 * once.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

/**
 * Additive screen. The simulated flow counts up and then sends the next phase.
 */
public class GestioneAdditivoActivity extends AgaProActivity {

    Button additivoInterrompi;
    TextView additivoQta;
    /**
     * Next value to show in the simulation: it starts at 1 and stands at 5 after four ticks, which
     * ends the count.
     */
    int count = 1;
    /**
     * Set only on the virtual device, after the stop frame was accepted; read at the next tick.
     */
    boolean stopped = false;

    /**
     * Set by the first phase handler and never cleared.
     */
    volatile boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_additivo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        additivoQta = findViewById(R.id.AdditivoQta);
        additivoInterrompi = findViewById(R.id.AdditivoInterrompi);

        // A dash until the first value arrives.
        additivoQta.setText("-");

        additivoInterrompi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Send throws AgaProException while the link is not connected, which the Toast
                    // below reports; on the virtual link it only logs.
                    agaProEmulator.InviaComandoAdditivoStop();
                    // stopped is not set when the send throws, so a failed stop leaves the
                    // simulation counting.
                    if (HelperClass.VIRTUAL_DEVICE) {
                        stopped = true;
                    }
                } catch (AgaProException e) {
                    Toast.makeText(GestioneAdditivoActivity.this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (HelperClass.VIRTUAL_DEVICE) {
            preparaRandom();
        }
    }

    private void SimulateNext() {
        // The first true extra in the order Lavaggio, Coppa, Cambio, Livello picks the message.
        // With none of them set, a summary with fixed sample values is sent.
        Bundle intentExtras = getIntent().getExtras();
        // The Additivo extra is not read here.
        if (intentExtras.getBoolean("Lavaggio")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "LAV" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Coppa")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "COP" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Cambio")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAM" + AgaProWrapper.etb + "0" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Livello")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "NILIV" + AgaProWrapper.etb);
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb + "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb);
        }
    }

    /**
     * Schedules one tick; visualizzaValoriRandom calls back here while counting, so at most one
     * tick is pending.
     */
    private void preparaRandom() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                visualizzaValoriRandom();
            }
        }, 1500);
    }

    private void visualizzaValoriRandom() {
        // Counts 1 to 4 are shown one per 1500 ms. The fifth tick, or the first one after a stop,
        // sends the next phase and ends the loop.
        if (!stopped && count != 5) {
            // Post-increment shows the current value, then advances: the tick at 1500 ms shows 1,
            // the one at 6000 ms shows 4 and leaves count at 5, and the tick at 7500 ms takes the
            // else branch.
            additivoQta.setText(String.valueOf(count++));
            preparaRandom();
        } else {
            // Dispatch is immediate, so one of this screen's handlers below reacts to the frame
            // before the call returns.
            SimulateNext();
        }
    }

    @Override
    public void RicezioneInserimentoAdditivo(String qta) {
        // The string is shown as received, unparsed; a frame without the field shows it empty.
        additivoQta.setText(qta);
    }

    @Override
    public void RicezioneTempoLavaggio(String tempo) {
        // The flag is shared by the next-screen handlers. The first such message opens its screen,
        // and later ones of any kind are ignored.
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunLavaggio(this);
        }
    }

    @Override
    public void RicezioneSvuotamentoCoppa(String qta) {
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunCoppa(this);
        }
    }

    @Override
    public void RicezioneCambioOlio(String qtaNew, String qtaOld) {
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunCambio(this);
        }
    }

    @Override
    public void RicezioneInizioLivelli() {
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunLivelli(this);
        }
    }

    @Override
    public void RicezioneResoconto(String additivo, String lavaggio, String olio, String livelli, String ragioneSociale, String indirizzo, String indirizzo2, String telefono, String email) {
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunResoconto(this, additivo, lavaggio, olio, livelli, ragioneSociale, indirizzo, indirizzo2, telefono, email);
        }
    }
}
