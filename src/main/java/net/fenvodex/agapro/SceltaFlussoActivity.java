/*
 * Lets the user pick the flow direction when the device has not recognised it. Each of the two
 * buttons sends InviaComandoSceltaFlusso, true for A => B and false for B => A. On success it
 * highlights the chosen button in colorSecondary, dims the other in colorMariners and reveals the
 * double-check button, which closes the screen. A failed send shows a toast and leaves colours and
 * visibility unchanged, so the user can try again.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.fenvodex.agapro.utils.AgaProException;
import net.fenvodex.agapro.wrapper.AgaProWrapper;

public class SceltaFlussoActivity extends AppCompatActivity {
    private Button confirm;
    private Button cancel;
    private Button doubleCheckButton;
    private AgaProWrapper agaProEmulator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // Clearing the translucent flag and enabling system bar backgrounds is required for
        // setStatusBarColor to take effect.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorDodgeBlue));

        TextView message = findViewById(R.id.Message);
        message.setText(getResources().getString(R.string.DirezioneFlussoNonRiconosciuta));

        agaProEmulator = AgaProWrapper.getInstance(this);

        findViewById(R.id.WarningMessage).setVisibility(View.GONE);

        confirm = findViewById(R.id.Confirm);
        confirm.setText("A => B");
        // The listener uses cancel and doubleCheckButton, which are assigned further down; this
        // works because no click can arrive before onCreate returns.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    agaProEmulator.InviaComandoSceltaFlusso(true);
                } catch (AgaProException exError) {
                    Toast.makeText(SceltaFlussoActivity.this, exError.getMessage(), Toast.LENGTH_LONG).show();
                    // Returning early keeps the previous highlight, since the device did not
                    // accept the new direction.
                    return;
                }
                doubleCheckButton.setVisibility(View.VISIBLE);
                confirm.setBackgroundColor(ContextCompat.getColor(SceltaFlussoActivity.this, R.color.colorSecondary));
                cancel.setBackgroundColor(ContextCompat.getColor(SceltaFlussoActivity.this, R.color.colorMariners));
            }
        });

        cancel = findViewById(R.id.Undo);
        cancel.setText("B => A");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    agaProEmulator.InviaComandoSceltaFlusso(false);
                } catch (AgaProException exError) {
                    Toast.makeText(SceltaFlussoActivity.this, exError.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                doubleCheckButton.setVisibility(View.VISIBLE);
                confirm.setBackgroundColor(ContextCompat.getColor(SceltaFlussoActivity.this, R.color.colorMariners));
                cancel.setBackgroundColor(ContextCompat.getColor(SceltaFlussoActivity.this, R.color.colorSecondary));
            }
        });

        doubleCheckButton = findViewById(R.id.DoubleCheck);
        doubleCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Hidden until a direction has been sent successfully, so this button cannot close the
        // screen before a choice is made.
        doubleCheckButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the double-check button end here, closing the screen with a
        // slide-down exit; overridePendingTransition must follow finish() to apply to this exit.
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }
}
