/*
 * Fills one store list row with the store's name, its address and an image loaded through Glide,
 * with a default store drawable as the placeholder. The distance is not part of bindData; callers
 * set it separately through setDistance once they have one. That view is hidden first and shown
 * only when the value is positive.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.Store;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;
import gr.ab.vassilopoulos.util.Utils;

public class StoreViewHolder extends AbsViewHolder<Store> {
    private ImageView mIvStoreLogo;
    private TextView mTvStoreName;
    private TextView mTvStoreAddress;
    private TextView mTvStoreDistance;

    public StoreViewHolder(ViewGroup parent) {
        // Inflated unattached, as the RecyclerView adds the row itself; the layout root must be a
        // ViewGroup for the cast.
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store, parent, false));

        mIvStoreLogo = (ImageView) itemView.findViewById(R.id.iv_store_logo);
        mTvStoreName = (TextView) itemView.findViewById(R.id.tv_store_name);
        mTvStoreAddress = (TextView) itemView.findViewById(R.id.tv_store_address);
        mTvStoreDistance = (TextView) itemView.findViewById(R.id.tv_store_distance);

    }

    @Override
    public void bindData(Store store, int position) {
        mTvStoreName.setText(store.getName());
        mTvStoreAddress.setText(store.getAddress());
        Glide
                .with(itemView.getContext())
                .load(store.getImage())
                .placeholder(R.drawable.ic_ab_store_default)
                .into(mIvStoreLogo);
    }

    public void setDistance(double distance) {
        // Hiding first stops a reused row from keeping the distance of an earlier store when the
        // new value is not positive.
        mTvStoreDistance.setVisibility(View.GONE);
        // Zero and negative values leave the view hidden, so 0.0 shows nothing while 1.5 is
        // formatted by Utils.formatDistance and shown.
        if (distance > 0) {
            mTvStoreDistance.setText(Utils.formatDistance(itemView.getContext(), distance));
            mTvStoreDistance.setVisibility(View.VISIBLE);
        }
    }
}
