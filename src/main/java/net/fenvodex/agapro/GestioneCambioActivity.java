/*
 * Drives the oil change screen. The Ricezione callbacks show the new and old quantities and an
 * engine on or off banner, and the user can stop the change or, later, pour extra oil by holding a
 * button. When the end is reported, a confirmation sends the change-ok command. The change-ok
 * callback then asks whether to add more oil, and stepDomande tells onActivityResult which of the
 * two questions an answer belongs to. In virtual mode a 1500 ms timer feeds simulated device
 * messages through CommandReceived, and SimulateNext picks the stage that follows; the first level
 * or report notification opens the next screen, and openingNext stops it from opening twice.
 */
package net.fenvodex.agapro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class GestioneCambioActivity extends AgaProActivity {

    Button stopOlio;
    /**
     * Drives the simulated run: each tick sends count and its double as the two quantities, so the
     * fourth tick sends 4 and 8, and the run ends once count reaches 5.
     */
    int count = 1;
    /**
     * Starts at 0 for the end-of-change question and is set to 1 by richiediAltroOlio, never back,
     * so every later confirmation result is read as an answer to the extra-oil question.
     */
    int stepDomande = 0;
    /**
     * Set only in virtual mode by the stop button; the next pending tick then sends the end
     * message instead of another reading.
     */
    volatile boolean stopped = false;

    TextView cambioQtaNew;
    TextView cambioQtaOld;
    TextView statoMotore;
    Button altroOlioIns;
    Button altroOlioFine;

    /**
     * Lets only the first level or report notification launch a next screen; any later one is
     * ignored.
     */
    volatile boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_cambio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cambioQtaNew = findViewById(R.id.CambioQtaNew);
        cambioQtaOld = findViewById(R.id.CambioQtaOld);
        statoMotore = findViewById(R.id.StatoMotore);
        altroOlioIns = findViewById(R.id.AltroOlioIns);
        altroOlioFine = findViewById(R.id.AltroOlioFine);
        stopOlio = findViewById(R.id.StopOlio);

        // The engine banner stays hidden until an engine notification arrives, and the two
        // extra-oil buttons stay hidden until cambioAltroOlio swaps them in for the stop button.
        statoMotore.setVisibility(View.GONE);
        altroOlioIns.setVisibility(View.GONE);
        altroOlioFine.setVisibility(View.GONE);

        stopOlio.setVisibility(View.VISIBLE);

        // Works as hold to pour: pressing sends the insert command and releasing, or a cancelled
        // touch, sends the stop command. Other touch actions send nothing. Returning false leaves
        // the event unconsumed, so the button's own touch handling still runs.
        altroOlioIns.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        agaProEmulator.InviaComandoInserisciAltroOlio();
                        altroOlioIns.setTextColor(ContextCompat.getColor(GestioneCambioActivity.this, R.color.colorWhite));
                        altroOlioIns.setBackgroundColor(ContextCompat.getColor(GestioneCambioActivity.this, R.color.colorMariners));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        agaProEmulator.InviaComandoStopAltroOlio();
                        altroOlioIns.setTextColor(ContextCompat.getColor(GestioneCambioActivity.this, R.color.colorPrimaryDark));
                        altroOlioIns.setBackground(ContextCompat.getDrawable(GestioneCambioActivity.this, R.drawable.rectangle_green_bottom));
                    }
                } catch (Exception e) {
                    Toast.makeText(GestioneCambioActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        // Ends the extra-oil phase; with no real device to answer, virtual mode then feeds the
        // next stage's message itself through SimulateNext.
        altroOlioFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    agaProEmulator.InviaComandoFineAltroOlio();
                    if (HelperClass.VIRTUAL_DEVICE) {
                        SimulateNext();
                    }
                } catch (Exception e) {
                    Toast.makeText(GestioneCambioActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        stopOlio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A virtual device does not answer this command, so setting stopped makes the
                    // pending tick in visualizzaValoriRandom send the end message.
                    agaProEmulator.InviaComandoStopCambio();
                    if (HelperClass.VIRTUAL_DEVICE) {
                        stopped = true;
                    }
                } catch (Exception e) {
                    Toast.makeText(GestioneCambioActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only virtual mode starts the timed simulation; otherwise the screen reacts only to the
        // Ricezione callbacks and the buttons.
        if (HelperClass.VIRTUAL_DEVICE) {
            preparaRandom();
        }
    }


    /**
     * Schedules a single call 1500 ms later on a Handler bound to the calling thread's looper;
     * repetition comes only from visualizzaValoriRandom calling this again.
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

    private void richiediAltroOlio() {
        // Set before the question is shown, because onActivityResult branches on stepDomande when
        // the answer comes back.
        stepDomande = 1;
        HelperClass.Confirm(this, getResources().getString(R.string.CambioAltroOlioTerminato),
                getResources().getString(R.string.Si),
                getResources().getString(R.string.No),
                0);
    }

    /**
     * Shown while stepDomande is still 0, so an OK here leads onActivityResult to send the
     * change-ok command.
     */
    private void cambioOlioTerminato() {
        HelperClass.Confirm(this, getResources().getString(R.string.CambioOlioFine) + " " + getResources().getString(R.string.Proseguire),
                getResources().getString(R.string.Ok),
                "",
                2,
                getResources().getString(R.string.SpegnereMotore));
    }

    private void SimulateNext() {
        // The Livello extra of the launching intent selects the levels stage; otherwise a report
        // with the fixed values 20, 40, 10 and 10 is fed in.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras.getBoolean("Livello")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "NILIV" + AgaProWrapper.etb);
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb + "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb);
        }
    }

    /**
     * Only the confirm request is handled. stepDomande tells which question this result answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == HelperClass.CONFIRM_REQUEST) {
            if (resultCode == HelperClass.CONFIRM_ABORTED) {
                return;
            }
            // Answer to the end-of-change question: any answer that was not aborted hides the
            // engine banner, but only OK sends change-ok, and virtual mode then feeds the CAMOK
            // reply straight away.
            if (stepDomande == 0) {
                statoMotore.setVisibility(View.GONE);
                if (resultCode == RESULT_OK) {
                    try {
                        agaProEmulator.InviaComandoCambioOk();
                        if (HelperClass.VIRTUAL_DEVICE) {
                            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAMOK" + AgaProWrapper.etb);
                        }
                    } catch (AgaProException e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (stepDomande == 1) {
                // Yes sends its command and shows the pour buttons at once, without waiting for a
                // reply; no sends its command and, in virtual mode, moves on to the next stage.
                if (resultCode == RESULT_OK) {
                    try {
                        agaProEmulator.InviaComandoAltroOlioSi();
                        cambioAltroOlio();
                    } catch (AgaProException e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        agaProEmulator.InviaComandoAltroOlioNo();
                        if (HelperClass.VIRTUAL_DEVICE) {
                            SimulateNext();
                        }
                    } catch (AgaProException e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Reached only if stepDomande is neither 0 nor 1, a value that nothing here
                // assigns.
                Toast.makeText(this, "Error, not managed!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called on a local yes and on the yes notification; calling it twice gives the same result.
     */
    private void cambioAltroOlio() {
        altroOlioIns.setVisibility(View.VISIBLE);
        altroOlioFine.setVisibility(View.VISIBLE);
        stopOlio.setVisibility(View.GONE);
    }

    private void visualizzaValoriRandom() {
        // Trace: count 1, 2 and 4 send 1/2, 2/4 and 4/8 with the engine on, and count 3 sends 3/6
        // with the engine off. The tick that finds count at 5, or any tick after a stop, sends the
        // end message and schedules nothing more.
        if (!stopped && count != 5) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAM" + AgaProWrapper.etb + String.valueOf(count) + AgaProWrapper.etb + String.valueOf(count * 2));
            if (count == 3)
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "MOTOFF" + AgaProWrapper.etb);
            else
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "MOTON" + AgaProWrapper.etb);
            count++;
            preparaRandom();
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAMEND" + AgaProWrapper.etb);
        }
    }


    @Override
    public void RicezioneCambioOlio(String qtaNew, String qtaOld) {
        cambioQtaNew.setText(qtaNew);
        cambioQtaOld.setText(qtaOld);
    }

    @Override
    public void RicezioneFineCambioOlio() {
        cambioOlioTerminato();
    }

    @Override
    public void RicezioneAccendereMotore() {
        // The drawable set two lines down replaces the background color, so the banner ends up
        // with the green rectangle.
        statoMotore.setText(getResources().getString(R.string.AccendereMotore));
        statoMotore.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        statoMotore.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_green));
        statoMotore.setVisibility(View.VISIBLE);
        PlaySound();
    }

    @Override
    public void RicezioneSpegnereMotore() {
        statoMotore.setText(getResources().getString(R.string.SpegnereMotore));
        statoMotore.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_dark_red));
        statoMotore.setVisibility(View.VISIBLE);
        PlaySound();
    }

    @Override
    public void RicezioneInizioLivelli() {
        // openingNext stays true after the first launch, so a repeated levels or report
        // notification does nothing.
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
    public void RicezioneCambioOlioFineOk() {
        // Any confirmation still open is closed before the extra-oil question is asked;
        // onActivityResult drops results marked CONFIRM_ABORTED.
        HelperClass.AbortConfirmActivities();
        richiediAltroOlio();
    }

    @Override
    public void RicezioneAltroOlioSi() {
        // Closes any open confirmation and reaches the same end state as a local yes.
        HelperClass.AbortConfirmActivities();
        cambioAltroOlio();
    }

    @Override
    public void RicezioneAltroOlioNo() {
        // Only closes any open confirmation; nothing else on the screen changes.
        HelperClass.AbortConfirmActivities();
    }
}
