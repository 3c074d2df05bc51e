/*
 * Extends the generic list adapter for string rows that each contain a checkbox. It reports
 * touches on a row and checked changes on its checkbox to two optional listeners, together with
 * the row's position. getView attaches new redirector objects on every call, so a recycled row
 * reports the position it now shows.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.ui.views.IngredientsFilterViewHolder;

public class IngredientsFilterListAdapter extends ListAdapter<String, IngredientsFilterViewHolder> {

    private OnViewInItemTouchListener mOnViewInItemTouchListener;
    private OnViewInItemCheckListener mOnViewInItemCheckListener;

    public IngredientsFilterListAdapter(Class<IngredientsFilterViewHolder> viewHolderClass) {
        super(viewHolderClass);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A new redirector replaces the old one on each bind, so the position it reports stays
        // current after recycling.
        view.setOnTouchListener(new OnTouchRedirector(position));


        // The row layout must contain a CheckBox with id cb_ingredient, otherwise findViewById
        // returns null and the next call throws.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_ingredient);
        checkBox.setOnCheckedChangeListener(new OnCheckRedirector(position));

        return view;
    }

    public void setOnViewInItemTouchListener(OnViewInItemTouchListener onViewInItemTouchListener) {
        mOnViewInItemTouchListener = onViewInItemTouchListener;
    }

    public void setOnViewInItemCheckListener(OnViewInItemCheckListener onViewInItemCheckListener) {
        mOnViewInItemCheckListener = onViewInItemCheckListener;
    }

    private class OnTouchRedirector implements View.OnTouchListener {

        private int itemPosition;

        public OnTouchRedirector(int position) {
            itemPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener field is read when the event arrives, so a listener set after rows were
            // built still receives events; with none set, touches are ignored.
            if (mOnViewInItemTouchListener != null) {
                mOnViewInItemTouchListener.onViewInItemTouch(v, itemPosition, event);
            }

            // Returning false leaves the touch unconsumed, so the view's own click and
            // pressed-state handling still runs.
            return false;
        }
    }

    private class OnCheckRedirector implements CompoundButton.OnCheckedChangeListener {

        private int itemPosition;

        public OnCheckRedirector(int position) {
            itemPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With no check listener set, checked changes are ignored here and the checkbox still
            // toggles normally.
            if (mOnViewInItemCheckListener != null) {
                mOnViewInItemCheckListener.onViewInItemCheck(buttonView, itemPosition, isChecked);
            }
        }
    }

    public interface OnViewInItemTouchListener {
        void onViewInItemTouch(View view, int itemPosition, MotionEvent event);
    }

    public interface OnViewInItemCheckListener {
        void onViewInItemCheck(CompoundButton buttonView, int position, boolean isChecked);
    }
}
