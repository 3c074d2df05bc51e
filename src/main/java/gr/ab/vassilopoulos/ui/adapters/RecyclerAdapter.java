package gr.ab.vassilopoulos.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Generic adapter that builds one VH per row by reflection and binds items from mItems. The list
 * is null, which counts as empty, until data is set.
 */
public class RecyclerAdapter<D, VH extends AbsViewHolder> extends RecyclerView.Adapter<VH>
{
    protected List<D> mItems;

    /**
     * ViewHolder class, instantiated through its (ViewGroup) constructor for each new row
     */
    private Class<VH> mViewsHolderClass;

    private OnViewInItemClickListener mOnViewInItemClickListener;

    public RecyclerAdapter(Class<VH> viewHolderClass)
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
            // Ensure that listeners will be updated correctly on viewHolder recycle
            if(mOnViewInItemClickListener != null)
            {
                // A new redirector on every bind carries the current position, so a recycled
                // holder reports its new row rather than its old one.
                holder.setOnViewsInItemClickListener(new OnClickRedirector(position));
            }

            // Rows with a null holder or item are left unbound.
            holder.bindData(rowData, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Sorts in place. A null or empty list sends no change notification.
     */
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

    public interface ItemProgressVisibilityListener
    {
        void setProgressVisible(boolean progressVisible);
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
            // Checked at click time, so clearing the listener also silences redirectors already
            // attached.
            if(mOnViewInItemClickListener != null)
            {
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
        // Copies newData, so later changes to the caller's list do not reach the adapter. Unlike
        // updateData, it sends no notification.
        mItems = new ArrayList<>(newData);
    }

    /**
     * Persist the newData to the adapter and update the UI
     * @param newData Data to be persisted instead of existing
     */
    public void updateData(List<D> newData)
    {
        mItems = new ArrayList<>(newData);
        notifyDataSetChanged();
    }

    /**
     * Append newData to the list and update the UI
     */
    public void addData(List<D> newData)
    {
        // A null or empty list is replaced by a copy of newData; otherwise newData is appended to
        // the current list.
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
