/*
 * Holds the label and unread count for one navigation drawer entry, both fixed at construction,
 * plus a selection flag the caller toggles.
 */
package gr.ab.vassilopoulos.models;

/**
 * Class to represent an item on the Navigation drawer list view.
 */
public class DrawerListViewItem {

    private String name;

    private int unreadInbox;

    /**
     * Starts false, since the constructor leaves it unset, and changes only through setSelected.
     */
    private boolean isSelected;

    public DrawerListViewItem(String name, int unreadInbox) {
        this.name = name;
        this.unreadInbox = unreadInbox;
    }

    public String getName() {
        return this.name;
    }

    public int getUnreadInbox() {
        return this.unreadInbox;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsSelected() {
        return isSelected;
    }
}
