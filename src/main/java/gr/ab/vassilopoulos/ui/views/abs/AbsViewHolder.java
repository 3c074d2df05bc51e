/*
 * Base for typed list rows: each subclass fills its views for one item through bindData, and a
 * click listener set here is attached to the whole row and kept for subclasses.
 */
package gr.ab.vassilopoulos.ui.views.abs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsViewHolder<D> extends RecyclerView.ViewHolder {

    protected View.OnClickListener mViewInItemClickListener;

    public AbsViewHolder(ViewGroup view) {
        super(view);
    }

    public void setOnViewsInItemClickListener(View.OnClickListener viewInItemClickListener) {
        itemView.setOnClickListener(viewInItemClickListener);
        mViewInItemClickListener = viewInItemClickListener;
    }

    public abstract void bindData(D data, int position);

    /**
     * Does nothing by default, so rows without a progress bar ignore the call.
     */
    public void setProgressVisible(boolean visible) {

    }
}
