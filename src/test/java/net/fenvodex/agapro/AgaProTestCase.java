package net.fenvodex.agapro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fenvodex.agapro.utils.HelperClass;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

/**
 * Shared test helper: the host's setup, the device link opened as the virtual one, frames fed as
 * the device sends them, the frames the app sent (read back from the log) and started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgaProTestCase {
    protected AgaProWrapper link;

    @Before
    public void setUpHost() throws Exception {
        // Host setup: the public Documents folder lies under the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs();
        HelperClass.EraseLog(null);
        // The app's statics outlive a test in the same JVM.
        HelperClass.VIRTUAL_DEVICE = false;
        HelperClass.BLUETOOTH_NAME = HelperClass.BLUETOOTH_DEFAULT_NAME;
        HelperClass.LANGUAGE = "it";
        HelperClass.ConfirmActivities.clear();
        link = AgaProWrapper.getInstance(RuntimeEnvironment.getApplication());
        link.RemoveEventListeners();
        link.Connect(null);
    }

    static String frame(String... fields) {
        return AgaProWrapper.stx + "AGA" + AgaProWrapper.etb + String.join(String.valueOf(AgaProWrapper.etb), fields);
    }

    void feed(String... fields) {
        link.CommandReceived(frame(fields));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> log() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "log_agapro.txt");
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
    }

    /** The codes (and values) of the frames the app sent, in order. */
    static List<String> sent() throws Exception {
        List<String> codes = new ArrayList<>();
        for (String line : log()) {
            if (line.startsWith("TX APP|")) {
                codes.add(line.substring("TX APP|".length()));
            }
        }
        return codes;
    }

    static Intent phases(boolean additivo, boolean lavaggio, boolean coppa, boolean cambio, boolean livello) {
        return new Intent().putExtra("Additivo", additivo).putExtra("Lavaggio", lavaggio)
                .putExtra("Coppa", coppa).putExtra("Cambio", cambio).putExtra("Livello", livello);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that from opened last, checking that it is of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The question that owner opened last. */
    static ConfirmActivity ask(Activity owner) {
        return next(owner, ConfirmActivity.class);
    }

    /** Clicks a button of the question and hands its answer back to owner. */
    static void reply(Activity owner, Activity confirm, int button) {
        confirm.findViewById(button).performClick();
        deliver(owner, confirm);
    }

    static void deliver(Activity owner, Activity confirm) {
        shadowOf(owner).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
    }
}
