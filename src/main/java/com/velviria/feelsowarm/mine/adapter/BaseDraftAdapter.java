/*
 * Holds a list of draft items of one class for a vlayout delegate adapter and keeps it in step
 * with edits made on other pages. Subclasses record the row a user opened through
 * setSelectedPosition. A later draft-status event then either drops that row or swaps in the
 * event's item. Pages of items are appended through addItems, which notifies only the newly added
 * range.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseDraftAdapter<VH extends RecyclerView.ViewHolder, T> extends DelegateAdapter.Adapter<VH> {

    /**
     * getItems returns this same list, so changes made through it bypass the adapter's change
     * notifications.
     */
    private List<T> items = new ArrayList<>();
    private Activity activity;
    private Class<T> itemClass;
    /**
     * -1 means no row is selected, and handleEvent ignores any event while it holds that value.
     */
    private int selectedPosition = -1;

    public BaseDraftAdapter(Class<T> clazz, Activity activity) {
        this.itemClass = clazz;
        this.activity = activity;
    }

    public void addItems(List<T> items) {
        // Example: with 5 items present, a page of 3 is reported as an insert of 3 rows starting
        // at 5.
        int positionStart = this.items.size();
        int itemCount = items.size();

        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Removes the selected draft once it has been released, otherwise replaces it with the edited one. */
    public void handleEvent(EventMessage event) {
        if (PublicConstants.draftStatusUpdateHash == event.getCode()) {
            Object data = event.getData();

            // Only an exact class match is accepted, so a subclass of itemClass is ignored just
            // like an unrelated type.
            if (data.getClass() != itemClass) {
                return;
            }

            T item = itemClass.cast(data);
            String tag = (String) event.getTag();

            int position = selectedPosition;

            if (position == -1) {
                return;
            }

            // deepEquals on two strings is a plain equals that tolerates a null tag, and a null
            // tag falls through to replacement.
            if (Objects.deepEquals(tag, "draft_successfully_release_")) {
                items.remove(position);
                // The selection is cleared after removal so a repeated event cannot remove the row
                // that moved into this index.
                selectedPosition = -1;
                notifyItemRemoved(position);

                return;
            }

            items.set(position, item);
            notifyItemChanged(position);
        }
    }
}
