/*
 * Shows the wash time reported by the device and sends a stop command when the interrupt button is
 * pressed. When completion is reported, it asks for a confirmation whose OK sends the end command.
 * In virtual mode the button sends nothing and only toggles stopped; a 1500 ms timer shows 1 to 4
 * and then feeds the LAVST message, and SimulateNext picks the following simulated stage from the
 * intent extras. The first next-stage notification opens the matching screen, and openingNext
 * turns the rest into no-ops.
 */
package net.fenvodex.agapro;

import android.content.Intent;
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

public class GestioneLavaggioActivity extends AgaProActivity {

    Button lavaggioInterrompi;
    TextView lavaggioTempo;
    int count = 1;
    /**
     * Used only in virtual mode; the button flips it, so a second press before the next tick lets
     * the count go on.
     */
    boolean stopped = false;

    boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_lavaggio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lavaggioTempo = findViewById(R.id.LavaggioTempo);
        lavaggioInterrompi = findViewById(R.id.LavaggioInterrompi);

        // Shown until the first time value arrives.
        lavaggioTempo.setText("-");

        lavaggioInterrompi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperClass.VIRTUAL_DEVICE) {
                    stopped = !stopped;
                } else {
                    try {
                        agaProEmulator.InviaComandoLavaggioStop();
                    } catch (AgaProException e) {
                        Toast.makeText(GestioneLavaggioActivity.this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        if (HelperClass.VIRTUAL_DEVICE) {
            preparaRandom();
        }
    }

    /**
     * The answer comes back through onActivityResult, where only OK sends the end-of-wash command.
     */
    private void FineLavaggio() {
        HelperClass.Confirm(this, getResources().getString(R.string.FineLavaggio),
                getResources().getString(R.string.Ok),
                "",
                2);
    }

    private void SimulateNext() {
        Bundle intentExtras = getIntent().getExtras();
        // Flags are tested in the order Coppa, Cambio, Livello, and the first true one picks the
        // simulated message; if none is set, a report with the fixed values 20, 40, 10 and 10 is
        // fed in.
        if (intentExtras.getBoolean("Coppa")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "COP" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Cambio")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAM" + AgaProWrapper.etb + "0" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Livello")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "NILIV" + AgaProWrapper.etb);
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb + "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == HelperClass.CONFIRM_REQUEST) {
            if (resultCode == HelperClass.CONFIRM_ABORTED) {
                // La conferma è stata annullata perché è stato il server a dire che il lavaggio è finito
                return;
            } else if (resultCode == RESULT_OK) {
                try {
                    agaProEmulator.InviaComandoFineLavaggio();
                    if (HelperClass.VIRTUAL_DEVICE) {
                        SimulateNext();
                    }
                } catch (AgaProException e) {
                    Toast.makeText(this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Schedules a single tick after 1500 ms; counting continues only because
     * visualizzaValoriRandom calls this again.
     */
    private void preparaRandom() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Questa è la parte che viene eseguita ogni tot secondi
                visualizzaValoriRandom();
            }
        }, 1500);
    }

    private void visualizzaValoriRandom() {
        // Trace: ticks show 1, 2, 3 and 4. The tick that finds count at 5, or any tick while
        // stopped, sends LAVST and schedules nothing more, so toggling the button after that does
        // not restart the count.
        if (!stopped && count != 5) {
            lavaggioTempo.setText(String.valueOf(count++));
            preparaRandom();
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "LAVST" + AgaProWrapper.etb);
        }
    }

    @Override
    public void RicezioneTempoLavaggio(String tempo) {
        lavaggioTempo.setText(tempo);
    }

    @Override
    public void RicezioneCompletatoLavaggio() {
        FineLavaggio();
    }

    @Override
    public void RicezioneSvuotamentoCoppa(String qta) {
        // Only the first next-stage notification opens a screen, and the flag is never cleared.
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

    @Override
    public void RicezioneFineLavaggio() {
        // Closes any open end-of-wash confirmation; the aborted result that comes back is dropped
        // in onActivityResult.
        HelperClass.AbortConfirmActivities();
    }
}
