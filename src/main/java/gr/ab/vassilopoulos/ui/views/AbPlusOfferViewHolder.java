/*
 * Renders one campaign as a list row in the plus-offers layout. The constructor inflates the row
 * and caches its title and image views, and bindData fills those cached views each time the row is
 * bound to a campaign.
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

public class AbPlusOfferViewHolder extends AbsViewHolder<Campaign> {

    private TextView mTvAbPlusOfferTitle;
    private ImageView mIvAbPlusOffers;

    public AbPlusOfferViewHolder(ViewGroup parent) {
        // The row is inflated against the parent without being attached, so its root gets layout
        // parameters from the parent while the list itself adds the row.
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ab_plus_offer, parent, false));

        mTvAbPlusOfferTitle = (TextView) itemView.findViewById(R.id.tv_ab_plus_offer_title);
        mIvAbPlusOffers = (ImageView) itemView.findViewById(R.id.iv_ab_plus_offer);

    }

    @Override
    public void bindData(Campaign data, int position) {
        // Glide ties the load to the row's context and shows the offers placeholder until the
        // campaign image arrives. A new into call on a reused row replaces the load started for
        // its previous campaign.
        Glide.with(itemView.getContext())
                .load(data.getImageUrl())
                .placeholder(R.drawable.ic_offers_placeholder)
                .into(mIvAbPlusOffers);
        mTvAbPlusOfferTitle.setText(data.getTitle());
    }
}
