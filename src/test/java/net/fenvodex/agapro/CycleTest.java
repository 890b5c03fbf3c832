/*
 * Robolectric tests that walk the cycle screens: preparation, the flow screen that opens the first
 * phase, then the additive, washing, sump, oil change and level phases, and finally the report.
 * Each test starts one screen with a set of five phase flags. It feeds device frames through the
 * base class's feed, then checks both the screen's state and the frames the app sent. Following
 * the order checked in the settings test, the flags are Additivo, Lavaggio, Coppa, Cambio and
 * Livello. Each feed of a phase's start command opens that phase's screen, which the next
 * assertion picks up.
 */
package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import net.fenvodex.agapro.utils.HelperClass;

public class CycleTest extends AgaProTestCase {

    /**
     * Reads a TextView's text as a String, for comparison with the values fed to the screen.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        // Builds a touch event at (1, 1) with no modifier keys, using the same time for down time
        // and event time, and sends it straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void preparationSendsEachStepAndStartsTheCycle() throws Exception {
        PreparazioneActivity screen = start(PreparazioneActivity.class, phases(false, true, false, false, false));
        // With no quantity typed, sending shows a toast and puts nothing on the link.
        screen.findViewById(R.id.InviaQuantitaOlio).performClick();
        assertTrue(ShadowToast.getLatestToast() != null);
        assertTrue(sent().isEmpty());

        feed("OILQTA", "30");
        // The device's OILQTA value 30 is shown as "30.0", which suggests it is parsed as a
        // decimal number before display.
        assertEquals("30.0", text(screen, R.id.PreparazioneOlio));
        ((EditText) screen.findViewById(R.id.QuantitaOlio)).setText("12.5");
        screen.findViewById(R.id.InviaQuantitaOlio).performClick();
        // Each step reveals the next one: sending the oil quantity shows the additive panel, and
        // ticking the additive shows the inserted-oil panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.PanelAdditivo).getVisibility());
        screen.findViewById(R.id.CheckAdditivo).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.PanelOlioInserito).getVisibility());
        assertFalse(screen.findViewById(R.id.AvviaCiclo).isEnabled());
        screen.findViewById(R.id.CheckOlioInserito).performClick();
        assertTrue(screen.findViewById(R.id.AvviaCiclo).isEnabled());
        screen.findViewById(R.id.AvviaCiclo).performClick();
        // Each confirmed step sends its own frame in order, ending with ST-CIC when the cycle
        // starts.
        assertEquals(Arrays.asList("OILQTA|12.5", "ADDINS", "OILOK", "ST-CIC"), sent());

        feed("ST-CIC");
        FlussoActivity flusso = next(screen, FlussoActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK makes the flow screen the task's root, so going back cannot
        // return to preparation.
        assertTrue((flusso.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The selected phase flags are passed on; Lavaggio is true here because it is the second
        // flag.
        assertTrue(flusso.getIntent().getBooleanExtra("Lavaggio", false));

        screen.findViewById(R.id.BancaDati).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theCycleStartOpensTheFirstPhaseOnce() {
        FlussoActivity flusso = start(FlussoActivity.class, phases(true, true, false, false, false));
        feed("ADD", "0");
        feed("LAV", "0");
        next(flusso, GestioneAdditivoActivity.class);
        // ADD and LAV both arrive, but only the first opens a phase screen; the second starts
        // nothing.
        assertNull(shadowOf(flusso).getNextStartedActivity());

        // The built-in emulation feeds the first selected phase itself.
        HelperClass.VIRTUAL_DEVICE = true;
        flusso = start(FlussoActivity.class, phases(false, false, true, true, false));
        // With the emulation on, the flow screen feeds the first selected phase itself after a
        // delay, so the looper is run 1.5 s forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Additivo and Lavaggio are off here, so Coppa is the first selected phase.
        next(flusso, GestioneCoppaActivity.class);
    }

    @Test
    public void theAdditivePhaseShowsTheQuantityStopsAndOpensTheNextPhase() throws Exception {
        GestioneAdditivoActivity screen = start(GestioneAdditivoActivity.class, phases(true, false, true, false, false));
        feed("ADD", "7");
        assertEquals("7", text(screen, R.id.AdditivoQta));
        screen.findViewById(R.id.AdditivoInterrompi).performClick();
        assertEquals(Collections.singletonList("ADDSTOP"), sent());
        feed("COP", "1");
        // The COP frame opens the sump screen and sets its Coppa extra to true.
        assertTrue(next(screen, GestioneCoppaActivity.class).getIntent().getBooleanExtra("Coppa", false));
    }

    @Test
    public void washingShowsTheTimeAndConfirmsItsEnd() throws Exception {
        GestioneLavaggioActivity screen = start(GestioneLavaggioActivity.class, phases(false, true, false, true, false));
        feed("LAV", "12");
        assertEquals("12", text(screen, R.id.LavaggioTempo));
        feed("LAVST");
        ConfirmActivity confirm = ask(screen);
        assertEquals(screen.getString(R.string.FineLavaggio), text(confirm, R.id.Message));
        // Confirming the end of washing sends LAVOK, and that is the only frame sent.
        reply(screen, confirm, R.id.Confirm);
        assertEquals(Collections.singletonList("LAVOK"), sent());
        feed("CAM", "0", "0");
        next(screen, GestioneCambioActivity.class);
    }

    @Test
    public void sumpEmptyingAsksAboutTheFilterTwice() throws Exception {
        GestioneCoppaActivity screen = start(GestioneCoppaActivity.class, phases(false, false, true, false, true));
        feed("COP", "3");
        assertEquals("3", text(screen, R.id.CoppaQta));
        feed("COPVUO");
        ConfirmActivity confirm = ask(screen);
        assertEquals(screen.getString(R.string.SpegnereMotore), text(confirm, R.id.WarningMessage));
        // COPVUO leads to two questions in a row, first the engine warning and then the filter
        // check; answering both sends FILOK and then COPOK.
        reply(screen, confirm, R.id.Confirm);
        confirm = ask(screen);
        assertEquals(screen.getString(R.string.CambioFiltroSeiSicuro), text(confirm, R.id.Message));
        reply(screen, confirm, R.id.Confirm);
        assertEquals(Arrays.asList("FILOK", "COPOK"), sent());
        feed("NILIV");
        next(screen, GestioneLivelliActivity.class);
    }

    @Test
    public void oilChangeShowsValuesPromptsAndPoursMoreOil() throws Exception {
        GestioneCambioActivity screen = start(GestioneCambioActivity.class, phases(false, false, false, true, false));
        feed("CAM", "4", "8");
        // CAM carries the new quantity first and the old one second.
        assertEquals("4", text(screen, R.id.CambioQtaNew));
        assertEquals("8", text(screen, R.id.CambioQtaOld));
        feed("MOTOFF");
        assertEquals(screen.getString(R.string.SpegnereMotore), text(screen, R.id.StatoMotore));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.StatoMotore).getVisibility());

        feed("CAMEND");
        // Confirming the CAMEND question sends CAMOK.
        reply(screen, ask(screen), R.id.Confirm);
        feed("CAMOK");
        ConfirmActivity more = ask(screen);
        assertEquals(screen.getString(R.string.CambioAltroOlioTerminato), text(more, R.id.Message));
        // Confirming that more oil is needed sends ALTSI, shows the pour button and hides
        // StopOlio.
        reply(screen, more, R.id.Confirm);

        View pour = screen.findViewById(R.id.AltroOlioIns);
        assertEquals(View.VISIBLE, pour.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.StopOlio).getVisibility());
        touch(pour, MotionEvent.ACTION_DOWN);
        // Pressing the pour button sends ALTIN and releasing it sends ALTSTOP.
        touch(pour, MotionEvent.ACTION_UP);
        // A cancelled touch stops the oil as a release does.
        touch(pour, MotionEvent.ACTION_DOWN);
        touch(pour, MotionEvent.ACTION_CANCEL);

        // The device answering first closes the question: no answer is sent for it.
        feed("CAMOK");
        more = ask(screen);
        feed("ALTNO");
        // ALTNO closes the open question, and delivering its result afterwards adds nothing to the
        // sent list.
        deliver(screen, more);
        assertEquals(Arrays.asList("CAMOK", "ALTSI", "ALTIN", "ALTSTOP", "ALTIN", "ALTSTOP"), sent());
    }

    @Test
    public void levelTopUpPoursWhileHeldAndOpensTheReport() throws Exception {
        GestioneLivelliActivity screen = start(GestioneLivelliActivity.class, phases(false, false, false, false, true));
        View insert = screen.findViewById(R.id.LivelloInserisci);
        touch(insert, MotionEvent.ACTION_DOWN);
        touch(insert, MotionEvent.ACTION_UP);
        touch(insert, MotionEvent.ACTION_DOWN);
        touch(insert, MotionEvent.ACTION_CANCEL);
        screen.findViewById(R.id.LivelloInterrompi).performClick();
        // Each press and release or cancel sends OILIN and then OILSTOP, and Interrompi sends
        // LIVEND.
        assertEquals(Arrays.asList("OILIN", "OILSTOP", "OILIN", "OILSTOP", "LIVEND"), sent());

        // RES fields map in order: additive, washing, oil, level, then workshop name, address,
        // city, phone and e-mail.
        feed("RES", "20", "40", "10", "10", "Officina", "via Roma 1", "Milano", "02", "o@m.it");
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResocontoActivity.class.getName(), report.getComponent().getClassName());
        // The second RES field becomes the report's Lavaggio extra, and the ninth becomes EMail.
        assertEquals("40", report.getStringExtra("Lavaggio"));
        assertEquals("o@m.it", report.getStringExtra("EMail"));
    }
}
