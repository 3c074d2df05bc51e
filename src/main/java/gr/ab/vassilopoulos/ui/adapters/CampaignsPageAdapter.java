/*
 * Supplies one CampaignPageFragment per campaign to a view pager, building each page from the
 * campaign at that position plus one category color shared by all pages. setOffers stores the
 * list, caches its size and asks the pager to refresh. The color is read when getItem creates a
 * page, so setCampaignCategoryColor must run before pages are built to affect them.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gr.ab.vassilopoulos.fragments.CampaignPageFragment;

import ly.warp.sdk.io.models.CampaignList;

public class CampaignsPageAdapter extends FragmentPagerAdapter {

    private int mCount = 0;
    private CampaignList mCampaigns = null;
    private int mCampaignCategoryColor;


    public CampaignsPageAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        mCount = 0;
    }

    public void setOffers(CampaignList campaigns) {
        this.mCampaigns = campaigns;
        // The size is cached here, so getCount reports zero until setOffers runs and keeps this
        // value even if the list changes later.
        mCount = mCampaigns.size();

        notifyDataSetChanged();
    }

    public void setCampaignCategoryColor(int campaignCategoryColor) {
        mCampaignCategoryColor = campaignCategoryColor;
    }

    @Override
    public Fragment getItem(int position) {

        return CampaignPageFragment.newInstance(mCampaigns.get(position), mCampaignCategoryColor);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
