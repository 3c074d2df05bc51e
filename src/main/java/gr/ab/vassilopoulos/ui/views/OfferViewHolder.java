/*
 * A list row for one offer campaign. The constructor inflates the offer row and caches its title
 * and image views, and bindData loads the campaign image and sets its title.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

import ly.warp.sdk.io.models.Campaign;

public class OfferViewHolder extends AbsViewHolder<Campaign> {

    private TextView mTvOfferTitle;
    private ImageView mIvOffers;

    public OfferViewHolder(ViewGroup parent) {
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offer, parent, false));

        mTvOfferTitle = (TextView) itemView.findViewById(R.id.tv_offer_title);
        mIvOffers = (ImageView) itemView.findViewById(R.id.iv_offer);

    }

    @Override
    public void bindData(Campaign data, int position) {

        // No placeholder drawable is given for this load. A new into call on a reused row replaces
        // the load started for its earlier campaign.
        Glide.with(itemView.getContext())
                .load(data.getImageUrl())
                .into(mIvOffers);

        mTvOfferTitle.setText(data.getTitle());
    }
}
