/*
 * Shows the signed-in user's offers page: each onResume asks Warply for the inbox with this
 * fragment as callback, and onSuccess filters the campaigns, hands them to the adapter and decides
 * whether the go-to-login overlay covers the list. The same overlay rule (hidden when the no-login
 * preference is on or the user is logged in) is applied again in onPageSelected and in onTouch.
 * Tapping an offer opens it in WarpViewActivity, and tapping the overlay is passed to the host
 * activity through OnGoToLoginBtnPressedListener.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.BaseActivity;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.ui.adapters.OffersAdapter;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import gr.ab.vassilopoulos.ui.views.OfferViewHolder;
import com.linearlistview.LinearListView;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.PrefsUtils;
import gr.ab.vassilopoulos.util.Utils;

import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Fragment for the Offers section
 */
public class OffersFragment extends PageFragment implements CallbackReceiver<CampaignList>, LinearListView.OnItemClickListener, View.OnTouchListener,
        View.OnClickListener {

    /**
     * Category names passed to CampaignList.filterCampaignsInCategories in onSuccess; the adapter
     * only ever receives the filtered list.
     */
    private static final String[] FILTERED_CAMPAIGNS = new String[]{
            "ab-offer_v2",
            "αβ plus προσφορες_v2"
    };

    /**
     * Argument key set by newInstance and read back in onViewCreated.
     */
    private static final String KEY_FROM_AB_OFFERS_FRAGMENT = "key_from_ab_offers_fragment";

    private LinearListView mLlvOffers;
    private OffersAdapter mOffersAdapter;
    private ProgressBar mProgress;
    private TextView mTvGoToLogin;
    private View mVwTouchInterceptor;
    private View mViewTitleContent;

    /**
     * The host activity, set in onAttach; it stays null if the activity does not implement the
     * interface, since the cast failure is only logged.
     */
    private OnGoToLoginBtnPressedListener mOnGoToLoginBtnPressedListener;
    private boolean mFromAbOffersFragment;

    public OffersFragment() { }

    /**
     * Stores the scroll listener directly on the instance and the flag in the arguments Bundle.
     */
    public static OffersFragment newInstance(ListeningScrollView.OnScrollViewListener listener, boolean fromAbOffersFragment) {
        OffersFragment fragment = new OffersFragment();
        fragment.setScrollListener(listener);
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_AB_OFFERS_FRAGMENT, fromAbOffersFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is the only check that the host implements the listener.
        try {
            mOnGoToLoginBtnPressedListener = (OnGoToLoginBtnPressedListener) context;
        } catch (ClassCastException e) {
            Log.e(getClass().getCanonicalName(), context.toString() + " must implement OnGoToLoginBtnPressedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false when the key is absent.
        mFromAbOffersFragment = getArguments().getBoolean(KEY_FROM_AB_OFFERS_FRAGMENT,
                false);
        mLlvOffers = (LinearListView) view.findViewById(R.id.llv_offers);
        mOffersAdapter = new OffersAdapter(OfferViewHolder.class);
        mLlvOffers.setOnItemClickListener(this);
        mLlvOffers.setAdapter(mOffersAdapter);
        mVwTouchInterceptor = view.findViewById(R.id.touch_interceptor);
        mVwTouchInterceptor.setOnTouchListener(this);
        mViewTitleContent = view.findViewById(R.id.page_title_content);

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mTvGoToLogin = (TextView) view.findViewById(R.id.tv_go_to_login);
        // Sizes the login overlay against the fragment's root view.
        Utils.setViewSizeForView(mTvGoToLogin, view);
        // The overlay gets both listeners: onTouch decides whether the list may have its touches
        // intercepted, and onClick forwards the tap to the host.
        mTvGoToLogin.setOnTouchListener(this);
        mTvGoToLogin.setOnClickListener(this);

        // Only the visible page updates the activity's filter button; with isFilterBtnNeeded
        // returning false here, it is hidden.
        if (getUserVisibleHint()) {
            ((MainActivity)getActivity()).showFilterBtn(isFilterBtnNeeded());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning to the page always refetches the inbox and shows the
        // spinner until onSuccess or onFailure hides it.
        mProgress.setVisibility(View.VISIBLE);
        Warply.getInbox(BaseActivity.mDefaultInboxRequest, this);
    }

    @Override
    protected String getScrollEventTag() {
        return "user_has_seen_offers";
    }

    @Override
    public void onSuccess(CampaignList result)
    {
        mProgress.setVisibility(View.GONE);

        // The adapter gets the filtered list, not the raw result.
        final CampaignList filteredResult = result.filterCampaignsInCategories(FILTERED_CAMPAIGNS);

        mOffersAdapter.updateData(filteredResult);

        final View view = mLlvOffers;

        // Posting defers the read until the list has been laid out with the new data, so getHeight
        // reflects the updated list rather than 0 or the old size.
        view.post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = view.getHeight();
                // Makes the overlay exactly as tall as the list, so it covers every offer.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
                mTvGoToLogin.setLayoutParams(params);
            }
        });

        // The overlay is shown only when the no-login preference is off and the user is not logged
        // in; both other cases hide it.
        if (PrefsUtils.getShowOffersForNoLoginUsers()) {
            mTvGoToLogin.setVisibility(View.GONE);
        }
        else {
            if (!ABUtils.isUserLoggedIn()) {
                mTvGoToLogin.setVisibility(View.VISIBLE);
            }
            else {
                mTvGoToLogin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(int statusCode) {
        // Checked because the callback may arrive before onViewCreated has set the view.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The interceptor case calls interceptMainPager and then continues into the tv_go_to_login
        // case, so both views apply the same login rule to the list.
        switch (view.getId()) {
            case R.id.touch_interceptor:
                ((MainActivity)getActivity()).interceptMainPager();
            case R.id.tv_go_to_login:
                if (PrefsUtils.getShowOffersForNoLoginUsers()) {
                    mLlvOffers.requestDisallowInterceptTouchEvent(false);
                }
                else {
                    if (!ABUtils.isUserLoggedIn()) {
                        // Only a logged-out user with the no-login preference off blocks parent
                        // interception, which is when the overlay is visible.
                        mLlvOffers.requestDisallowInterceptTouchEvent(true);
                    }
                    else {
                        mLlvOffers.requestDisallowInterceptTouchEvent(false);
                    }
                }

            default:
        }

        // Returning false leaves the event unconsumed, so the overlay's onClick still fires.
        return false;
    }

    @Override
    public boolean isFilterBtnNeeded() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_to_login:
                mOnGoToLoginBtnPressedListener.onGoToLoginBtnPressed();
                break;
        }
    }

    /**
     * Reapplies the overlay rule from onSuccess each time the page is selected, so a login
     * elsewhere is reflected without waiting for a refetch.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();

        if (mTvGoToLogin != null) {
            if (PrefsUtils.getShowOffersForNoLoginUsers()) {
                mTvGoToLogin.setVisibility(View.GONE);
            }
            else {
                if (!ABUtils.isUserLoggedIn()) {
                    mTvGoToLogin.setVisibility(View.VISIBLE);
                }
                else {
                    mTvGoToLogin.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        Campaign offer = mOffersAdapter.getItem(position);
        // A null item is ignored; otherwise the offer opens by its session UUID.
        if (offer != null) {
            Intent intent = WarpViewActivity.createIntentFromSessionUUID(getActivity(), offer.getSessionUUID());
            startActivity(intent);
        }
    }
}
