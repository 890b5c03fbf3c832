/*
 * Start screen that links to the device over Bluetooth, or to the emulator in virtual-device mode,
 * and opens SettingsActivity once the link reports ready. A click marks a request. Half a second
 * later it either connects to the paired device whose name equals HelperClass.BLUETOOTH_NAME, or
 * connects the emulator and injects a ready frame one second after that. The agaProEmulator
 * callbacks drive the rest: RicezioneConnessioneProntaARicevere answers with the ID command, and
 * ConnessionePronta ends a pending request and opens settings. The menu edits the device name and
 * the language, and both are saved through SqlHelper.
 */
package net.fenvodex.agapro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Set;

import net.fenvodex.agapro.database.SqlHelper;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProActivity;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class HomePageActivity extends AgaProActivity {

    private BluetoothAdapter mBluetoothAdapter;

    private Button connectButton;
    /**
     * True from the click that starts connecting until the next reset. A click while it is true
     * counts as no answer, and ConnessionePronta acts only while it is true.
     */
    private volatile boolean connectionRequested;
    private Handler abortHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which applies the language.
        new SqlHelper(this).ReadSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        HelperClass.EraseLog(HomePageActivity.this);

        connectButton = findViewById(R.id.Connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A second click while waiting gives up. It reports no answer and restores the
                // button, so a ready event that arrives afterwards is ignored.
                if (connectionRequested) {
                    HelperClass.ShowErrorMessage(HomePageActivity.this, getResources().getString(R.string.NoAnswer));
                    SetConnectButton(false);
                } else {
                    SetConnectButton(true);
                    // Runs 500 ms later on this thread's looper, the UI thread for a click
                    // handler, after the button already shows Connecting.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (HelperClass.VIRTUAL_DEVICE) {
                                    // Emulator path: connect with no device, then 1000 ms later
                                    // inject the ready frame as if the device had sent it.
                                    agaProEmulator.Connect(null);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            agaProEmulator.CommandReceived("AGA" + AgaProWrapper.etb + "PRONTA");
                                        }
                                    }, 1000);
                                } else {
                                    BluetoothDevice dispositivo = FindBlueTooth();
                                    if (dispositivo != null) {
                                        agaProEmulator.Connect(dispositivo);
                                    } else {
                                        // Reached when there is no adapter or no matching paired
                                        // device. The error goes through the same catch and
                                        // message box as any exception from Connect.
                                        throw new Exception(getResources().getString(R.string.NoAnswer));
                                    }
                                }
                            } catch (Exception e) {
                                // The button stays in its Connecting state after an error, and the
                                // next click resets it.
                                HelperClass.ShowErrorMessage(HomePageActivity.this, e.getMessage());
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Keeps connectionRequested, the button text and the button colour in step.
     */
    private void SetConnectButton(boolean requested) {
        connectionRequested = requested;
        if (connectionRequested) {
            connectButton.setText(getResources().getString(R.string.Connecting));
            connectButton.setBackgroundColor(ContextCompat.getColor(HomePageActivity.this, R.color.colorMariners));
        } else {
            connectButton.setText(getResources().getString(R.string.Connect));
            connectButton.setBackgroundColor(ContextCompat.getColor(HomePageActivity.this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Returns the first paired device whose name equals HelperClass.BLUETOOTH_NAME. It returns
     * null when there is no adapter or no match, and on no match it also opens the system
     * Bluetooth settings.
     */
    private BluetoothDevice FindBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            HelperClass.ShowErrorMessage(HomePageActivity.this, "Bluetooth not found");
        } else {
            if(!mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            BluetoothDevice found = null;
            if(pairedDevices.size() > 0)
            {
                for(BluetoothDevice device : pairedDevices)
                {
                    // The constant is on the left, so a device with a null name simply does not
                    // match.
                    if(HelperClass.BLUETOOTH_NAME.equals(device.getName()))
                    {
                        found = device;
                        break;
                    }
                }
            }
            if (found != null) {
                return found;
            } else {
                // No paired device matches: let the user pair it from the system settings
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(settingsIntent);
            }
        }
        return null;
    }

    @Override
    public void ConnessionePronta() {
        // Ignores the event unless a request is still pending, for example after the user gave up
        // with a second click.
        if (connectionRequested) {
            SetConnectButton(false);
            PlaySound();
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @Override
    public void RicezioneConnessioneProntaARicevere() {
        try {
            agaProEmulator.InviaComandoAgaId();
        } catch (Exception e) {
            Toast.makeText(HomePageActivity.this, "Errore: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MenuDevice) {
            HelperClass.GetInputText(this, getResources().getString(R.string.NomeDispositivo));
        } else if (item.getItemId() == R.id.MenuItaliano || item.getItemId() == R.id.MenuEnglish) {
            // The language is chosen among the two menu items and saved before recreate(), so the
            // rebuilt activity's onCreate reads it back and applies it.
            HelperClass.LANGUAGE = item.getItemId() == R.id.MenuEnglish ? "en" : "it";
            new SqlHelper(this).SaveSettings();
            recreate();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The device name typed in the menu's dialog; an empty one restores the default.
     */
    @Override
    public void ReturnedText(String text) {
        // The next FindBlueTooth call searches for this name.
        HelperClass.BLUETOOTH_NAME = text.isEmpty() ? HelperClass.BLUETOOTH_DEFAULT_NAME : text;
        new SqlHelper(this).SaveSettings();
    }
}
