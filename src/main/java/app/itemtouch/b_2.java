package app.itemtouch;

/**
 * A view holder that shows when ItemTouchHelper picks it up for a drag and when it lets it go.
 */
public interface b_2 {

    /** The row was picked up. */
    void b();

    /** The row was let go and its drag is over. */
    void a();
}
