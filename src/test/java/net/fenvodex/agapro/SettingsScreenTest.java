/*
 * Robolectric tests for the settings screen and the questions the device raises while it is open.
 * Phase switches follow the CON value the device sends, and starting the cycle sends the user's
 * choice before moving to preparation. The BOMB question maps each button to its own reply frame,
 * and a BOMBOK from the device closes it with no reply. A FLUSSO frame opens the flow-direction
 * choice, which marks a direction only after it was sent.
 */
package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import net.fenvodex.agapro.utils.HelperClass;

public class SettingsScreenTest extends AgaProTestCase {

    private static Switch item(SettingsActivity settings, int index) {
        // Returns the Selected switch of the list row at the given index; rows follow the phase
        // order Additivo, Lavaggio, Coppa, Cambio, Livello.
        return ((ListView) settings.findViewById(R.id.ListView)).getChildAt(index).findViewById(R.id.Selected);
    }

    @Test
    public void phaseSelectionFollowsTheDeviceAndSendsTheUsersChoice() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // INIZIO is sent only after a delay, so the looper is run 500 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Collections.singletonList("INIZIO"), sent());

        feed("CON", "27");
        // 27 is binary 11011: bits 0, 1, 3 and 4 are set and bit 2 is clear, so bit i of the value
        // sets switch i.
        boolean[] expected = {true, true, false, true, true};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], item(settings, i).isChecked());
        }
        // Applying the device's value sends nothing back.
        assertEquals(1, sent().size());

        item(settings, 2).performClick();
        settings.findViewById(R.id.IniziaCiclo).performClick();
        // Turning on switch 2 adds 4, so 27 becomes 31, which is sent as CON|31, followed by
        // CONNEXT.
        assertEquals(Arrays.asList("INIZIO", "CON|31", "CONNEXT"), sent());

        feed("CONOK", "");
        // CONOK opens preparation with every phase switched on as an extra.
        PreparazioneActivity preparazione = next(settings, PreparazioneActivity.class);
        Intent extras = preparazione.getIntent();
        for (String phase : new String[]{"Additivo", "Lavaggio", "Coppa", "Cambio", "Livello"}) {
            assertTrue(phase, extras.getBooleanExtra(phase, false));
        }
    }

    @Test
    public void theGasCylinderQuestionSendsEachAnswerAndClosesOnBombok() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        feed("BOMB");
        ConfirmActivity confirm = ask(settings);
        // This question relabels the buttons: Confirm reads Reset0 and Undo reads Continue; no
        // warning and no double check are shown.
        assertEquals(settings.getString(R.string.Reset0), ((Button) confirm.findViewById(R.id.Confirm)).getText().toString());
        assertEquals(settings.getString(R.string.Continue), ((Button) confirm.findViewById(R.id.Undo)).getText().toString());
        assertEquals(View.GONE, confirm.findViewById(R.id.WarningMessage).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.DoubleCheck).getVisibility());
        reply(settings, confirm, R.id.Confirm);

        feed("BOMB");
        reply(settings, ask(settings), R.id.Undo);
        // Confirm sends BOMBRES and Undo sends BOMBCONT.
        assertEquals(Arrays.asList("BOMBRES", "BOMBCONT"), sent());

        feed("BOMB");
        confirm = ask(settings);
        feed("BOMBOK");
        assertTrue(confirm.isFinishing());
        // BOMBOK from the device closes the open question with HelperClass.CONFIRM_ABORTED.
        assertEquals(HelperClass.CONFIRM_ABORTED, shadowOf(confirm).getResultCode());
        deliver(settings, confirm);
        // The aborted result sends no answer, so only the two earlier replies stay in the list.
        assertEquals(2, sent().size());

        // Typology 2 (the callers give no cancel text) shows Confirm alone.
        HelperClass.Confirm(settings, "?", "OK", "", 2, "!");
        confirm = ask(settings);
        assertEquals(View.GONE, confirm.findViewById(R.id.Undo).getVisibility());
        assertEquals("!", ((TextView) confirm.findViewById(R.id.WarningMessage)).getText().toString());
    }

    @Test
    public void flussoOpensTheFlowDirectionChoice() throws Exception {
        feed("FLUSSO");
        // The screen is started from the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SceltaFlussoActivity.class.getName(), intent.getComponent().getClassName());
        SceltaFlussoActivity scelta = start(SceltaFlussoActivity.class, intent);
        // A direction that could not be sent is not shown as chosen.
        link.Disconnect();
        scelta.findViewById(R.id.Undo).performClick();
        assertEquals("Dispositivo non connesso", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scelta.findViewById(R.id.DoubleCheck).getVisibility());
        // The link is connected again so that the Confirm direction below can be sent.
        link.Connect(null);
        scelta.findViewById(R.id.Confirm).performClick();
        // Confirm stands for the AB direction and is sent as FLUSSO|AB.
        assertEquals(Collections.singletonList("FLUSSO|AB"), sent());
        scelta.findViewById(R.id.DoubleCheck).performClick();
        // The double check shown after a sent direction closes the choice screen.
        assertTrue(scelta.isFinishing());
    }
}
