/*
 * Turns clicks on RecyclerView rows into callbacks carrying the adapter position and item id. It
 * registers itself for child attach events on one RecyclerView and, as each row view attaches,
 * installs the shared click and long-click listeners and routes context clicks to the long-click
 * path. Callbacks are checked at attach time, so they must be set before rows attach for those
 * rows to get listeners.
 */
package viewer.widget.selection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SelectionClickListener implements RecyclerView.OnChildAttachStateChangeListener {

    public RecyclerView recyclerView;
    public ClickCallback clickCallback;
    public LongClickCallback longClickCallback;

    /**
     * Moves this listener from the old view's attach-listener list to the new one. The early return
     * for the same view prevents registering twice.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) return;
        if (this.recyclerView != null) {
            this.recyclerView.removeOnChildAttachStateChangeListener(this);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.addOnChildAttachStateChangeListener(this);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows keep this listener after the callback is cleared, so it is checked again here.
            if (clickCallback == null) return;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder == null) return;
            final int position = holder.getAdapterPosition();
            // NO_POSITION means the row no longer maps to an adapter item, for example while its
            // removal is pending, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            clickCallback.onItemClick(recyclerView, view, position, holder.getItemId());
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (longClickCallback != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder == null) return false;
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                return longClickCallback.onItemLongClick(recyclerView, view, position, holder.getItemId());
            }
            // With no callback the long click is reported unhandled.
            return false;
        }
    };

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (clickCallback != null) view.setOnClickListener(clickListener);
        if (longClickCallback != null) view.setOnLongClickListener(longClickListener);
        // A context click, such as a secondary mouse button, performs a long click, so it reaches
        // longClickListener when one was set.
        view.setOnContextClickListener(new View.OnContextClickListener() {
            @Override
            public boolean onContextClick(View v) {
                return v.performLongClick();
            }
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {}

    public interface ClickCallback {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface LongClickCallback {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

}
