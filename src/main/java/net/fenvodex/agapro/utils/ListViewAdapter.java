/*
 * Binds a list of ListViewItem to rows, each with a text and a switch, and routes every switch to
 * one shared change listener. A holder with both views is stored as the switch's tag, so recycled
 * rows get their views back from that tag. Each bind copies the item's text, selected and enabled
 * state into the row.
 */
package net.fenvodex.agapro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import net.fenvodex.agapro.R;

public class ListViewAdapter extends ArrayAdapter<ListViewItem> {
    private List<ListViewItem> items;
    private Context context;
    private CompoundButton.OnCheckedChangeListener changeListener;

    public ListViewAdapter(List<ListViewItem> items, Context context , CompoundButton.OnCheckedChangeListener changeListener) {
        super(context, R.layout.activity_list_view_item, items);
        this.items = items;
        this.context = context;
        this.changeListener = changeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is used only for newly inflated rows; a recycled row replaces it with
        // the holder stored in its switch's tag.
        ListViewItemHolder holder = new ListViewItemHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_list_view_item, null);

            holder.Text = convertView.findViewById(R.id.Text);

            holder.CheckBox = convertView.findViewById(R.id.Selected);
            // The listener is attached once, at inflation, and recycled rows keep it.
            holder.CheckBox.setOnCheckedChangeListener(changeListener);
        }
        else{
            holder = (ListViewItemHolder) convertView.findViewById(R.id.Selected).getTag();
        }

        ListViewItem item = items.get(position);
        holder.Text.setText(item.getText());
        // setChecked fires the shared listener whenever it changes the state, including during
        // binding.
        holder.CheckBox.setChecked(item.isSelected());
        holder.CheckBox.setEnabled(item.isEnabled());
        // The tag is set on every bind so that the recycled branch can find the holder, and so the
        // listener can reach it through the switch.
        holder.CheckBox.setTag(holder);

        return convertView;
    }

    private static class ListViewItemHolder {
        public TextView Text;
        public Switch CheckBox;
    }
}
