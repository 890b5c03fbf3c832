/*
 * Data for one list row: text, description, and selected and enabled flags. ListViewAdapter reads
 * the text and both flags when binding.
 */
package net.fenvodex.agapro.utils;

public class ListViewItem {
    String Text;
    String Description;
    boolean Selected;
    /**
     * Only this field is private; the other three can also be read directly from within the
     * package.
     */
    private boolean Enabled;

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public ListViewItem(String Text, String Description, boolean Selected, boolean Enabled) {
        this.Text = Text;
        this.Description = Description;
        this.Selected = Selected;
        this.Enabled = Enabled;
    }


    public boolean isEnabled() {
        return Enabled;
    }

    public void setEnabled(boolean enabled) {
        Enabled = enabled;
    }
}
