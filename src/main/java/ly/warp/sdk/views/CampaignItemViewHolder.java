package ly.warp.sdk.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ly.warp.sdk.io.models.Campaign;

/**
 * A RecyclerView row showing a campaign; subclasses bind its views.
 */
public abstract class CampaignItemViewHolder extends RecyclerView.ViewHolder {

	public CampaignItemViewHolder(View itemView) {
		super(itemView);
	}

	protected abstract void setData(Campaign campaign, int position);
}
