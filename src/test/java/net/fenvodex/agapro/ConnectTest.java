/*
 * Robolectric tests for the Bluetooth connection path and the protocol wrapper, built on the base
 * test case's helpers (start, next, idle, log, frame, link). The first test pairs a shadow device
 * whose name matches the expected name and reads the greeting frame the app writes to the socket.
 * It then feeds a PRONTA reply back through the socket and waits for the settings screen to open.
 * The other two tests cover a failed connection, with its alert and the Bluetooth settings, and
 * the wrapper's parsing, logging, dropped frames and refused sends.
 */
package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProEventListener;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class ConnectTest extends AgaProTestCase {

    @Test
    public void connectsToThePairedDeviceAndOpensSettingsOnPronta() throws Exception {
        // The app finds the device among the bonded devices by name, so setting the name to
        // HelperClass.BLUETOOTH_NAME is what makes this device the match.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(HelperClass.BLUETOOTH_NAME);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The UUID is the standard Serial Port Profile UUID, so this socket's shadow carries the
        // frames the app writes and reads over RFCOMM.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        HomePageActivity home = start(HomePageActivity.class, new Intent());
        Button connect = home.findViewById(R.id.Connect);
        connect.performClick();
        assertEquals(home.getString(R.string.Connecting), connect.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        InputStream sink = shadowOf(socket).getOutputStreamSink();
        StringBuilder sentFrame = new StringBuilder();
        // Reads bytes until the byte 3 terminator, so the compared frame excludes that terminator.
        for (int b = sink.read(); b != 3; b = sink.read()) {
            sentFrame.append((char) b);
        }
        assertEquals(AgaProWrapper.stx + "APP" + AgaProWrapper.etb + "AGAID", sentFrame.toString());

        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // ISO-8859-1 maps each char to one byte, so the control characters in the frame reach the
        // socket unchanged.
        feeder.write((frame("PRONTA") + (char) 3).getBytes("ISO-8859-1"));
        feeder.flush();
        // Polls up to 100 times with 20 ms sleeps, about two seconds, until an activity start is
        // recorded, idling the looper each round so work posted by the reader can run.
        for (int i = 0; i < 100 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        feeder.close();
        next(home, SettingsActivity.class);
        // Once connected, the button's label goes back from Connecting to Connect.
        assertEquals(home.getString(R.string.Connect), connect.getText().toString());
        assertTrue(log().contains("RX AGA|PRONTA"));
    }

    @Test
    public void withoutThePairedDeviceTheTapShowsNoAnswerAndTheBluetoothSettings() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // A PRONTA frame passed to the link before the screen starts must leave nothing in the log
        // checked below.
        link.CommandReceived(frame("PRONTA"));
        HomePageActivity home = start(HomePageActivity.class, new Intent());
        assertTrue(log().isEmpty());
        home.findViewById(R.id.Connect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AlertActivity alert = next(home, AlertActivity.class);
        assertEquals(home.getString(R.string.NoAnswer), ((TextView) alert.findViewById(R.id.Message)).getText().toString());
        alert.findViewById(R.id.Confirm).performClick();
        assertTrue(alert.isFinishing());
        // Confirming the no-answer alert opens the system Bluetooth settings from the home screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // A second tap cancels the attempt.
        Button connect = home.findViewById(R.id.Connect);
        connect.performClick();
        // The cancelled attempt puts the label back to Connect and, as the next line expects,
        // opens another alert.
        assertEquals(home.getString(R.string.Connect), connect.getText().toString());
        next(home, AlertActivity.class);
    }

    @Test
    public void theWrapperParsesLogsAndDropsFramesAndRefusesSendsWithoutALink() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records each listener call as the method name plus its arguments, so the
        // expected list can be compared as plain strings.
        link.AddEventListener((AgaProEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AgaProEventListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));

        // A frame with no leading STX still parses as AGA PRONTA and fires ConnessionePronta.
        link.CommandReceived("AGA" + AgaProWrapper.etb + "PRONTA");
        // RES carries four values here; the listener still gets nine arguments, with the last five
        // passed as empty strings.
        link.CommandReceived(frame("RES", "20", "40", "10", "10"));
        link.CommandReceived(frame("CAM", "4", "8"));
        link.CommandReceived(frame("OILQTA", "12.5"));
        link.CommandReceived(frame("XYZ"));
        link.CommandReceived(frame("OILINS", "molto"));
        link.CommandReceived("APP" + AgaProWrapper.etb + "PRONTA");
        // Seven frames go in, but only four reach the listener; XYZ, OILINS with a non-numeric
        // value, and the APP-sourced frame do not.
        assertEquals(Arrays.asList("ConnessionePronta", "RicezioneResoconto[20, 40, 10, 10, , , , , ]",
                "RicezioneCambioOlio[4, 8]", "RicezioneOlio[12.5]"), calls);

        try {
            // A null oil quantity is refused with AgaProException rather than sent.
            link.InviaQuantitaOlio(null);
            fail();
        } catch (AgaProException expected) {
        }
        // Sends settings value 27 while still linked; the log below expects it as TX APP|CON|27.
        link.InviaComandoImpostazioni(27);
        link.Disconnect();
        try {
            // After Disconnect, sending fails with AgaProException, and no TX line is logged for
            // STOP.
            link.InviaComandoStop();
            fail();
        } catch (AgaProException expected) {
        }

        List<String> log = log();
        assertTrue(log.contains("RX AGA|PRONTA"));
        assertTrue(log.contains("RX AGA|RES|20|40|10|10"));
        assertTrue(log.contains("TX APP|CON|27"));
        assertFalse(log.contains("TX APP|STOP"));
        // Each of the three frames that produced no listener call adds one Frame scartato log
        // line.
        assertEquals(3, log.stream().filter(line -> line.startsWith("Frame scartato")).count());
    }
}
