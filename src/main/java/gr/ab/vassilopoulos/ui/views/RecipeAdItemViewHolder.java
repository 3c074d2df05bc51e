/*
 * A campaign row for recipe listings, built on the campaign view holder from the campaign library.
 * The constructor inflates the recipe ad layout and caches its logo, title and subtitle views. The
 * setData override, declared by the base class, fills those views from a Campaign.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.views.CampaignItemViewHolder;

public class RecipeAdItemViewHolder extends CampaignItemViewHolder {

    private ImageView ivCampaign;
    private TextView tvCampaignTitle;
    private TextView tvCampaignMessage;

    public RecipeAdItemViewHolder(ViewGroup parent) {
        // The row is inflated unattached; the parent only supplies layout parameters for its root.
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_ad, parent, false));

        ivCampaign = (ImageView) itemView.findViewById(R.id.iv_recipe_ad_logo);
        tvCampaignTitle = (TextView) itemView.findViewById(R.id.tv_recipe_ad_title);
        tvCampaignMessage = (TextView) itemView.findViewById(R.id.tv_recipe_ad_subtitle);
    }

    @Override
    protected void setData(Campaign campaign, int position) {
        // No placeholder is given, the load is tied to the row's context, and a new call on a
        // reused row replaces its earlier load.
        Glide.with(itemView.getContext()).load(campaign.getImageUrl()).into(ivCampaign);
        tvCampaignTitle.setText(campaign.getTitle());
        // The subtitle is shown in the message line under the title.
        tvCampaignMessage.setText(campaign.getSubtitle());
    }
}
