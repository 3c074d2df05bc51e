/*
 * Binds one drawer menu entry. The constructor inflates the drawer row and caches the title and
 * unread-count views, and bindData sets the title and shows an unread badge only when the entry
 * reports a positive count.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.DrawerListViewItem;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

public class DrawerListViewItemViewHolder extends AbsViewHolder<DrawerListViewItem> {

    private TextView mTvDrawerItemTitle;
    private TextView mTvDrawerUnreadInbox;

    public DrawerListViewItemViewHolder(ViewGroup parent) {
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false));

        this.mTvDrawerItemTitle = (TextView) itemView.findViewById(R.id.tv_drawer_item_title);
        this.mTvDrawerUnreadInbox = (TextView) itemView.findViewById(R.id.tv_unread_drawer_inbox);

    }

    @Override
    public void bindData(DrawerListViewItem data, int position) {
        mTvDrawerItemTitle.setText(data.getName());
        // A count of zero or below hides the badge with GONE, so it takes no space in the row,
        // while a count of 3 shows "3".
        if (data.getUnreadInbox() > 0) {
            mTvDrawerUnreadInbox.setVisibility(View.VISIBLE);
            // The count is converted to a string first because setText with a plain int would be
            // read as a string resource id.
            mTvDrawerUnreadInbox.setText(Integer.toString(data.getUnreadInbox()));
        } else {
            mTvDrawerUnreadInbox.setVisibility(View.GONE);
        }
    }
}
