/*
 * Screen that walks through panels in order: send an oil quantity, confirm the additive, confirm
 * the oil change, then start the cycle. Each user step is sent to the device through
 * agaProEmulator and reveals the next panel. Device callbacks such as RicezioneOlioDaInserire,
 * RicezioneAdditivoInserito and RicezionePartenzaCiclo perform the same UI step when the device
 * reports it. The start button is enabled only while the oil-changed box is ticked, and starting
 * the cycle replaces the task with FlussoActivity. In virtual-device mode the device side is
 * simulated by frames fed to CommandReceived on a timer.
 */
package net.fenvodex.agapro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class PreparazioneActivity extends AgaProActivity {

    Button avviaCiclo;
    EditText quantitaOlio;
    TextView preparazioneOlio;
    Button inviaQuantitaOlio;

    LinearLayout buttonLayout;

    Button bancaDati;

    ConstraintLayout panelOlioDaCambiare;
    ConstraintLayout panelAdditivo;
    ConstraintLayout panelOlioInserito;

    CheckBox addInserito;
    CheckBox olioCambiato;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparazione);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        avviaCiclo = findViewById(R.id.AvviaCiclo);
        quantitaOlio = findViewById(R.id.QuantitaOlio);
        preparazioneOlio = findViewById(R.id.PreparazioneOlio);
        inviaQuantitaOlio = findViewById(R.id.InviaQuantitaOlio);
        addInserito = findViewById(R.id.CheckAdditivo);
        olioCambiato = findViewById(R.id.CheckOlioInserito);

        panelOlioDaCambiare = findViewById(R.id.PanelOlioDaCambiare);
        panelAdditivo = findViewById(R.id.PanelAdditivo);
        panelOlioInserito = findViewById(R.id.PanelOlioInserito);

        buttonLayout = findViewById(R.id.ButtonLayout);

        // Only the first panel shows at start; the others appear as each step completes.
        panelOlioDaCambiare.setVisibility(View.VISIBLE);
        panelAdditivo.setVisibility(View.GONE);
        panelOlioInserito.setVisibility(View.GONE);

        inviaQuantitaOlio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Double.parseDouble throws on empty or non-numeric text, so nothing is sent,
                    // the panel does not advance and the message shows as a toast. A dot is the
                    // decimal separator: 2.5 parses but 2,5 does not.
                    Double quantita = Double.parseDouble(quantitaOlio.getText().toString());
                    agaProEmulator.InviaQuantitaOlio(quantita);
                    quantitaOlioRicevuta();
                }catch(Exception e) {
                    Toast.makeText(PreparazioneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        addInserito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Sends on every click, whether the box ends up ticked or not, then shows the
                    // last panel.
                    agaProEmulator.InviaAdditivoInserito();
                    additivoInseritoRicevuto();
                }catch(Exception e) {
                    Toast.makeText(PreparazioneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        olioCambiato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Only ticking sends the command. Unticking just disables the start button
                    // again through the refresh.
                    if (olioCambiato.isChecked()) {
                        agaProEmulator.InviaOlioCambiato();
                    }
                    refreshAvviaCicloState();
                }catch(Exception e) {
                    Toast.makeText(PreparazioneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


        avviaCiclo.setEnabled(false);

        bancaDati = findViewById(R.id.BancaDati);
        bancaDati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://gearbox.rapidoo.it")));
            }
        });

        avviaCiclo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    agaProEmulator.IniziaCiclo();
                    // With a real device FlussoActivity opens only when RicezionePartenzaCiclo
                    // arrives. No virtual device answers here, so the flow screen is opened
                    // directly.
                    if (HelperClass.VIRTUAL_DEVICE) {
                        avviaCicloRicevuto();
                    }
                } catch(Exception e) {
                    HelperClass.ShowErrorMessage(PreparazioneActivity.this, e.getMessage());
                }
            }
        });

        if (HelperClass.VIRTUAL_DEVICE) {
            preparaRandom();
        } else {
            // Real device: the keyboard for the quantity field is requested after 500 ms.
            // getSystemService can return null, hence the check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(quantitaOlio, 0);
                    }
                }
            }, 500);
        }
    }

    /**
     * The enabled state follows the checkbox, and the background colour is set explicitly for both
     * states.
     */
    private void refreshAvviaCicloState() {
        avviaCiclo.setEnabled(olioCambiato.isChecked());
        if (avviaCiclo.isEnabled()) {
            avviaCiclo.setBackground(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        } else {
            avviaCiclo.setBackground(new ColorDrawable(getResources().getColor(R.color.colorGray)));
        }
    }

    /**
     * Locks the quantity field, hides the button row and reveals the additive panel.
     */
    private void quantitaOlioRicevuta() {
        quantitaOlio.setEnabled(false);
        buttonLayout.setVisibility(View.GONE);
        panelAdditivo.setVisibility(View.VISIBLE);
    }

    private void additivoInseritoRicevuto() {
        panelOlioInserito.setVisibility(View.VISIBLE);
    }

    private void avviaCicloRicevuto() {
        // CLEAR_TASK with NEW_TASK removes this and every earlier activity of the task, so Back
        // from the flow screen cannot return here.
        Intent i =  new Intent(PreparazioneActivity.this, FlussoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        HelperClass.CopyIntentConfiguration(this, i);
        startActivity(i);
    }

    /**
     * Starts the simulated device frames 3000 ms after the screen is created.
     */
    private void preparaRandom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                visualizzaValoriRandom();
            }
        }, 3000);
    }

    private void visualizzaValoriRandom()
    {
        // nextInt(200) yields 0 to 199.
        int rand = new Random().nextInt(200);
        agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "OILQTA" + AgaProWrapper.etb + rand);

        // Timeline from this call: the first and the last frame go in at once, then one frame each
        // follows at 3 s, 6 s and 9 s. With preparaRandom's delay they land 3, 6, 9 and 12 s after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "ADDINS" + AgaProWrapper.etb);
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "OILINSOK" + AgaProWrapper.etb);
            }
        }, 3000*2);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "ST-CIC" + AgaProWrapper.etb);
            }
        }, 3000*3);

        // Runs synchronously, so it is processed right after the first frame and before any of the
        // delayed ones.
        agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "OILINS" + AgaProWrapper.etb + "50");
    }

    @Override
    public void RicezioneOlio(Double quantita) {
        // String.valueOf on a null Double shows the text null.
        preparazioneOlio.setText(String.valueOf(quantita));
    }

    @Override
    public void RicezioneOlioDaInserire(Double quantita) {
        // Same transition as a manual send, but nothing is sent back because the value came from
        // the device.
        quantitaOlio.setText(String.valueOf(quantita));
        quantitaOlioRicevuta();
    }

    @Override
    public void RicezioneAdditivoInserito() {
        // setChecked does not fire the OnClickListener, so this does not echo the command back to
        // the device.
        addInserito.setChecked(true);
        additivoInseritoRicevuto();
    }

    @Override
    public void RicezioneOlioInserito() {
        // Only ticks the box. The start button is refreshed by a user click or by
        // RicezionePartenzaCiclo.
        olioCambiato.setChecked(true);
    }

    @Override
    public void RicezionePartenzaCiclo() {
        // The refresh runs first, so the button matches the box before the task is replaced.
        refreshAvviaCicloState();
        avviaCicloRicevuto();
    }
}
