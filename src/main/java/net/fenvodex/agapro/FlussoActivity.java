/*
 * Waits for the device's first phase frame and opens the matching screen through HelperClass, at
 * most once. On the virtual device a timer started in onCreate feeds the shared wrapper a frame
 * chosen from the intent's boolean extras. That frame reaches this screen's own handler by the
 * same path as a real one, since AgaProActivity registered the screen as a listener.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;

import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

/**
 * Cycle start: waits for the device to report the first phase and opens its screen.
 */
public class FlussoActivity extends AgaProActivity {

    /**
     * Set by the first phase handler and never cleared, so this screen opens at most one next
     * screen.
     */
    volatile boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flusso);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On a real link nothing is scheduled and the screen simply waits for the device.
        if (HelperClass.VIRTUAL_DEVICE) {
            // new Handler() uses the main thread's looper here, so SimulateNext runs there 1500 ms
            // after onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimulateNext();
                }
            }, 1500);
        }
    }

    private void SimulateNext() {
        // The first true extra in the order Additivo, Lavaggio, Coppa, Cambio, Livello picks the
        // message. With none of them set, a summary with fixed sample values is sent.
        Bundle intentExtras = getIntent().getExtras();
        // The intent must carry extras, because getExtras is used without a null check.
        if (intentExtras.getBoolean("Additivo")) {
            // CommandReceived parses and dispatches at once, so this screen's
            // RicezioneInserimentoAdditivo runs before the call returns.
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "ADD" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Lavaggio")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "LAV" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Coppa")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "COP" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Cambio")) {
            // CAM carries two fields, both 0, for the two arguments of RicezioneCambioOlio.
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAM" + AgaProWrapper.etb + "0" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Livello")) {
            // NILIV carries no field, matching the argument-free RicezioneInizioLivelli.
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "NILIV" + AgaProWrapper.etb);
        } else {
            // Only four values follow RES, so the last five RicezioneResoconto arguments,
            // ragioneSociale to email, arrive as empty strings: the split keeps the trailing empty
            // field and Field fills in the rest with "".
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb + "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb);
        }
    }

    @Override
    public void RicezioneInserimentoAdditivo(String qta) {
        // The flag is shared by the next-screen handlers. The first such message opens its screen,
        // and later ones of any kind are ignored.
        if (!openingNext) {
            openingNext = true;
            HelperClass.RunAdditivo(this);
        }
    }

    @Override
    public void RicezioneTempoLavaggio(String tempo) {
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
