/*
 * An ArrayList of Campaign that keeps the signature of the request it answers. Filtering carries
 * that signature over, and the unread count walks the list on each call.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * The campaigns of one inbox request, stamped with that request's signature.
 */
public class CampaignList extends ArrayList<Campaign> {

	/**
	 * Empty by default, so a list made with the no-argument constructor has a non-null signature.
	 */
	private String mRequestSignature = "";

	public CampaignList() {
	}

	public CampaignList(JSONArray campaigns, String requestSignature) {
		mRequestSignature = requestSignature;
		// A null array gives an empty list, and non-object elements are skipped, so the size can
		// fall below campaigns.length().
		for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
			if (campaigns.optJSONObject(i) != null) {
				add(new Campaign(campaigns.optJSONObject(i)));
			}
		}
	}

	public String getRequestSignature() {
		return mRequestSignature;
	}

	/**
	 * The campaigns whose offer category is exactly one of the given names.
	 */
	public CampaignList filterCampaignsInCategories(String[] categories) {
		// contains uses equals, so matching is case-sensitive.
		List<String> names = Arrays.asList(categories);
		CampaignList filtered = new CampaignList();
		filtered.mRequestSignature = mRequestSignature;
		for (Campaign campaign : this) {
			if (names.contains(campaign.getOfferCategory())) {
				filtered.add(campaign);
			}
		}
		return filtered;
	}

	public int getNewCampaigns() {
		return getUnreadCampaignsCount();
	}

	public int getUnreadCampaignsCount() {
		int count = 0;
		for (Campaign campaign : this) {
			if (campaign.isNew()) {
				count++;
			}
		}
		return count;
	}
}
