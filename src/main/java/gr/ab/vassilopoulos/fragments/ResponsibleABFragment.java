/*
 * Shows a page with three tappable category panels (human, products, environment) and opens a
 * details activity for the one tapped. Each tap logs an analytics event. It then puts that
 * category's title, image and content into the Intent as resource ids, under the three public keys
 * the details activity reads. The scroll listener given to the factory is passed to the base page
 * class, and this page's scroll tag comes from an override.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.ResponsibleABDetailsActivity;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;

public class ResponsibleABFragment extends PageFragment implements View.OnClickListener {

    /**
     * Extra keys shared with the details activity. The values stored under them are int resource
     * ids, not text or bitmaps, so the receiver must resolve them through its resources.
     */
    public static String KEY_RESPONSIBLE_CATEGORY_IMAGE_RES = "key_responsible_category_image_res",
            KEY_RESPONSIBLE_CATEGORY_TITLE_RES = "key_responsible_category_title",
            KEY_RESPONSIBLE_CATEGORY_CONTENT_RES = "key_responsible_category_content_res";

    /**
     * Use this factory rather than the bare constructor, because this is where the scroll listener
     * reaches the base class through setScrollListener.
     */
    public static ResponsibleABFragment newInstance(ListeningScrollView.OnScrollViewListener listener) {

        ResponsibleABFragment fragment = new ResponsibleABFragment();

        fragment.setScrollListener(listener);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_responsible_ab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three panels share this fragment as their click listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.fl_human).setOnClickListener(this);
        view.findViewById(R.id.fl_products).setOnClickListener(this);
        view.findViewById(R.id.fl_environment).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The Intent is built before the switch, so a click from any other id creates it but never
        // starts it.
        Intent responsibleDetailsIntent = new Intent(getActivity(), ResponsibleABDetailsActivity.class);

        switch (v.getId()) {

            case R.id.fl_human:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_responsible_av_person", "user_has_seen_responsible_av_person", null);
                // Only resource ids are sent. For example, a tap on the products panel sends
                // tv_title_products, the products logo drawable and
                // responsible_ab_products_content.
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_TITLE_RES, R.string.tv_title_human);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_IMAGE_RES, R.drawable.ic_responsible_ab_human_logo);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_CONTENT_RES, R.string.responsible_ab_human_content);
                startActivity(responsibleDetailsIntent);
                break;
            case R.id.fl_products:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_responsible_av_products", "user_has_seen_responsible_av_products", null);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_TITLE_RES, R.string.tv_title_products);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_IMAGE_RES, R.drawable.ic_responsible_ab_products_logo);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_CONTENT_RES, R.string.responsible_ab_products_content);
                startActivity(responsibleDetailsIntent);
                break;
            case R.id.fl_environment:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_responsible_av_enviroment", "user_has_seen_responsible_av_enviroment", null);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_TITLE_RES, R.string.tv_title_environment);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_IMAGE_RES, R.drawable.ic_responsible_ab_environment_logo);
                responsibleDetailsIntent.putExtra(KEY_RESPONSIBLE_CATEGORY_CONTENT_RES, R.string.responsible_ab_environment_content);
                startActivity(responsibleDetailsIntent);
                break;

        }

    }

    @Override
    protected String getScrollEventTag() {
        // This tag is handed to the base class through the overridden hook, and it shares the
        // prefix of the three per-category event names tracked in onClick.
        return "user_has_seen_responsible_av";
    }
}
