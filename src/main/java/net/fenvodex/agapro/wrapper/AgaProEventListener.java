/*
 * Declares the callbacks through which AgaProWrapper hands parsed frames to screens. Text fields
 * arrive as raw strings, and only the two oil quantities are parsed, into Double.
 */
package net.fenvodex.agapro.wrapper;

/**
 * Events of the AgaPro device. AgaProWrapper calls one method for each frame it receives, on every
 * registered listener, on the main thread.
 */
public interface AgaProEventListener {
    void ConnessionePronta();

    void RicezioneConnessioneProntaARicevere();

    void RicezioneConfigurazione(String configurazione);

    void RicezioneConfigurazioneFinito();

    void RicezioneBomboleNonVuote();

    void RicezioneBomboleSceltaEffettuata();

    /**
     * Never null from the wrapper, because a quantity that fails to parse drops the frame instead.
     */
    void RicezioneOlio(Double quantita);

    void RicezioneOlioDaInserire(Double quantita);

    void RicezioneAdditivoInserito();

    void RicezioneOlioInserito();

    void RicezionePartenzaCiclo();

    void RicezioneInserimentoAdditivo(String qta);

    void RicezioneTempoLavaggio(String tempo);

    void RicezioneCompletatoLavaggio();

    void RicezioneFineLavaggio();

    void RicezioneSvuotamentoCoppa(String qta);

    void RicezioneCoppaVuota();

    /**
     * The third and fourth fields of a CAM frame; an absent one arrives as "".
     */
    void RicezioneCambioOlio(String qtaNew, String qtaOld);

    void RicezioneFineCambioOlio();

    void RicezioneCambioOlioFineOk();

    void RicezioneAccendereMotore();

    void RicezioneSpegnereMotore();

    void RicezioneAltroOlioSi();

    void RicezioneAltroOlioNo();

    void RicezioneInizioLivelli();

    /**
     * Fields in frame order after RES; any missing one arrives as "".
     */
    void RicezioneResoconto(String additivo, String lavaggio, String olio, String livelli, String ragioneSociale,
                            String indirizzo, String indirizzo2, String telefono, String email);
}
