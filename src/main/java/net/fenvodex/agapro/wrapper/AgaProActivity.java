/*
 * Several of these screens can be alive at once, and the wrapper delivers each frame to every one
 * of them, so a subclass reacts to an event only by overriding its method. Each screen gets the
 * same wrapper instance, which takes the screen's application context. PlaySound and Restart serve
 * subclasses, and ReturnedText is left for them to override.
 */
package net.fenvodex.agapro.wrapper;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvodex.agapro.HomePageActivity;
import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.utils.LocaleHelper;

/**
 * Base of the screens that talk to the device: it applies the language, registers the screen as a
 * listener of the wrapper while it lives, and gives every event an empty default body.
 */
public class AgaProActivity extends AppCompatActivity implements AgaProEventListener {

    protected AgaProWrapper agaProEmulator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the shown subclasses call setContentView, because each calls super.onCreate
        // first.
        LocaleHelper.SetCurrentLocale(this, HelperClass.LANGUAGE);
        // getInstance creates the wrapper on first use and otherwise returns the existing one.
        agaProEmulator = AgaProWrapper.getInstance(this);
        // The wrapper ignores a repeated add, so the screen is listed once.
        agaProEmulator.AddEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach the wrapper; removing the listener stops frames from
        // reaching a destroyed screen.
        if (agaProEmulator != null) {
            agaProEmulator.RemoveEventListener(this);
        }
    }

    /**
     * Answer of HelperClass.GetInputText.
     */
    public void ReturnedText(String text) {
    }

    public void PlaySound() {
        // getRingtone returns null when no ringtone can be loaded, and the sound is then skipped.
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Back to the start screen, as the only screen of a new task.
     */
    public void Restart() {
        Intent intent = new Intent(this, HomePageActivity.class);
        // CLEAR_TASK takes effect only with NEW_TASK; together they remove every screen of the
        // task before the start screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void ConnessionePronta() {
    }

    @Override
    public void RicezioneConnessioneProntaARicevere() {
    }

    @Override
    public void RicezioneConfigurazione(String configurazione) {
    }

    @Override
    public void RicezioneConfigurazioneFinito() {
    }

    @Override
    public void RicezioneBomboleNonVuote() {
    }

    @Override
    public void RicezioneBomboleSceltaEffettuata() {
    }

    @Override
    public void RicezioneOlio(Double quantita) {
    }

    @Override
    public void RicezioneOlioDaInserire(Double quantita) {
    }

    @Override
    public void RicezioneAdditivoInserito() {
    }

    @Override
    public void RicezioneOlioInserito() {
    }

    @Override
    public void RicezionePartenzaCiclo() {
    }

    @Override
    public void RicezioneInserimentoAdditivo(String qta) {
    }

    @Override
    public void RicezioneTempoLavaggio(String tempo) {
    }

    @Override
    public void RicezioneCompletatoLavaggio() {
    }

    @Override
    public void RicezioneFineLavaggio() {
    }

    @Override
    public void RicezioneSvuotamentoCoppa(String qta) {
    }

    @Override
    public void RicezioneCoppaVuota() {
    }

    @Override
    public void RicezioneCambioOlio(String qtaNew, String qtaOld) {
    }

    @Override
    public void RicezioneFineCambioOlio() {
    }

    @Override
    public void RicezioneCambioOlioFineOk() {
    }

    @Override
    public void RicezioneAccendereMotore() {
    }

    @Override
    public void RicezioneSpegnereMotore() {
    }

    @Override
    public void RicezioneAltroOlioSi() {
    }

    @Override
    public void RicezioneAltroOlioNo() {
    }

    @Override
    public void RicezioneInizioLivelli() {
    }

    @Override
    public void RicezioneResoconto(String additivo, String lavaggio, String olio, String livelli, String ragioneSociale,
                                   String indirizzo, String indirizzo2, String telefono, String email) {
    }
}
