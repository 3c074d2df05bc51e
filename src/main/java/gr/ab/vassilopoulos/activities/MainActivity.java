package gr.ab.vassilopoulos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.fragments.AbPlusFragment;
import gr.ab.vassilopoulos.fragments.NewsFragment;
import gr.ab.vassilopoulos.fragments.OffersFragment;
import gr.ab.vassilopoulos.fragments.PageFragment;
import gr.ab.vassilopoulos.fragments.RecipesFragment;
import gr.ab.vassilopoulos.fragments.ResponsibleABFragment;
import gr.ab.vassilopoulos.fragments.StoresFragment;
import gr.ab.vassilopoulos.fragments.TutorialFragment;
import gr.ab.vassilopoulos.models.DrawerListViewItem;
import gr.ab.vassilopoulos.ui.adapters.DrawerListAdapter;
import gr.ab.vassilopoulos.ui.views.DrawerListViewItemViewHolder;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Hosts the pager with the page fragments (OffersFragment, AbPlusFragment etc),
 * the tutorial,
 * the Navigation Drawer,
 * and all the click events of this Activity
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener,
        PageFragment.OnGoToLoginBtnPressedListener,
        AbPlusFragment.OnResetGoToLoginListener,
        TutorialFragment.OnTutorialEndedListener,
        AbPlusFragment.OnGoToOffersListener{

    // -------> Variables <-------
    private static final int FIRST_DRAWER_VISIBLE_ITEM_POSITION = 1;
    /**
     * Only inbox campaigns in these categories count toward the unread badge and the drawer's
     * inbox row.
     */
    private static final String[] FILTERED_CAMPAIGNS = {"standard-offer"};

    // -------> Request Codes <-------
    private static final int REQUEST_CODE_GO_TO_LOGIN = 0x1111;
    /**
     * onActivityResult tells results apart by these codes, so each value must stay distinct.
     */
    private static final int REQUEST_CODE_SHOW_TUTORIAL = 0x1112;

    // -------> UI Elements <-------
    private View mBtnFilter;
    private View mFlTutorialContainer;
    private View mBtnInbox;
    private View mMyCardView;
    private View mFlMainContent;
    private DrawerLayout mDrawerLayout;
    private ViewPager mViewPager;
    private Toolbar mToolBar;

    // -------> Others (booleans, counters etc)<-------
    private int mUnreadInbox = 0;
    /**
     * -1 means no drawer row is selected. showTutorialIfNeedIt sets a real row during onCreate.
     */
    private int mSelectedDrawerItemPosition = -1;
    private boolean mGoToLogin;
    private boolean mIsTutorialShowing;
    private boolean mFromAbOffers = false;
    DrawerListAdapter mDrawerAdapter;
    /**
     * The order here fixes both the pager index and the drawer row (row = index + 1, because row 0
     * is Inbox). Reordering moves the tutorial's page 1, goToOffers' page 0 and the drawer rows
     * PAGES.length + 1..3.
     */
    private static Class<?>[] PAGES = new Class<?>[]
            {OffersFragment.class,
                    RecipesFragment.class,
                    AbPlusFragment.class,
                    StoresFragment.class,
                    ResponsibleABFragment.class,
                    NewsFragment.class};


    //In this callback we update the campaign counters
    private CallbackReceiver<CampaignList> mInboxCallback = new CallbackReceiver<CampaignList>() {

        @Override
        public void onSuccess(CampaignList campaignList) {
            // The inbox reply can arrive after the activity started finishing, so the UI is left
            // alone then.
            if (isFinishing())
                return;

            // The filter can return null. The counter and drawer are then not rebuilt from it.
            CampaignList filteredCampaigns = campaignList.filterCampaignsInCategories(FILTERED_CAMPAIGNS);

            if (filteredCampaigns != null) {
                mUnreadInbox = filteredCampaigns.getNewCampaigns();
                // The drawer rows are rebuilt so that row 0 picks up the new unread count.
                mDrawerAdapter.updateData(updateDrawerListViewItems());
            }
            // A null or empty filter result shows 0, even if mUnreadInbox still holds an earlier
            // count.
            updateInboxCounter(filteredCampaigns != null && filteredCampaigns.size() > 0 ? mUnreadInbox : 0);
        }

        @Override
        public void onFailure(int errorCode) {
        }
    };

    /**
     * Triggered when the Pager page changes
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //Do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // Page index to drawer row is offset by one for the Inbox row, e.g. page 2
            // (AbPlusFragment) selects row 3. The returned value is kept as the current selection.
            mSelectedDrawerItemPosition = mDrawerAdapter.setSelectedAtPosition(
                    position + FIRST_DRAWER_VISIBLE_ITEM_POSITION, mSelectedDrawerItemPosition);
            // Closes the drawer or scrolls the page to the top, and sets the filter button for the
            // new page.
            mPagesAdapter.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //Do nothing
        }
    };
    //Adapter for the Pager(Will return fragments)
    private PagesAdapter mPagesAdapter;

    // -------> Listeners <-------
    /**
     * Scroll listener passed to each page Fragment
     */
    private ListeningScrollView.OnScrollViewListener mFragmentsScrollListener = new ListeningScrollView.OnScrollViewListener() {
        @Override
        public void onScrollChanged(ListeningScrollView scrollView, int x, int y, int oldX, int oldY) {
            //Do nothing
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //We ask Warply for inbox(Callback updates the counter in Navigation Drawer)
        Warply.getInbox(mDefaultInboxRequest, mInboxCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLocationManagerRequired = true;
        mFlMainContent = findViewById(R.id.fl_content_of_main_activity);
        mFlTutorialContainer = findViewById(R.id.fl_tutorial_container);

        //My Card
        mMyCardView = findViewById(R.id.layout_my_card);
        mMyCardView.setOnClickListener(this);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        //Inbox Button
        if (mToolBar != null) {
            mBtnInbox = findViewById(R.id.btn_toolbar_inbox);
            mBtnInbox.setOnClickListener(this);

            //Filter Button(In Offers)
            mBtnFilter = findViewById(R.id.btn_filter);
            mBtnFilter.setOnClickListener(this);
        }

        //Manage the Left Side Navigation Menu
        initDrawerMenu();

        //The View that has all the pages together
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        // Only one neighbour on each side stays alive. Pages further away are destroyed and
        // removed from mFragments, and getItem then returns null for them.
        mViewPager.setOffscreenPageLimit(1);
        mPagesAdapter = new PagesAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagesAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Must run after the adapter is set, because the tutorial path calls setCurrentItem.
        showTutorialIfNeedIt(false);
    }

    @Override
    public void onBackPressed() {
        // This can be null if the current page has no live fragment yet. The scroll branch checks
        // for that.
        PageFragment fragment = (PageFragment) mPagesAdapter.getItem(mViewPager.getCurrentItem());
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            //If Navigation Drawer is opening and we press back, we close it
            mDrawerLayout.closeDrawer(Gravity.START);

        } else if (fragment != null && fragment.isPageFragmentScrolled()) {
            //If Fragment has scrolled, we go to top
            fragment.scrollToTop();

        } else //If tutorial is showing and we press back, we simulate the same
            //behaviour as the rest of the app(close the app)
            if (mIsTutorialShowing) {
                // While the tutorial covers the screen, back leaves the activity instead of paging
                // backwards.
                super.onBackPressed();
            } else if (mViewPager.getCurrentItem() > 0) {
                //If we are in some page and not the first page of the pager we go back
                //to the previous page
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            } else {
                super.onBackPressed();
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK, e.g. a cancelled login, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**
                 * If we press Go To Login we check if we have successfully logged in,
                 * if so we proceed to show the user his Card
                 */
                case REQUEST_CODE_GO_TO_LOGIN:
                    // A stored card number means the login succeeded. Re-selecting the current
                    // page lets it refresh for the logged-in user.
                    if (!TextUtils.isEmpty(PrefsUtils.getCardNumber())) {
                        mPagesAdapter.onPageSelected(mViewPager.getCurrentItem());
                    }
                    break;

                //If User selects the Tutorial from the navigation drawer we show the Tutorial
                case REQUEST_CODE_SHOW_TUTORIAL:
                    // forceToShow bypasses the app-openings check.
                    showTutorialIfNeedIt(true);
                    break;
            }
        }
    }

    /**
     * This will be triggered when we press the Go To Login button
     */
    @Override
    public void onGoToLoginBtnPressed() {
        startActivityForResult(new Intent(this,
                AbPlusLoginActivity.class), REQUEST_CODE_GO_TO_LOGIN);
    }

    // Clears the "GoToLogin" value
    @Override
    public void resetGoToLogin() {
        // This value is read only when a new AbPlusFragment is created.
        mGoToLogin = false;
    }


    /*
    When Tutorial ends, we remove it and enable the Navigation Drawer again
    */
    @Override
    public void onTutorialEnded() {
        mIsTutorialShowing = false;
        //Removes the Tutorial Fragment from the Main Activity
        removeFragment(R.id.fl_tutorial_container);
        // Swiping to open the drawer works again once the tutorial is gone.
        setDrawerEnabled(true);
    }


    @Override
    protected void locationProviderChanged(boolean enabled) {
        // getItem returns null for a page that is not alive, and then the instanceof check fails.
        if (mPagesAdapter.getItem(mViewPager.getCurrentItem()) instanceof StoresFragment)
        {
            ((StoresFragment)mPagesAdapter.getItem(mViewPager.getCurrentItem())).updateUserLocation(enabled);
        }

    }

    // -------> Tutorial Management <-------
    //We open the Tutorial during the first app openings or when we select it from Navigation Drawer
    private void showTutorialIfNeedIt(boolean forceToShow) {
        if (checkIfTutorialIsNeeded() || forceToShow) {
            // The tutorial shows pager page 1, so the drawer selects row 1 + 1 = 2 to match.
            mSelectedDrawerItemPosition = FIRST_DRAWER_VISIBLE_ITEM_POSITION + 1;
            mViewPager.setCurrentItem(1);
            mFlTutorialContainer.setVisibility(View.VISIBLE);
            showTutorial(getIsFirstAppInstall());
        } else {
            // Without the tutorial, row 1 matches pager page 0 (OffersFragment).
            mSelectedDrawerItemPosition = FIRST_DRAWER_VISIBLE_ITEM_POSITION;
            mFlTutorialContainer.setVisibility(View.GONE);
        }
    }

    private void showTutorial(boolean isFirstAppInstall) {
        mIsTutorialShowing = true;
        switchToFragment(TutorialFragment.newInstance(isFirstAppInstall), R.id.fl_tutorial_container);
    }

    // -------> Drawer Menu  <-------
    private void initDrawerMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView listView = (ListView) findViewById(R.id.menu_content);
        findViewById(R.id.btn_toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getId() == R.id.btn_toolbar_menu) {
                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mDrawerLayout.closeDrawers();
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                }
            }
        });
        //Adapter for the Navigation Drawer
        mDrawerAdapter = new DrawerListAdapter(DrawerListViewItemViewHolder.class);
        listView.setAdapter(mDrawerAdapter);
        mDrawerAdapter.updateData(updateDrawerListViewItems());

        //Captures clicks from the Navigation Drawer
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

                //This goes to Inbox
                if (position == 0) {
                    WarplyAnalyticsHelper.trackEvent("user_has_seen_inbox", "user_has_seen_inbox", null);
                    Intent intentToOpenInboxActivity = new Intent(MainActivity.this, InboxActivity.class);
                    startActivity(intentToOpenInboxActivity);
                    mDrawerLayout.closeDrawer(Gravity.START);

                    //This goes to Newsletter
                } else if (position == PAGES.length + 1) {
                    WarplyAnalyticsHelper.trackEvent("user_has_seen_newsletter", "user_has_seen_newsletter", null);
                    Intent intentToOpenNewsLetter = new Intent(MainActivity.this, NewsletterActivity.class);
                    startActivity(intentToOpenNewsLetter);
                    mDrawerLayout.closeDrawer(Gravity.START);

                    //This goes to Tutorial
                } else if (position == PAGES.length + 2) {
                    WarplyAnalyticsHelper.trackEvent("user_has_seen_tutorial", "user_has_seen_tutorial", null);
                    Intent intentToOpenTutorial = new Intent(MainActivity.this, TutorialActivity.class);
                    // The result comes back to onActivityResult, which then shows the tutorial
                    // inside this activity.
                    startActivityForResult(intentToOpenTutorial, REQUEST_CODE_SHOW_TUTORIAL);
                    mDrawerLayout.closeDrawer(Gravity.START);

                    //This goes to Information FAQs
                } else if (position == PAGES.length + 3) {
                    WarplyAnalyticsHelper.trackEvent("user_has_seen_info_faq", "user_has_seen_info_faq", null);
                    Intent intentToOpenInfoFaqActivity = new Intent(MainActivity.this, InformationFaqsActivity.class);
                    startActivity(intentToOpenInfoFaqActivity);
                    mDrawerLayout.closeDrawer(Gravity.START);

                    //This goes to My AB Plus Activity
                } else if (position == 10) {
                    Intent intentToOpenMyAbPlusCard = new Intent(MainActivity.this, MyAbPlusCardActivity.class);
                    startActivity(intentToOpenMyAbPlusCard);

                } else if (position > 0 && position <= PAGES.length) { //This goes to a page of the pager
                    // The drawer row minus 1 gives the page index. false jumps without the scroll
                    // animation.
                    mViewPager.setCurrentItem(position - 1, false);
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    //Returns a new Fragment for the given pager position
    private PageFragment getPageFragmentForPosition(int position) {
        // position must be between 0 and PAGES.length - 1. A class without a branch below yields
        // null.
        final Class<?> clazz = PAGES[position];
        if (clazz.equals(RecipesFragment.class)) {
            return RecipesFragment.newInstance(mFragmentsScrollListener);
        }

        if (clazz.equals(OffersFragment.class)) {
            OffersFragment offersFragment = OffersFragment.newInstance(mFragmentsScrollListener, mFromAbOffers);
            // The flag is used once, so only the next OffersFragment created receives true.
            mFromAbOffers = false;
            return offersFragment;
        }

        if (clazz.equals(AbPlusFragment.class)) {
            return AbPlusFragment.newInstance(mFragmentsScrollListener, mGoToLogin);
        }

        if (clazz.equals(NewsFragment.class)) {
            return NewsFragment.newInstance(mFragmentsScrollListener);
        }

        if (clazz.equals(StoresFragment.class)) {
            return StoresFragment.newInstance(mFragmentsScrollListener);
        }

        if (clazz.equals(ResponsibleABFragment.class)) {
            return ResponsibleABFragment.newInstance(mFragmentsScrollListener);
        }
        return null;
    }

    /**
     * @param visible
     * Shows or hides the "Filter Button". When it is hidden, the inbox button is
     * aligned to the right of its parent.
     */
    public void showFilterBtn(boolean visible) {
        // The cast needs mBtnInbox to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams inboxParams = (RelativeLayout.LayoutParams) mBtnInbox
                .getLayoutParams();
        if (visible) {
            mBtnFilter.setVisibility(View.VISIBLE);
            // With 0 as the anchor, the ALIGN_PARENT_RIGHT rule is removed.
            inboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            mBtnFilter.setVisibility(View.GONE);
            // For ALIGN_PARENT_RIGHT any non-zero value turns the rule on. The toolbar id is used
            // only as that non-zero value.
            inboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mToolBar.getId());
        }
    }


    /**
     * Handles all the clicks of the Main Activity
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Inbox from Toolbar
            case R.id.btn_toolbar_inbox:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_inbox", "user_has_seen_inbox", null);
                Intent i = new Intent(this, InboxActivity.class);
                startActivity(i);
                break;

            //Offers Filter Button from Toolbar
            case R.id.btn_filter:
                // This is null when the current page's fragment is not alive, so the click is then
                // dropped.
                PageFragment pf = (PageFragment) mPagesAdapter.getItem(mViewPager.getCurrentItem());
                if (pf != null) {
                    pf.onFilterBtnClicked(view);
                }
                break;

            //My Card Layout
            case R.id.layout_my_card:
                Intent intent = new Intent(this, MyAbPlusCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    //Enables or Disables the "Swipe from Left" for opening Navigation Drawer
    public void setDrawerEnabled(boolean enabled) {
        if (enabled)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    //Updates the Items for the  LeftSideNavigation menu
    private List<DrawerListViewItem> updateDrawerListViewItems() {
        // The rows come from this array. Its order must match the position mapping in the drawer
        // click listener. Row 0 carries the unread count, and the row equal to
        // mSelectedDrawerItemPosition is marked selected (none when it is -1).
        String[] navigationArray = getResources().getStringArray(R.array.navigationStringArray);
        List<DrawerListViewItem> items = new ArrayList<>();
        for (int i = 0; i < navigationArray.length; i++) {
            if (i == 0) {
                items.add(new DrawerListViewItem(navigationArray[i], mUnreadInbox));
            } else if (i == mSelectedDrawerItemPosition) {
                DrawerListViewItem item = new DrawerListViewItem(navigationArray[i], 0);
                item.setSelected(true);
                items.add(item);
            } else
                items.add(new DrawerListViewItem(navigationArray[i], 0));
        }
        return items;
    }

    //Stops the main pager from intercepting touch events
    public void interceptMainPager() {
        // This flag holds only for the current gesture. ViewGroup clears it on the next down
        // event, so it has to be requested again for each gesture.
        mViewPager.requestDisallowInterceptTouchEvent(true);
    }

    private boolean checkIfTutorialIsNeeded() {
        // The tutorial shows while the opening count is 2 or less. From the third counted opening
        // on, it only appears when chosen from the drawer.
        return PrefsUtils.getNumberOfAppOpenings() <= Constants.MAX_OPENINGS_WITH_TUTORIAL;
    }

    private boolean getIsFirstAppInstall() {
        return PrefsUtils.getIsFirstAppInstallation();
    }

    @Override
    public void goToOffers() {
        // The flag is read only when OffersFragment is next created. If page 0 is still alive, it
        // waits for that recreation.
        mFromAbOffers = true;
        mViewPager.setCurrentItem(0);
    }

    /**
     * Adapter class responsible for taking care of the different OffersFragment/StoresFragment/etc.
     * We need to keep this for the structure of the ViewPager.
     */
    public class PagesAdapter extends FragmentStatePagerAdapter {
        // -------> Variables <-------
        private SparseArray<PageFragment> mFragments = new SparseArray<>(getCount());

        /**
         * mFragments keeps only the fragments the pager currently holds, keyed by position.
         */
        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //Creates a new Fragment for this position
            mFragments.put(position, getPageFragmentForPosition(position));
            // The put must come before super. super calls getItem, which reads the fragment from
            // mFragments. After a recreation super returns the restored fragment, which is kept.
            PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for any position that is not instantiated. Every caller has to handle
            // that.
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            //Removes the Fragments
            mFragments.remove(position);
        }

        @Override
        public int getCount() {
            // This also sizes mFragments when the adapter is built.
            return PAGES.length;
        }

        public void onPageSelected(int position) {
            final PageFragment pageFragment = mFragments.get(position);
            if (pageFragment != null) {
                // An open drawer takes priority. The page only scrolls to the top when the drawer
                // was already closed.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else if (pageFragment.isPageFragmentScrolled()) {
                    pageFragment.scrollToTop();
                }
                showFilterBtn(pageFragment.isFilterBtnNeeded());
                pageFragment.onPageSelected();
            }
        }

    }
}
