package gr.ab.vassilopoulos.ui.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Calls onLoadMore when the user scrolls within mVisibleThreshold items of the end, and allows one
 * load at a time until the item count grows.
 */
public abstract class EndlessScrollRecyclerListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int mVisibleThreshold = 5;
        // The current offset index of data you have loaded
        private int mCurrentPage = 0;
        // The total number of items in the dataset after the last load
        private int mPreviousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean mLoading = false;
        // Sets the starting page index
        private int mStartingPageIndex = 0;

        private LinearLayoutManager mLinearLayoutManager;

        private int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;

        // True when the last child has reached the bottom of the list
        private boolean mBottomReached = false;


        /**
         * visibleThreshold must be positive, since onScrollStateChanged divides by it.
         */
        public EndlessScrollRecyclerListener(LinearLayoutManager linearLayoutManager,
                                             int visibleThreshold,
                                             int startPage) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.mVisibleThreshold = visibleThreshold;
            this.mStartingPageIndex = startPage;
            this.mCurrentPage = mStartingPageIndex;
        }

        public EndlessScrollRecyclerListener(LinearLayoutManager linearLayoutManager,
                                             int visibleThreshold) {
            this(linearLayoutManager, visibleThreshold, 0);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
            mVisibleItemCount = view.getChildCount();
            mTotalItemCount = view.getAdapter().getItemCount();

            // If the total item count is lower than the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (mTotalItemCount < mPreviousTotalItemCount) {
                this.mCurrentPage = this.mStartingPageIndex;
                this.mPreviousTotalItemCount = mTotalItemCount;
                // An emptied list counts as loading, so nothing is requested until items appear.
                // Their arrival then advances the page past the starting index.
                if (mTotalItemCount == 0) {
                    this.mLoading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (mLoading && (mTotalItemCount > mPreviousTotalItemCount)) {
                mLoading = false;
                mPreviousTotalItemCount = mTotalItemCount;
                mCurrentPage++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!mLoading && (mTotalItemCount - mVisibleItemCount)
                    <= (mFirstVisibleItem + mVisibleThreshold)) {
                onLoadMore(mCurrentPage + 1, mTotalItemCount);
                mLoading = true;
            }

            // Track whether the bottom of the list has been reached
            View lastChild = view.getChildAt(view.getChildCount() - 1);
            if (lastChild != null) {
                int bottom = lastChild.getBottom();
                int height = view.getHeight();
                int scrollY = view.getScrollY();
                // Zero or less means the last child's bottom edge is inside the visible height.
                int bottomDetector = bottom - (height + scrollY);

                mBottomReached = bottomDetector <= 0;
            } else {
                mBottomReached = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Re-check the scroll position when settling at the bottom while still loading
            if (mLoading) {
                // This applies when a load was requested but the count has not changed and the
                // list settles at the bottom.
                if ( mPreviousTotalItemCount == mTotalItemCount && mBottomReached &&
                        newState == RecyclerView.SCROLL_STATE_SETTLING ) {
                    // Resetting to 0 lets the replayed onScrolled below see the count as grown. It
                    // clears mLoading, bumps the page, and may request again.
                    mPreviousTotalItemCount = 0;

                    // Example: 40 items with threshold 5 gives at most page 8.
                    int pages = mTotalItemCount / mVisibleThreshold;
                    if (mCurrentPage > pages) {
                        mCurrentPage = pages;
                    }

                    onScrolled(view, 0, 0);
                }
            }
        }

        // Defines the process for actually loading more data based on page
        public abstract void onLoadMore(int page, int totalItemsCount);
}
