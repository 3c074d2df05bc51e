/*
 * Styles navigation drawer rows on top of the generic ListAdapter's holder creation and binding.
 * Each row's position picks a colored pressed-state foreground selector. For the selected row the
 * position also picks a solid background color, while unselected rows get the regular typeface and
 * a white background. setSelectedAtPosition moves the selection flag between two items and
 * triggers a redraw, which runs getView again with the new flags. Position 10 is laid out as a
 * centered card item with a drawable on each side of its title.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import gr.ab.vassilopoulos.ABv2Application;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.DrawerListViewItem;
import gr.ab.vassilopoulos.ui.views.DrawerListViewItemViewHolder;

public class DrawerListAdapter extends ListAdapter<DrawerListViewItem, DrawerListViewItemViewHolder> {

    public DrawerListAdapter(Class<DrawerListViewItemViewHolder> viewHolderClass) {
        super(viewHolderClass);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder's root view must be a FrameLayout, because setForeground is called on it; any
        // other root makes this cast throw.
        FrameLayout view = (FrameLayout) super.getView(position, convertView, parent);

        TextView title = (TextView) view.findViewById(R.id.tv_drawer_item_title);

        // Positions 9 and above 10 match no case, so a recycled view shown there keeps whatever
        // foreground, padding and title drawables it already had.
        switch (position) {
            case 3:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_orange));
                break;

            case 0:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_red));
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.red_translucent));
                break;
            case 1:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_pink));
                break;
            case 2:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_cyan));
                break;
            case 4:
            case 8:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_cyan_dark));
                break;
            case 5:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_green));
                break;
            case 6:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_blue));
                break;
            case 7:
                view.setForeground(ContextCompat.getDrawable(view.getContext(), R.drawable.selector_item_bgr_blue_light));
                break;
            // Removes the row padding and puts the line drawable left and the logo drawable right
            // of the centered title text.
            case 10:
                // Special case for card app item
                view.setPadding(0, 0, 0, 0);
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer_card_line,
                        0, R.drawable.ic_drawer_card_logo, 0);
                title.setGravity(Gravity.CENTER);
                title.setCompoundDrawablePadding(view.getContext().getResources().getDimensionPixelSize(R.dimen.margin_small));
                break;
        }

        // getItem returns null only outside the item range, so the position here must be a real
        // row index.
        if (getItem(position).getIsSelected()) {
            switch (position) {
                case 0:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.red));
                    break;
                case 1:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.pink));
                    break;
                case 2:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.cyan));
                    break;
                case 3:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.orange));
                    break;
                case 4:
                case 8:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.cyan_dark));
                    break;
                case 5:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.green));
                    break;
                case 6:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.blue));
                    break;
                case 7:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.blue_light));
                    break;
                // Repeats the card layout for the selected state; position 10 gets no background
                // color in this branch.
                case 10:
                    // Special case for card app item
                    view.setPadding(0, 0, 0, 0);
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer_card_line,
                            0, R.drawable.ic_drawer_card_logo, 0);
                    title.setGravity(Gravity.CENTER);
                    title.setCompoundDrawablePadding(view.getContext().getResources().getDimensionPixelSize(R.dimen.margin_small));
                    break;
            }
        } else {
            // Only unselected rows get the regular typeface set here; selected rows keep the
            // typeface the title already had.
            title.setTypeface(ABv2Application.getPfHandbookProRegular(view.getContext()), Typeface.NORMAL);
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }

        return view;
    }

    /**
     * Selects position first and then deselects lastSelectedPosition, so passing the same index
     * twice leaves that item deselected. Both must be valid indexes, because getItem returns null
     * outside the range. Example: setSelectedAtPosition(3, 0) selects item 3, clears item 0 and
     * returns 3, which the caller can keep as the next lastSelectedPosition.
     */
    public int setSelectedAtPosition(int position, int lastSelectedPosition) {
        getItem(position).setSelected(true);
        getItem(lastSelectedPosition).setSelected(false);
        // Redraws the visible rows so getView applies the new selected and unselected colors.
        notifyDataSetChanged();

        return position;
    }

    private class ViewHolder {
        TextView tvName;
    }
}
