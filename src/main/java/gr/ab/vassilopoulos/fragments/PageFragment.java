/*
 * Base for pager pages that finds a ListeningScrollView with id page_scroll and forwards its
 * scroll changes to a listener given through setScrollListener. While forwarding, it sends one
 * main_page_scroll analytics event per downward scroll past the page title, tagged with the
 * subclass's getScrollEventTag. The flag rearms only after the page is scrolled back up to the
 * top. The scroll helpers need page_scroll to be present in the layout, and onPageSelected replays
 * the current scroll position to the listener.
 */
package gr.ab.vassilopoulos.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import gr.ab.vassilopoulos.util.Utils;

/**
 * Base class representing a page fragment. An OnScrollViewListener to monitor scrolls can be provided
 * through the setScrollListener() method.
 */
public class PageFragment extends Fragment {

    private ListeningScrollView mScrollView;
    private ListeningScrollView.OnScrollViewListener mScrollListener;
    private View mPageTitleContent;
    /**
     * True once the scroll event has been sent; it blocks repeats until the page returns to the
     * top.
     */
    private boolean mTrackedPageScrollEvent = false;

    public PageFragment() { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mScrollView = (ListeningScrollView) view.findViewById(R.id.page_scroll);
        if (mScrollView != null) {
            // Both forwarding and analytics tracking only happen when a listener has been set.
            mScrollView.setOnScrollViewListener(new ListeningScrollView.OnScrollViewListener() {
                @Override
                public void onScrollChanged(ListeningScrollView scrollView, int x, int y, int oldX, int oldY) {
                    if (mScrollListener != null) {
                        mScrollListener.onScrollChanged(scrollView, x, y, oldX, oldY);

                        // Resets mTrackedPageScrollEvent allowing the next page scroll to get tracked
                        if (y == 0 && y - oldY < 0) {
                            mTrackedPageScrollEvent = false;
                        }

                        // When current scroll height is equal or bigger than the title height and user is scrolling down, track a scroll event
                        if (mPageTitleContent != null && mPageTitleContent.getMeasuredHeight() <= y && (y - oldY) > 0
                                && !mTrackedPageScrollEvent) {
                            mTrackedPageScrollEvent = true;
                            WarplyAnalyticsHelper.trackEvent("main_page_scroll", getScrollEventTag(), null);
                        }
                    }
                }
            });
        }

        // Assigned after the listener is registered; the listener only reads it later, on a real
        // scroll.
        mPageTitleContent = view.findViewById(R.id.page_title_content);
        Utils.setViewSizeForView(mPageTitleContent, (ViewGroup) view.getParent());

    }

    /**
     * Usually set before the view exists, as newInstance in OffersFragment does.
     */
    protected void setScrollListener(ListeningScrollView.OnScrollViewListener listener) {
        mScrollListener = listener;
    }

    /**
     * Requires page_scroll to exist; the scrollTo and fullScroll helpers below have the same
     * requirement.
     */
    protected void disableScrollListener(boolean disableScrollListener) {
        mScrollView.requestDisallowInterceptTouchEvent(disableScrollListener);
    }

    public void scrollToTop() {
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    protected void scrollDown() {
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    protected void scrollDown(int posY) {
        mScrollView.scrollTo(0, posY);
    }

    /**
     * Replays the current position with old values 0,0 so the listener can sync to this page;
     * without a scroll view it passes null and 0,0.
     */
    public void onPageSelected() {

        if (mScrollListener != null ) {
            int scrollX = mScrollView != null ? mScrollView.getScrollX() : 0;
            int scrollY = mScrollView != null ? mScrollView.getScrollY() : 0;

            mScrollListener.onScrollChanged(mScrollView, scrollX, scrollY, 0, 0);
        }

    }

    public void onFilterBtnClicked(View view) {

        // Scrolling to the title's height brings the content just below the title to the top.
        if (mScrollView != null && mPageTitleContent != null) {
            int scrollToY = mPageTitleContent.getHeight();
            mScrollView.smoothScrollTo(0, scrollToY);
        }
    }

    public boolean isFilterBtnNeeded() {
        return false;
    }

    /**
     * True only when a scroll view exists and its scrollY is above 0.
     */
    public boolean isPageFragmentScrolled() {
        return mScrollView != null && mScrollView.getScrollY() > 0;
    }

    /**
     * Subclasses override this to name their analytics tag; OffersFragment returns
     * user_has_seen_offers.
     */
    protected String getScrollEventTag() {
        return "";
    }

    /**
     * Implemented by the host activity; OffersFragment casts its context to this type in onAttach.
     */
    public interface OnGoToLoginBtnPressedListener {
        void onGoToLoginBtnPressed();
    }
}
