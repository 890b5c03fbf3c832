/*
 * Lets the user choose which cycle phases to run, keeps that choice in step with the device, then
 * opens the preparation screen. Five switch rows in fixed order (additive, washing,
 * SvuotamentoCoppa, oil change, level) map to bits 0 to 4 of one settings value. Toggling a row
 * sends the whole value, and a configuration received from the device sets every row from the same
 * bits. Half a second after creation the start-of-cycle command is sent. When the device reports
 * the configuration finished, AvviaCicloHandler passes the five choices on. With
 * HelperClass.VIRTUAL_DEVICE set, replies are fed straight into CommandReceived.
 */
package net.fenvodex.agapro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.utils.ListViewAdapter;
import net.fenvodex.agapro.utils.ListViewItem;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class SettingsActivity extends AgaProActivity {

    ListViewAdapter listViewAdapter;
    ListView listView;
    ArrayList<ListViewItem> items;
    /**
     * True while RicezioneConfigurazione updates the switches; setChecked fires the change
     * listener, and this flag keeps those programmatic changes from being sent back to the device
     * as new settings.
     */
    boolean receivingInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        receivingInProgress = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button btn = findViewById(R.id.IniziaCiclo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    agaProEmulator.ImpostazioniNext();
                    if (HelperClass.VIRTUAL_DEVICE) {
                        // Feeds a reply frame of stx, AGA, etb, CONOK, etb directly into
                        // CommandReceived so the flow continues without hardware.
                        agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CONOK" + AgaProWrapper.etb);
                    }
                } catch (Exception ex) {
                    HelperClass.ShowErrorMessage(SettingsActivity.this, "Errore avvio ciclo: " + ex.getMessage());
                }
            }
        });

        listView = findViewById(R.id.ListView);

        displayListViewItems();

        Handler h = new Handler();
        // Sent 500 ms after onCreate rather than inline; a failure only shows a toast and is not
        // retried.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    agaProEmulator.InviaComandoInizioDelCiclo();
                } catch (Exception ex) {
                    Toast.makeText(SettingsActivity.this, "Errore invio comando: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, 500);

        if (HelperClass.VIRTUAL_DEVICE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the trailing 27 reaches RicezioneConfigurazione as the configuration, its
                    // binary form 00011011 turns every row on except SvuotamentoCoppa (bit 2).
                    agaProEmulator.CommandReceived(AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + "CON" + AgaProWrapper.etb + "27");
                }
            }, 500);
        }
    }

    /**
     * Reads the rows by position, so the extra keys depend on the order built in
     * displayListViewItems: index 2 goes out as Coppa and index 3 as Cambio.
     */
    private void AvviaCicloHandler() {
        try {
            Intent intent = new Intent(SettingsActivity.this, PreparazioneActivity.class);
            intent.putExtra("Additivo", items.get(0).isSelected());
            intent.putExtra("Lavaggio", items.get(1).isSelected());
            intent.putExtra("Coppa", items.get(2).isSelected());
            intent.putExtra("Cambio", items.get(3).isSelected());
            intent.putExtra("Livello", items.get(4).isSelected());
            startActivity(intent);
        } catch (Exception ex) {
            HelperClass.ShowErrorMessage(SettingsActivity.this, "Errore avvio ciclo: " + ex.getMessage());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (agaProEmulator != null) {
            // Detaches this activity from the wrapper's listeners and drops the reference when the
            // screen is destroyed.
            agaProEmulator.RemoveEventListener(this);
            agaProEmulator = null;
        }
    }

    private void displayListViewItems() {
        items = new ArrayList<>();
        items.add(new ListViewItem(getResources().getString(R.string.InserimentoAdditivo), getResources().getString(R.string.InserimentoAdditivo), false, false));
        items.add(new ListViewItem(getResources().getString(R.string.Lavaggio), getResources().getString(R.string.Lavaggio), false, false));
        items.add(new ListViewItem(getResources().getString(R.string.SvuotamentoCoppa), getResources().getString(R.string.SvuotamentoCoppa), false, false));
        items.add(new ListViewItem(getResources().getString(R.string.CambioOlio), getResources().getString(R.string.CambioOlio), false, false));
        items.add(new ListViewItem(getResources().getString(R.string.Livello), getResources().getString(R.string.Livello), false, false));

        listViewAdapter = new ListViewAdapter(items, this, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
                if (!receivingInProgress) {
                    // The row is found from the switch view itself, since a single listener serves
                    // every row; INVALID_POSITION means the view is not attached to a row, and the
                    // change is ignored.
                    int index = listView.getPositionForView(compoundButton);
                    if (index != AdapterView.INVALID_POSITION) {
                        items.get(index).setSelected(isSelected);
                        InviaComandoImpostazioni();
                    }
                }
            }
        });

        listView.setAdapter(listViewAdapter);
    }

    private void InviaComandoImpostazioni() {
        // Each item is prepended, so item i ends up i places from the right, i.e. at bit i.
        // Example: with only items 0 and 2 on, the loop gives 00101, padding gives 00000101, and
        // parsing gives 5.
        String strComandoInStringaBit = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                strComandoInStringaBit = "1" + strComandoInStringaBit;
            } else {
                strComandoInStringaBit = "0" + strComandoInStringaBit;
            }
        }
        // Left-pads to eight characters; leading zeros do not change the parsed value.
        for (int i = items.size(); i < 8; i++) {
            strComandoInStringaBit = "0" + strComandoInStringaBit;
        }

        try {
            Integer comando = Integer.parseInt(strComandoInStringaBit, 2);
            agaProEmulator.InviaComandoImpostazioni(comando);
        } catch (AgaProException exError) {
            Toast.makeText(this, "Errore: " + exError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void RicezioneConfigurazione(String configurazione) {
        try {
            receivingInProgress = true;
            for (ListViewItem item : items) {
                item.setEnabled(true);
            }

            // The configuration arrives as a decimal string and must fit a signed byte, -128 to
            // 127. A non-numeric or out-of-range value throws NumberFormatException and ends in
            // the catch, which also clears the flag.
            byte bitMask = Byte.parseByte(configurazione);
            for (int i = 4; i >= 0; i--) {
                // getChildAt counts only rows currently laid out, so this expects all five rows on
                // screen. A missing row gives null and ends in the catch, possibly with some rows
                // already updated.
                View childItem = listView.getChildAt(i);
                Switch switchButton = childItem.findViewById(R.id.Selected);
                boolean value = HelperClass.IsBitSet(bitMask, i);
                items.get(i).setSelected(value);
                switchButton.setChecked(value);
                switchButton.setEnabled(true);
            }

            receivingInProgress = false;
        } catch (Exception ex) {
            receivingInProgress = false;
            Toast.makeText(this, "Errore: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void RicezioneBomboleNonVuote() {
        // Handler - Bombole non vuote
        HelperClass.Confirm(this,
                getResources().getString(R.string.BomboleVuoteText) + ". " + getResources().getString(R.string.BomboleVuoteText1),
                getResources().getString(R.string.Reset0), getResources().getString(R.string.Continue), 0);
    }

    @Override
    public void RicezioneBomboleSceltaEffettuata() {
        // Handler - Scelta bombole effettuata
        HelperClass.AbortConfirmActivities();
    }

    @Override
    public void RicezioneConfigurazioneFinito() {
        // Only the device's report that configuration is finished opens the next screen; the
        // IniziaCiclo button itself only sends ImpostazioniNext.
        AvviaCicloHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == HelperClass.CONFIRM_REQUEST) {

            // An aborted confirmation sends neither command.
            if (resultCode == HelperClass.CONFIRM_ABORTED) {
                return;
            }

            // RESULT_OK sends the reset, matching the Reset0 label passed to Confirm. Every other
            // result code except CONFIRM_ABORTED sends the continue command.
            if (resultCode == RESULT_OK) {
                try {
                    agaProEmulator.InviaComandoResetBombole();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Reset0), Toast.LENGTH_SHORT).show();
                } catch (AgaProException exError) {
                    Toast.makeText(this, exError.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    agaProEmulator.InviaComandoBomboleContinua();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Continue), Toast.LENGTH_SHORT).show();
                } catch (AgaProException exError) {
                    Toast.makeText(this, exError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
