/*
 * Shows either a pager of magazine offers or a list of press-release articles, picked by the
 * "extra_key_CHOISE" string extra. onCreate builds both the RecyclerView and the ViewPager, hides
 * the one the chosen mode does not use, and starts one network load. That load's callback hides
 * the progress bar and fills the adapter built for the mode. Tapping a list item puts that
 * article's fragment in the news container and sets mNewsArticleSelected, which onBackPressed
 * reads so the first back press removes the fragment instead of closing the screen.
 */
package gr.ab.vassilopoulos.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.fragments.NewsArticleFragment;
import gr.ab.vassilopoulos.models.NewsArticle;
import gr.ab.vassilopoulos.ui.adapters.MagazinesPageAdapter;
import gr.ab.vassilopoulos.ui.adapters.NewsArticleFragmentPagerAdapter;
import gr.ab.vassilopoulos.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.ui.views.NewsArticleViewHolder;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.Utils;

import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity implements RecyclerViewArrayAdapter.OnViewInItemClickListener, View.OnClickListener {

    /**
     * Category tag with two roles: it is the intent value that selects magazine mode, and it is
     * the only category kept from the inbox.
     */
    private static final String KEY_MAGAZINES_OFFERS = "ab-mags";

    /**
     * Passed to filterCampaignsInCategories, so only campaigns in these categories reach the
     * magazines adapter.
     */
    private static final String[] FILTERED_CATEGORIES = new String[]{KEY_MAGAZINES_OFFERS};

    //Used for parsing response
    private static final String KEY_CONTEXT = "context";
    private static final String KEY_STATUS = "status";

    /**
     * Holds the parsed press releases in news mode; its item-click callback is this activity, so
     * taps arrive in onViewInItemClick with the adapter position.
     */
    private RecyclerViewArrayAdapter<NewsArticle, NewsArticleViewHolder> mNewsAdapter;

    /**
     * Set in onCreate to a MagazinesPageAdapter in magazine mode or a
     * NewsArticleFragmentPagerAdapter in news mode; getABMagazines casts it back to
     * MagazinesPageAdapter, so that method belongs to magazine mode only.
     */
    private FragmentPagerAdapter mPagerAdapter = null;
    /**
     * True while an article fragment covers the list; set on item click and cleared when back
     * removes the fragment.
     */
    private boolean mNewsArticleSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        ViewPager pager = (ViewPager) findViewById(R.id.news_viewpager);

        RecyclerView rvNews = (RecyclerView) findViewById(R.id.rv_news);
        rvNews.setLayoutManager(new LinearLayoutManager(this));

        mNewsAdapter = new RecyclerViewArrayAdapter<>(NewsArticleViewHolder.class);
        mNewsAdapter.setOnViewInItemClickListener(this);
        rvNews.setAdapter(mNewsAdapter);

        // setStatusBarColor exists from API 21, and the status bar colour is only drawn once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        if (Utils.hasLolliPop()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        String choice = getIntent().getStringExtra("extra_key_CHOISE");
        // Magazine mode hides the list and loads the inbox; news mode hides the pager and loads
        // articles, so only one view and one request are live.
        if (choice.equals(KEY_MAGAZINES_OFFERS)) {
            TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
            if (tvToolbarTitle != null)
                tvToolbarTitle.setText(R.string.tv_magazines);
            mPagerAdapter = new MagazinesPageAdapter(getSupportFragmentManager(), this);
            rvNews.setVisibility(View.GONE);
            getABMagazines();
        } else if (choice.equals("news")) {
            TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
            if (tvToolbarTitle != null)
                tvToolbarTitle.setText(R.string.tv_press_release);
            mPagerAdapter = new NewsArticleFragmentPagerAdapter(getSupportFragmentManager());
            pager.setVisibility(View.GONE);
            getNewsArticles();
        }

        // In news mode the pager is hidden but still gets its adapter.
        pager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onViewInItemClick(View v, int position) {
        NewsArticle newsArticle = mNewsAdapter.getItem(position);
        mNewsArticleSelected = true;
        switchToFragment(NewsArticleFragment.getInstance(newsArticle), R.id.fl_news_container);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                onBackPressed();
                break;
        }
    }

    private void getABMagazines() {
        // mDefaultInboxRequest is inherited from BaseActivity; both callbacks hide the progress
        // bar so it never stays up after the request ends.
        Warply.getInbox(mDefaultInboxRequest, new CallbackReceiver<CampaignList>() {
            @Override
            public void onSuccess(CampaignList campaigns) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                MagazinesPageAdapter magazinesAdapter = (MagazinesPageAdapter) mPagerAdapter;

                CampaignList filteredCampaigns = campaigns
                        .filterCampaignsInCategories(FILTERED_CATEGORIES);

                // A null or empty filter result leaves the adapter's offers as they were, but the
                // category colour is set in either case.
                if (filteredCampaigns != null && !filteredCampaigns.isEmpty()) {
                    magazinesAdapter.setOffers(filteredCampaigns);
                }
                magazinesAdapter.setCampaignCategoryColor(ContextCompat.getColor(NewsDetailsActivity.this, R.color.blue_dark));
            }

            @Override
            public void onFailure(int errorCode) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    private void getNewsArticles() {
        // The request body is the JSON from getAction; a successful reply is parsed and replaces
        // the adapter's data.
        Warply.postReceiveMicroappData(ABUtils.AB_MICROAPP_NAME, getAction(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                List<NewsArticle> newsArticles = parseJsonNewsResult(jsonObject);
                mNewsAdapter.updateData(newsArticles);
            }

            @Override
            public void onFailure(int errorCode) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds {"action":"news"}; a JSONException is only logged, so the object is returned as built
     * so far.
     */
    private JSONObject getAction() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "news");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns an empty list unless status is 1 and a context object exists. For example
     * {"status":0} gives an empty list, as does a reply with no status key, because optInt yields
     * 0 for a missing key.
     */
    private List<NewsArticle> parseJsonNewsResult(JSONObject jsonObject) {
        List<NewsArticle> newsArticles = new ArrayList<>();
        if (jsonObject.optInt(KEY_STATUS) == 1) {
            JSONObject contextObject = jsonObject.optJSONObject(KEY_CONTEXT);
            if (contextObject != null) {
                newsArticles = Utils.parseJsonToList(contextObject, ABUtils.AB_MICROAPP_RESPONSE_NAME, NewsArticle.class);
            }
        }
        return newsArticles;
    }

    @Override
    public void onBackPressed() {
        // The first back press after opening an article removes the fragment and shows the list
        // again; only with no article open does the activity close.
        if (mNewsArticleSelected) {
            removeFragment(R.id.fl_news_container);
            mNewsArticleSelected = false;
        } else super.onBackPressed();
    }
}
