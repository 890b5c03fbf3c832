/*
 * Shows a notice with a single Ok button by reusing the confirm layout. The warning, Undo and
 * DoubleCheck views are hidden, and the relabelled Confirm button closes the screen through
 * onBackPressed, so the button and the Back key leave the same way without setting a result.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the "message" extra with one button that closes it, in the confirm screen's layout.
 */
public class AlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        ((TextView) findViewById(R.id.Message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.WarningMessage).setVisibility(View.GONE);
        findViewById(R.id.Undo).setVisibility(View.GONE);
        findViewById(R.id.DoubleCheck).setVisibility(View.GONE);

        Button confirm = findViewById(R.id.Confirm);
        confirm.setText(getResources().getString(R.string.Ok));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.finish();
        // Runs after finish so the closing screen slides down while the screen beneath does not
        // animate.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }
}
