/*
 * Declares what a caller can do with a device wrapper reached over Bluetooth: add or remove
 * AgaProEventListener instances, connect from a BluetoothDevice, disconnect, pass in received
 * command text, and send the named commands and values. Most sending methods declare
 * AgaProException, so callers must handle failures on each send.
 */
package net.fenvodex.agapro.wrapper;

import android.bluetooth.BluetoothDevice;

import net.fenvodex.agapro.utils.AgaProException;

public interface IAgaPro {
    void AddEventListener(AgaProEventListener eventListener);

    void RemoveEventListener(AgaProEventListener eventListener);

    void RemoveEventListeners();

    /**
     * Declared to throw AgaProException, so a failed connection reaches the caller as a checked
     * exception; Disconnect declares none.
     */
    void Connect(BluetoothDevice bluetoothDevice) throws AgaProException;

    void Disconnect();

    /**
     * Takes raw command text and declares no checked exception, so an implementation cannot throw
     * AgaProException from it.
     */
    void CommandReceived(String command);

    void InviaComandoStop() throws AgaProException;

    void InviaComandoStopEmergenza() throws AgaProException;

    void InviaComandoFineLivelli() throws AgaProException;

    void InviaComandoFineLavaggio() throws AgaProException;

    void InviaComandoFineAltroOlio() throws AgaProException;

    void InviaComandoAltroOlioSi() throws AgaProException;

    void InviaComandoAltroOlioNo() throws AgaProException;

    void InviaComandoCambioOk() throws AgaProException;

    void InviaComandoFiltroOk() throws AgaProException;

    void InviaComandoStopOlio() throws AgaProException;

    void InviaComandoStopAltroOlio() throws AgaProException;

    void InviaComandoLavaggioStop() throws AgaProException;

    void InviaComandoCoppaSicuro() throws AgaProException;

    void InviaComandoCoppaStop() throws AgaProException;

    void InviaComandoAgaId() throws AgaProException;

    void InviaComandoConfermaSceltaFlusso() throws AgaProException;

    void InviaComandoInizioDelCiclo() throws AgaProException;

    void InviaComandoBomboleContinua() throws AgaProException;

    void InviaComandoResetBombole() throws AgaProException;

    void InviaComandoInserisciOlio() throws AgaProException;

    void InviaComandoInserisciAltroOlio() throws AgaProException;

    void InviaComandoStopCambio() throws AgaProException;

    void InviaComandoAdditivoStop() throws AgaProException;

    /**
     * The boxed Integer lets a caller pass null; how null is treated is left to each
     * implementation.
     */
    void InviaComandoImpostazioni(Integer impostazione) throws AgaProException;

    /**
     * A primitive boolean, so unlike the boxed parameters here it can never be null.
     */
    void InviaComandoSceltaFlusso(boolean scelta) throws AgaProException;

    void InviaVeicoloCollegato() throws AgaProException;

    void InviaOlioCambiato() throws AgaProException;

    void InviaAdditivoInserito() throws AgaProException;

    /**
     * The boxed Double can also be null, and implementations decide how to handle it.
     */
    void InviaQuantitaOlio(Double quantita) throws AgaProException;

    void ImpostazioniNext() throws AgaProException;

    void IniziaCiclo() throws AgaProException;
}
