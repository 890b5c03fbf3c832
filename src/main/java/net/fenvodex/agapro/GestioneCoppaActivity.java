/*
 * Shows the quantity reported while emptying, lets the user interrupt, and then goes through two
 * confirmations before the next screen opens. stepDomande orders the flow: 0 while emptying, 1
 * after an interrupt, 2 once the empty notice has shown the first confirmation, and 3 for the
 * second confirmation, whose OK sends InviaComandoCoppaSicuro. In virtual mode a 1500 ms timer
 * shows 1 to 4 and then feeds the empty message itself, and SimulateNext picks the next simulated
 * stage from the intent extras. The first next-stage notification opens the matching screen, and
 * openingNext blocks the rest.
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

public class GestioneCoppaActivity extends AgaProActivity {
    Button coppaInterrompi;
    TextView coppaQta;
    int count = 1;
    int stepDomande = 0;
    /**
     * Set by the interrupt button; the next pending tick then sends the empty message instead of
     * another count.
     */
    volatile boolean stopped = false;

    volatile boolean openingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_coppa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        coppaQta = findViewById(R.id.CoppaQta);
        coppaInterrompi = findViewById(R.id.CoppaInterrompi);

        // Placeholder shown until the first quantity arrives.
        coppaQta.setText("-");

        coppaInterrompi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step changes before the stop command is sent, so a tick that is already
                // pending sends the empty message; in virtual mode one more tick is scheduled as
                // well, and it sends that message again.
                stepDomande = 1;
                stopped = true;
                try {
                    agaProEmulator.InviaComandoCoppaStop();
                    if (HelperClass.VIRTUAL_DEVICE) {
                        preparaRandom();
                    }
                } catch (AgaProException e) {
                    Toast.makeText(GestioneCoppaActivity.this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (HelperClass.VIRTUAL_DEVICE) {
            preparaRandom();
        }
    }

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
        // After an interrupt, every tick ends here without rescheduling; any repeated empty notice
        // is ignored by RicezioneCoppaVuota once the step is 2.
        if (stepDomande == 1) {
            if (stopped) {
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "COPVUO" + AgaProWrapper.etb);
            }
        } else {
            // Without an interrupt, 1, 2, 3 and 4 are shown 1500 ms apart, and the tick that finds
            // count at 5 sends the empty message.
            if (!stopped && count != 5) {
                coppaQta.setText(String.valueOf(count++));
                preparaRandom();
            } else {
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "COPVUO" + AgaProWrapper.etb);
            }
        }
    }

    private void SimulateNext() {
        Bundle intentExtras = getIntent().getExtras();
        // Extras are tested in the order Cambio, then Livello, and the first true flag picks the
        // simulated message; if neither is set, a report with fixed values is fed in.
        if (intentExtras.getBoolean("Cambio")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CAM" + AgaProWrapper.etb + "0" + AgaProWrapper.etb + "0" + AgaProWrapper.etb);
        } else if (intentExtras.getBoolean("Livello")) {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "NILIV" + AgaProWrapper.etb);
        } else {
            agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "RES" + AgaProWrapper.etb + "20" + AgaProWrapper.etb + "40" + AgaProWrapper.etb + "10" + AgaProWrapper.etb + "10" + AgaProWrapper.etb);
        }
    }

    @Override
    public void RicezioneSvuotamentoCoppa(String qta) {
        coppaQta.setText(qta);
    }

    @Override
    public void RicezioneCoppaVuota() {
        // Controlla lo step
        if (stepDomande == 0 || stepDomande == 1) {
            // Moving to 2 makes this run only once, even if the empty notice arrives twice.
            stepDomande = 2;

            // Chiedi se continuare oppure il messaggio è un errore

            String domandaFiltro = getResources().getString(R.string.CambioFiltro1);
            domandaFiltro += " ";
            domandaFiltro += getResources().getString(R.string.CambioFiltro2);
            domandaFiltro += " ";
            domandaFiltro += getResources().getString(R.string.CambioFiltro3);

            HelperClass.Confirm(this, domandaFiltro + ". " + getResources().getString(R.string.CambioFiltro4),
                    getResources().getString(R.string.Ok),
                    "",
                    2,
                    getResources().getString(R.string.SpegnereMotore));
        }
    }

    @Override
    public void RicezioneCambioOlio(String qtaNew, String qtaOld) {
        // Only the first next-stage notification opens a screen.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == HelperClass.CONFIRM_REQUEST) {
            // Step 1: OK resends the stop command, and in virtual mode a tick is scheduled
            // whatever the answer.
            if (stepDomande == 1) {
                if (resultCode == RESULT_OK) {
                    try {
                        agaProEmulator.InviaComandoCoppaStop();
                    } catch (AgaProException e) {
                        Toast.makeText(this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                if (HelperClass.VIRTUAL_DEVICE) {
                    preparaRandom();
                }
            } else if (stepDomande == 2) {
                // Only OK moves on. If InviaComandoFiltroOk throws, the step stays at 2 and the
                // second question is not shown; otherwise the step becomes 3 before the question,
                // so its answer reaches the last branch.
                if (resultCode == RESULT_OK) {
                    try {
                        // Prepara per eliminare il messaggio
                        agaProEmulator.InviaComandoFiltroOk();

                        // Step 3 parte
                        stepDomande = 3;

                        // Chiedi conferma per eliminare il messaggio di errore
                        HelperClass.Confirm(this, getResources().getString(R.string.CambioFiltroSeiSicuro),
                                getResources().getString(R.string.Ok),
                                "",
                                2);
                    } catch (AgaProException e) {
                        Toast.makeText(this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Reached for step 3, the only other step that shows a confirmation here; OK sends
                // the final command and, in virtual mode, simulates the next stage, while any
                // other result does nothing.
                if (resultCode == RESULT_OK) {
                    // Step 3 risposta

                    try {
                        agaProEmulator.InviaComandoCoppaSicuro();

                        if (HelperClass.VIRTUAL_DEVICE) {
                            SimulateNext();
                        }
                    } catch (AgaProException e) {
                        Toast.makeText(this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
