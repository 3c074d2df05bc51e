package gr.ab.vassilopoulos.ui.adapters.abs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Same row handling as RecyclerAdapter, plus an optional progress indicator on the last row.
 */
public class RecyclerViewArrayAdapter<D, VH extends AbsViewHolder<D>> extends RecyclerView.Adapter<VH>
{
    protected List<D> mItems;

    private boolean showProgress = false;

    /**
     * ViewHolder class, instantiated through its (ViewGroup) constructor for each new row
     */
    private Class<VH> mViewsHolderClass;

    private OnViewInItemClickListener mOnViewInItemClickListener;

    public RecyclerViewArrayAdapter(Class<VH> viewHolderClass)
    {
        mViewsHolderClass = viewHolderClass;
    }

    @Override
    public int getItemCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            // VH must declare a constructor taking a single ViewGroup; any reflection failure
            // makes this return null.
            return (VH) mViewsHolderClass.getDeclaredConstructor(ViewGroup.class).newInstance(parent);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        D rowData = getItem(position);

        if(holder != null && rowData != null)
        {
            // Runs on every bind, so a recycled holder that showed progress hides it when bound to
            // another row.
            changeItemProgressVisibility(holder, position);

            // Ensure that listeners will be updated correctly on viewHolder recycle
            if(mOnViewInItemClickListener != null)
            {
                // A new redirector on every bind carries the current position, so a recycled
                // holder reports its new row.
                holder.setOnViewsInItemClickListener(new OnClickRedirector(position));
            }

            holder.bindData(rowData, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    protected void sort(Comparator<D> comparator)
    {
        if(mItems != null && mItems.size() > 0)
        {
            Collections.sort(mItems, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Interface that allows a child, that is a view in a RecyclerVew item, to handle his click
     */
    public interface OnViewInItemClickListener
    {
        /**
         * The second argument is the adapter position of the row that was clicked.
         */
        void onViewInItemClick(View childView, int position);
    }


    /**
     * If we have a "Show More" button/item in the end of the recycler view, then show it ONLY for
     * the last item
     */
    private void changeItemProgressVisibility(VH holder, int position)
    {
        if(holder != null)
        {
            // With 5 items, only position 4 shows progress, and only while showProgress is true.
            holder.setProgressVisible(showProgress && position == getItemCount() - 1);
        }
    }

    protected class OnClickRedirector implements View.OnClickListener
    {
        private int itemPosition;

        public OnClickRedirector(int itemPosition)
        {
            this.itemPosition = itemPosition;
        }

        public void onClick(View v)
        {
            if(mOnViewInItemClickListener != null)
            {
                // Checked at click time, so clearing the listener also silences redirectors
                // already attached.
                mOnViewInItemClickListener.onViewInItemClick(v, itemPosition);
            }
        }
    }

    /**
     * Set the external property to listener for view In Item Click
     * @param viewInItemClickListener
     */
    public void setOnViewInItemClickListener(OnViewInItemClickListener viewInItemClickListener)
    {
        mOnViewInItemClickListener = viewInItemClickListener;
    }

    public List<D> getItems()
    {
        return mItems;
    }

    public D getItem(int position)
    {
        if (mItems != null && position >= 0 && position < getItemCount())
        {
            return mItems.get(position);
        }

        return null;
    }

    /**
     * Persist the newData to the adapter
     * @param newData Data to be persisted instead of existing
     */
    public void setData(List<D> newData)
    {
        // Any new data hides the last-row progress; showLastItemProgress(true) must be called
        // again to show it.
        showProgress = false;
        // Copies newData and sends no notification, unlike updateData.
        mItems = new ArrayList<>(newData);
    }

    /**
     * Persist the newData to the adapter and update the UI
     * @param newData Data to be persisted instead of existing
     */
    public void updateData(List<D> newData)
    {
        showProgress = false;
        mItems = new ArrayList<>(newData);
        notifyDataSetChanged();
    }

    /**
     * Append newData to the list and update the UI
     */
    public void addData(List<D> newData)
    {
        showProgress = false;
        // A null or empty list is replaced by a copy of newData; otherwise newData is appended.
        if(mItems != null && mItems.size() > 0)
        {
            mItems.addAll(newData);
        }
        else
        {
            mItems = new ArrayList<>(newData);
        }

        notifyDataSetChanged();
    }

    /**
     * If we have a "Show More" button/item in the end of the recycler view, then this is the method
     * that makes it visible and will appear in the end of the list.
     */
    public void showLastItemProgress(boolean show)
    {
        this.showProgress = show;
        // Rebinds all rows, so the indicator moves to whichever row is now last.
        notifyDataSetChanged();
    }

    public boolean isEmpty()
    {
        return getItemCount() == 0;
    }

    public void clear()
    {
        // Nothing is notified when the list is already empty.
        if(!isEmpty())
        {
            mItems.clear();
            notifyDataSetChanged();
        }
    }
}
