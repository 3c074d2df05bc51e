/*
 * Generic BaseAdapter that keeps a list of data items and, for each new row, creates a view holder
 * of the given class by reflection. For a recycled row it reuses the holder stored in the view's
 * tag. getView then binds the item at that position and, if a click listener is set, attaches a
 * redirector that reports the position. setData replaces the list without notifying; updateData,
 * addData, sort and clear notify observers after they change it.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListAdapter<D, VH extends AbsViewHolder> extends BaseAdapter {

    private Class<VH> mViewHolderClass;
    protected List<D> mItems;
    private OnViewInItemClickListener mOnViewInItemClickListener;

    public interface OnViewInItemClickListener {
        void onViewInItemClick(View view, int position);
    }

    public interface ItemProgressVisibilityListener {
        void setProgressVisible(boolean active);
    }

    @SuppressWarnings("unchecked")
    public ListAdapter(Class<VH> viewHolderClass) {
        mViewHolderClass = viewHolderClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getCount() {
        // Before any data is set the list is null and the adapter reports zero rows.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public D getItem(int position) {
        // Returns null for negative or too-large positions and before data is set, instead of
        // throwing.
        return (mItems != null && position >= 0 && position < mItems.size()) ?
                mItems.get(position) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH vh;

        if (view == null) {

            vh = null;
            try
            {
                // View holders are created reflectively through their (ViewGroup) constructor
                Constructor constructor = mViewHolderClass.getDeclaredConstructor(ViewGroup.class);

                vh = (VH) constructor.newInstance(parent);

                view = vh.itemView;
                // Storing the holder in the tag lets the recycled-view branch below recover it
                // without creating a new holder.
                view.setTag(vh);
            } catch (Exception e) {
            }
        } else {
            vh = (VH) view.getTag();
        }

        D dataItem = getItem(position);
        // A missing item or holder returns the view as it is, unbound.
        if (dataItem == null || vh == null)
            return view;


        if (mOnViewInItemClickListener != null) {
            // Each bind gets a fresh redirector carrying the current position, so clicks on a
            // recycled row report the right index.
            vh.setOnViewsInItemClickListener(new OnClickRedirector(position));
        }

        vh.bindData(dataItem, position);
        return vh.itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows, as in a Spinner, use the same holder and binding path as normal rows.
        return getView(position, convertView, parent);
    }

    /**
     * Sorts the list in place; for a null or empty list nothing happens and observers are not
     * notified.
     */
    protected void sort(Comparator<D> comparator) {
        if (mItems != null && mItems.size() > 0) {
            Collections.sort(mItems, comparator);
            notifyDataSetChanged();
        }
    }

    public void setOnViewInItemClickListener(OnViewInItemClickListener onViewInItemClickListener){
        mOnViewInItemClickListener = onViewInItemClickListener;
    }

    public List<D> getItems() {
        return mItems;
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list do not reach the adapter;
     * attached views won't redraw until notifyDataSetChanged is called.
     */
    public void setData(List<D> items) {
        mItems = new ArrayList<D>(items);
    }

    public void updateData(List<D> items) {
        mItems = new ArrayList<D>(items);
        notifyDataSetChanged();
    }

    public void addData(List<D> items) {
        // Appends when items exist, otherwise starts from a copy. Example: with 20 items, adding
        // 10 gives 30 items, the new ones at positions 20 to 29.
        if (mItems != null && mItems.size() > 0)
            mItems.addAll(items);
        else
            mItems = new ArrayList<D>(items);

        notifyDataSetChanged();
    }

    protected class OnClickRedirector implements View.OnClickListener {

        private int itemPosition;

        public OnClickRedirector(int position) {
            itemPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so replacing it changes where later clicks go.
            if (mOnViewInItemClickListener != null) {
                mOnViewInItemClickListener.onViewInItemClick(v, itemPosition);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when sort or new data reorders the
        // list.
        return position;
    }

    public void clear() {
        // BaseAdapter's isEmpty checks getCount, which is zero for a null list, so mItems is never
        // null below.
        if (!isEmpty()) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }
}
