/*
 * Shows the news chooser page with two tiles, one for press releases and one for magazines. A tap
 * records an analytics event named for the choice and opens NewsDetailsActivity, passing the
 * choice as a string extra under EXTRA_KEY_CHOISE.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.NewsDetailsActivity;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;

/**
 * Shows news chooser screen.
 * Either magazines or press releases must be chosen in order to proceed to NewsDetailsActivity.
 */
public class NewsFragment extends PageFragment implements View.OnClickListener {

    /**
     * This is the intent extra key; its value is either NEWS_MICROAPP or CAMPAIGN_AB_MAGS.
     */
    public static final String EXTRA_KEY_CHOISE = "extra_key_CHOISE";

    public static final String CAMPAIGN_AB_MAGS = "ab-mags";
    public static final String NEWS_MICROAPP = "news";

    public static NewsFragment newInstance(ListeningScrollView.OnScrollViewListener scrollViewListener) {
        NewsFragment newsFragment = new NewsFragment();
        // The scroll listener is set on the instance itself and is not put in the arguments.
        newsFragment.setScrollListener(scrollViewListener);
        return newsFragment;
    }

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //
        // Add listeners.
        //

        view.findViewById(R.id.fl_press_release).setOnClickListener(this);
        view.findViewById(R.id.fl_magazines).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built for both tiles; only the extra and the tracked event differ.
        final Intent newsDetailsIntent = new Intent(getActivity(), NewsDetailsActivity.class);
        switch (v.getId()) {
            case R.id.fl_press_release:
                // The event name and its category are passed as the same string.
                WarplyAnalyticsHelper.trackEvent("user_has_seen_news_press_releases", "user_has_seen_news_press_releases", null);
                newsDetailsIntent.putExtra(EXTRA_KEY_CHOISE, NEWS_MICROAPP);
                startActivity(newsDetailsIntent);
                break;
            case R.id.fl_magazines:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_news_magazines", "user_has_seen_news_magazines", null);
                // Magazines send "ab-mags" and press releases send "news"; clicks from any other
                // id start nothing.
                newsDetailsIntent.putExtra(EXTRA_KEY_CHOISE, CAMPAIGN_AB_MAGS);
                startActivity(newsDetailsIntent);
                break;
        }
    }

    @Override
    protected String getScrollEventTag() {
        return "user_has_seen_news";
    }

    @Override
    public boolean isFilterBtnNeeded() {
        // This page answers false when the base class asks whether a filter button is needed.
        return false;
    }
}
