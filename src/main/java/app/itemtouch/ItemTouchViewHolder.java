package app.itemtouch;

/**
 * A view holder that shows when ItemTouchHelper picks it up for a drag and when it lets it go.
 */
public interface ItemTouchViewHolder {

    /** The row was picked up. */
    void onItemSelected();

    /** The row was let go and its drag is over. */
    void onItemClear();
}
