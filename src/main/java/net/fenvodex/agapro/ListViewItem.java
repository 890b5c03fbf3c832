/*
 * Activity that only shows the activity_list_view_item layout and has no behaviour of its own.
 */
package net.fenvodex.agapro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ListViewItem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_item);
    }
}
