/*
 * Keeps the one device connection and turns traffic both ways into method calls. A daemon reader
 * thread splits incoming bytes at etx and posts each frame to the main thread, where
 * CommandReceived parses it and fires one listener method on a snapshot of the listeners. Commands
 * go out through Send, which builds an APP frame, logs it and writes it when a socket is open. The
 * socket field is the shared state: after Disconnect or a new Connect, an old reader stops and its
 * pending frames are dropped. Connect must come before any send, since Send refuses while not
 * connected.
 */
package net.fenvodex.agapro.wrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import net.fenvodex.agapro.SceltaFlussoActivity;
import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.utils.HelperClass;

/**
 * The link to the AgaPro device, shared by every screen. A frame is stx "AGA" etb CODE [etb field]...
 * from the device and stx "APP" etb CODE [etb value] from the app, each ended by etx on the wire.
 * Connect(null) opens the virtual link of HelperClass.VIRTUAL_DEVICE: its sends are only logged.
 */
public class AgaProWrapper implements IAgaPro {
    /**
     * Frame start and field separator, also used by the screens that build simulated frames.
     */
    public static char stx = 0x02;
    public static char etb = 0x17;
    /**
     * Ends each frame on the wire; ReadFrames splits at it and drops it, so CommandReceived never
     * sees it.
     */
    private static final char etx = 0x03;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static AgaProWrapper instance;

    /**
     * Set again by each getInstance call; used for logging and for starting the flow choice
     * screen.
     */
    private Context context;
    /**
     * Carries frames from the reader thread to the main thread, where listeners run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<AgaProEventListener> listeners = new ArrayList<>();
    /**
     * volatile because the reader thread compares it with its own socket to notice a Disconnect or
     * a new Connect.
     */
    private volatile BluetoothSocket socket;
    /**
     * Stays null on the virtual link, so Send logs without writing.
     */
    private OutputStream outputStream;
    private boolean connected;

    private AgaProWrapper() {
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AgaProWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new AgaProWrapper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    @Override
    public void AddEventListener(AgaProEventListener eventListener) {
        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    @Override
    public void RemoveEventListener(AgaProEventListener eventListener) {
        listeners.remove(eventListener);
    }

    @Override
    public void RemoveEventListeners() {
        listeners.clear();
    }

    @Override
    public void Connect(BluetoothDevice bluetoothDevice) throws AgaProException {
        // Closes any earlier link first; its reader then ends, since the socket field no longer
        // matches its own.
        Disconnect();
        // A null device opens the virtual link: no socket and no reader, but connected still
        // becomes true below.
        if (bluetoothDevice != null) {
            try {
                socket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                outputStream = socket.getOutputStream();
                // Captured so the reader and its posted frames can tell their socket from a later
                // one.
                final BluetoothSocket readSocket = socket;
                final InputStream in = socket.getInputStream();
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReadFrames(readSocket, in);
                    }
                });
                // Daemon so the reader, blocked in read, does not hold the JVM open.
                reader.setDaemon(true);
                reader.start();
            } catch (IOException | SecurityException e) {
                // Clears a half-open socket before the error reaches the caller; connected stays
                // false, so sends keep failing.
                Disconnect();
                throw new AgaProException(e.getMessage());
            }
        }
        connected = true;
        // A copy, as in CommandReceived, so a listener may change the list while being told.
        for (AgaProEventListener listener : new ArrayList<>(listeners)) {
            listener.RicezioneConnessioneProntaARicevere();
        }
    }

    /**
     * Runs on the reader thread: collects bytes up to each etx and hands the frame to
     * CommandReceived on the main thread, until the stream ends or the link is closed.
     */
    private void ReadFrames(BluetoothSocket readSocket, InputStream in) {
        StringBuilder frame = new StringBuilder();
        try {
            int b;
            // The field is checked before each read, so a replaced reader stops before its next
            // read, or when the closed socket makes a blocked read throw or return -1.
            while (socket == readSocket && (b = in.read()) != -1) {
                // Example: the bytes stx AGA etb ADD etb 3 etx post the frame stx AGA etb ADD etb
                // 3; the leading stx stays and CommandReceived strips it.
                if (b == etx) {
                    final String command = frame.toString();
                    frame.setLength(0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since the link may have been
                            // closed or replaced between post and run; a stale frame is dropped.
                            if (socket == readSocket) {
                                CommandReceived(command);
                            }
                        }
                    });
                } else {
                    // Each byte becomes the char with the same value, the ISO-8859-1 mapping Send
                    // writes with.
                    frame.append((char) b);
                }
            }
        } catch (IOException e) {
            // The link was closed: the reader ends.
        }
    }

    @Override
    public void Disconnect() {
        // Cleared first so Send refuses at once; the field is nulled before close so the reader
        // sees the change.
        connected = false;
        BluetoothSocket old = socket;
        socket = null;
        outputStream = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void CommandReceived(String command) {
        if (command == null) {
            return;
        }
        HelperClass.AppendLog(context, "RX " + Printable(command));
        // The leading stx is optional, so frames fed in directly parse like frames read from the
        // socket.
        String frame = command.startsWith(String.valueOf(stx)) ? command.substring(1) : command;
        // Limit -1 keeps trailing empty fields: AGA etb RES etb 20 etb splits into AGA, RES, 20
        // and an empty string.
        final String[] f = frame.split(String.valueOf(etb), -1);
        // A frame needs a source and a code, and the source must be AGA; anything else is logged
        // and dropped.
        if (f.length < 2 || !f[0].equals("AGA")) {
            HelperClass.AppendLog(context, "Frame scartato: " + Printable(command));
            return;
        }
        final Double quantita;
        try {
            // Parsed before the switch so a bad quantity drops the whole frame: OILQTA with 12.5
            // gives 12.5, while OILQTA with no field parses "", throws, and is dropped.
            quantita = f[1].equals("OILQTA") || f[1].equals("OILINS") ? Double.valueOf(Field(f, 2)) : null;
        } catch (NumberFormatException e) {
            HelperClass.AppendLog(context, "Frame scartato: " + Printable(command));
            return;
        }
        Event event;
        switch (f[1]) {
            // Each case only captures a call; its Field lookups run when the event fires, once per
            // listener.
            case "PRONTA": event = l -> l.ConnessionePronta(); break;
            case "CON": event = l -> l.RicezioneConfigurazione(Field(f, 2)); break;
            case "CONOK": event = l -> l.RicezioneConfigurazioneFinito(); break;
            case "BOMB": event = l -> l.RicezioneBomboleNonVuote(); break;
            case "BOMBOK": event = l -> l.RicezioneBomboleSceltaEffettuata(); break;
            case "OILQTA": event = l -> l.RicezioneOlio(quantita); break;
            case "OILINS": event = l -> l.RicezioneOlioDaInserire(quantita); break;
            case "ADDINS": event = l -> l.RicezioneAdditivoInserito(); break;
            case "OILINSOK": event = l -> l.RicezioneOlioInserito(); break;
            case "ST-CIC": event = l -> l.RicezionePartenzaCiclo(); break;
            case "ADD": event = l -> l.RicezioneInserimentoAdditivo(Field(f, 2)); break;
            case "LAV": event = l -> l.RicezioneTempoLavaggio(Field(f, 2)); break;
            case "LAVST": event = l -> l.RicezioneCompletatoLavaggio(); break;
            case "LAVEND": event = l -> l.RicezioneFineLavaggio(); break;
            case "COP": event = l -> l.RicezioneSvuotamentoCoppa(Field(f, 2)); break;
            case "COPVUO": event = l -> l.RicezioneCoppaVuota(); break;
            case "CAM": event = l -> l.RicezioneCambioOlio(Field(f, 2), Field(f, 3)); break;
            case "CAMEND": event = l -> l.RicezioneFineCambioOlio(); break;
            case "CAMOK": event = l -> l.RicezioneCambioOlioFineOk(); break;
            case "MOTON": event = l -> l.RicezioneAccendereMotore(); break;
            case "MOTOFF": event = l -> l.RicezioneSpegnereMotore(); break;
            case "ALTSI": event = l -> l.RicezioneAltroOlioSi(); break;
            case "ALTNO": event = l -> l.RicezioneAltroOlioNo(); break;
            case "NILIV": event = l -> l.RicezioneInizioLivelli(); break;
            case "RES": event = l -> l.RicezioneResoconto(Field(f, 2), Field(f, 3), Field(f, 4), Field(f, 5),
                    Field(f, 6), Field(f, 7), Field(f, 8), Field(f, 9), Field(f, 10)); break;
            // FLUSSO starts the flow choice screen and reaches no listener; NEW_TASK is needed
            // because context is the application context.
            case "FLUSSO":
                Intent intent = new Intent(context, SceltaFlussoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            default:
                HelperClass.AppendLog(context, "Frame scartato: " + Printable(command));
                return;
        }
        // A copy, so that a listener may remove itself while the event is delivered.
        for (AgaProEventListener listener : new ArrayList<>(listeners)) {
            event.Fire(listener);
        }
    }

    private interface Event {
        void Fire(AgaProEventListener listener);
    }

    /**
     * An absent field reads as "".
     */
    private static String Field(String[] fields, int index) {
        // Example: for AGA, CAM, 5, Field(f, 3) returns "".
        return index < fields.length ? fields[index] : "";
    }

    private static String Printable(String frame) {
        // For the log: drops stx and shows etb as |, so a STOP frame logs as APP|STOP, the form
        // that the test helper's sent() reads after TX.
        return frame.replace(String.valueOf(stx), "").replace(etb, '|');
    }

    /**
     * Each value follows an etb in its toString form: Send("CON", 3) builds stx APP etb CON etb 3.
     */
    private void Send(String code, Object... values) throws AgaProException {
        if (!connected) {
            throw new AgaProException("Dispositivo non connesso");
        }
        StringBuilder frame = new StringBuilder().append(stx).append("APP").append(etb).append(code);
        for (Object value : values) {
            // A null value aborts the whole frame before anything is logged or written, including
            // the values before it.
            if (value == null) {
                throw new AgaProException("Valore mancante per " + code);
            }
            frame.append(etb).append(value);
        }
        // Logged before writing, on the virtual link as well, so the log lists every accepted
        // frame.
        HelperClass.AppendLog(context, "TX " + Printable(frame.toString()));
        if (outputStream != null) {
            try {
                // etx is appended only here, after logging, and ISO-8859-1 turns each char into
                // exactly one byte.
                outputStream.write(frame.append(etx).toString().getBytes("ISO-8859-1"));
                outputStream.flush();
            } catch (IOException e) {
                // A write failure reaches the caller as AgaProException; connected is left as it
                // was.
                throw new AgaProException(e.getMessage());
            }
        }
    }

    @Override
    public void InviaComandoStop() throws AgaProException {
        Send("STOP");
    }

    @Override
    public void InviaComandoStopEmergenza() throws AgaProException {
        Send("EMERG");
    }

    @Override
    public void InviaComandoFineLivelli() throws AgaProException {
        Send("LIVEND");
    }

    @Override
    public void InviaComandoFineLavaggio() throws AgaProException {
        Send("LAVOK");
    }

    @Override
    public void InviaComandoFineAltroOlio() throws AgaProException {
        Send("ALTEND");
    }

    @Override
    public void InviaComandoAltroOlioSi() throws AgaProException {
        Send("ALTSI");
    }

    @Override
    public void InviaComandoAltroOlioNo() throws AgaProException {
        Send("ALTNO");
    }

    @Override
    public void InviaComandoCambioOk() throws AgaProException {
        Send("CAMOK");
    }

    @Override
    public void InviaComandoFiltroOk() throws AgaProException {
        Send("FILOK");
    }

    @Override
    public void InviaComandoStopOlio() throws AgaProException {
        Send("OILSTOP");
    }

    @Override
    public void InviaComandoStopAltroOlio() throws AgaProException {
        Send("ALTSTOP");
    }

    @Override
    public void InviaComandoLavaggioStop() throws AgaProException {
        Send("LAVSTOP");
    }

    @Override
    public void InviaComandoCoppaSicuro() throws AgaProException {
        Send("COPOK");
    }

    @Override
    public void InviaComandoCoppaStop() throws AgaProException {
        Send("COPSTOP");
    }

    @Override
    public void InviaComandoAgaId() throws AgaProException {
        Send("AGAID");
    }

    @Override
    public void InviaComandoConfermaSceltaFlusso() throws AgaProException {
        Send("FLUSSOOK");
    }

    @Override
    public void InviaComandoInizioDelCiclo() throws AgaProException {
        Send("INIZIO");
    }

    @Override
    public void InviaComandoBomboleContinua() throws AgaProException {
        Send("BOMBCONT");
    }

    @Override
    public void InviaComandoResetBombole() throws AgaProException {
        Send("BOMBRES");
    }

    @Override
    public void InviaComandoInserisciOlio() throws AgaProException {
        Send("OILIN");
    }

    @Override
    public void InviaComandoInserisciAltroOlio() throws AgaProException {
        Send("ALTIN");
    }

    @Override
    public void InviaComandoStopCambio() throws AgaProException {
        Send("CAMSTOP");
    }

    @Override
    public void InviaComandoAdditivoStop() throws AgaProException {
        Send("ADDSTOP");
    }

    @Override
    public void InviaComandoImpostazioni(Integer impostazione) throws AgaProException {
        Send("CON", impostazione);
    }

    @Override
    public void InviaComandoSceltaFlusso(boolean scelta) throws AgaProException {
        Send("FLUSSO", scelta ? "AB" : "BA");
    }

    @Override
    public void InviaVeicoloCollegato() throws AgaProException {
        Send("VEIC");
    }

    @Override
    public void InviaOlioCambiato() throws AgaProException {
        Send("OILOK");
    }

    @Override
    public void InviaAdditivoInserito() throws AgaProException {
        Send("ADDINS");
    }

    @Override
    public void InviaQuantitaOlio(Double quantita) throws AgaProException {
        // A null quantity makes Send throw; otherwise Double's toString is sent, such as 4.0 for
        // four.
        Send("OILQTA", quantita);
    }

    @Override
    public void ImpostazioniNext() throws AgaProException {
        Send("CONNEXT");
    }

    @Override
    public void IniziaCiclo() throws AgaProException {
        Send("ST-CIC");
    }
}
