/*
 * Fills the shared confirm layout from the launching intent's extras and funnels every exit
 * through Close, which sets the result code before finishing so the caller always gets one. From
 * onCreate until onDestroy the screen is listed in HelperClass.ConfirmActivities.
 */
package net.fenvodex.agapro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvodex.agapro.utils.HelperClass;

/**
 * A question opened by HelperClass.Confirm. Confirm answers RESULT_OK, Undo and Back
 * RESULT_CANCELED; HelperClass.AbortConfirmActivities closes it with CONFIRM_ABORTED. Typology 2
 * shows Confirm alone.
 */
public class ConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        // Listed right away so a pending abort can reach the screen; onDestroy takes it out again.
        HelperClass.ConfirmActivities.add(this);

        // The intent must carry extras, because getExtras is used without a null check.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.Message)).setText(extras.getString("message"));

        String warningMessage = extras.getString("warningMessage");
        TextView warning = findViewById(R.id.WarningMessage);
        warning.setText(warningMessage);
        // GONE rather than INVISIBLE, so a null or empty warning takes no space in the layout.
        warning.setVisibility(warningMessage == null || warningMessage.isEmpty() ? View.GONE : View.VISIBLE);

        findViewById(R.id.DoubleCheck).setVisibility(View.GONE);

        Button confirm = findViewById(R.id.Confirm);
        confirm.setText(extras.getString("confirmText"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Close(RESULT_OK);
            }
        });

        Button undo = findViewById(R.id.Undo);
        undo.setText(extras.getString("cancelText"));
        // Any other typology shows Undo, including a missing one, which getInt reads as 0.
        undo.setVisibility(extras.getInt("typology") == 2 ? View.GONE : View.VISIBLE);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Close(RESULT_CANCELED);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Close(RESULT_CANCELED);
    }

    private void Close(int result) {
        // The result must be set before finish for the caller to receive it.
        setResult(result);
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }

    /**
     * Leaves the list here and not in finish, since AbortConfirmActivities finishes the entries
     * while it walks the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HelperClass.ConfirmActivities.remove(this);
    }
}
