/*
 * Shows one NewsArticleFragment per NewsArticle in a ViewPager. setNewsArticles swaps in the
 * caller's list by reference and triggers a rebuild. getCount, getItem and getItemId all read that
 * same list, which starts empty, so the pager shows nothing before it is set.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gr.ab.vassilopoulos.fragments.NewsArticleFragment;
import gr.ab.vassilopoulos.models.NewsArticle;

import java.util.ArrayList;
import java.util.List;

public class NewsArticleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<NewsArticle> mNewsArticleArray = new ArrayList<>();

    public NewsArticleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setNewsArticles(List<NewsArticle> newsArticleArray) {
        // The list is shared, not copied, so later changes the caller makes to it appear after the
        // next notify; null would make getCount throw.
        mNewsArticleArray = newsArticleArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsArticleArray.size();
    }

    @Override
    public Fragment getItem(int position) {
        return NewsArticleFragment.getInstance(mNewsArticleArray.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A new list makes the pages again; an article still in it gets its own page back by id.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // An article whose hashCode is the same in the new list keeps its existing fragment.
        return mNewsArticleArray.get(position).hashCode();
    }
}
