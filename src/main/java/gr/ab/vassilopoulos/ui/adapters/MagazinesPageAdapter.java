/*
 * Feeds a ViewPager one MagazinesPageFragment per campaign in a CampaignList. setOffers stores the
 * list, caches its size as the page count and asks the pager to rebuild. Until it is called the
 * count stays 0, so the pager requests no pages, and getItem and getItemId, which read the list
 * directly, are not reached. Each page is tagged by the hash of its campaign's session UUID.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gr.ab.vassilopoulos.fragments.MagazinesPageFragment;

import ly.warp.sdk.io.models.CampaignList;

public class MagazinesPageAdapter extends FragmentPagerAdapter
{
    private int mCount;

    private CampaignList mCampaigns;

    /**
     * Stays 0 until setCampaignCategoryColor is called; it is passed to every page built by
     * getItem.
     */
    private int mCampaignCategoryColor;

    public MagazinesPageAdapter(FragmentManager fm, Context context)
    {
        super(fm);

        mCount = 0;
        mCampaigns = null;
    }

    public void setOffers(CampaignList campaigns)
    {
        mCampaigns = campaigns;
        // The count is cached rather than read live, so it changes only through setOffers; a null
        // list throws here.
        mCount = mCampaigns.size();
        notifyDataSetChanged();
    }

    public void setCampaignCategoryColor(int campaignCategoryColor) {
        mCampaignCategoryColor = campaignCategoryColor;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Only pages created after setCampaignCategoryColor get the new color.
        return MagazinesPageFragment.newInstance(mCampaigns.get(position), mCampaignCategoryColor);
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // A new list makes the pages again; a campaign still in it gets its own page back by id.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position)
    {
        // The int hash widens to a long. The pager tags fragments by this id, so it must stay the
        // same for a campaign across setOffers calls.
        return mCampaigns.get(position).getSessionUUID().hashCode();
    }
}
