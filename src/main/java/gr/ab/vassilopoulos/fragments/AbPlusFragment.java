/*
 * Shows the AB Plus page: a list of campaigns fetched from the Warply inbox and narrowed to the
 * "ab plus++" category, plus a fixed AB Plus button. The host activity must implement three
 * callback interfaces, which onAttach casts and stores. Both the button and a true goToLogin
 * argument reach the host's login handler through showIntro. onViewCreated wires the list to its
 * adapter before starting the fetch, so the asynchronous result can fill the adapter whenever it
 * arrives. Tapping a listed campaign opens it in WarpViewActivity by its session UUID.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.BaseActivity;
import gr.ab.vassilopoulos.ui.adapters.ListAdapter;
import gr.ab.vassilopoulos.ui.views.AbPlusOfferViewHolder;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import com.linearlistview.LinearListView;

import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Used for showing AB Plus offers.
 */
public class AbPlusFragment extends PageFragment implements View.OnClickListener, LinearListView.OnItemClickListener {
    private static final String KEY_GO_TO_LOGIN = "key_go_to_login";
    private static final String AB_PLUS_PLUS_TITLE = "AB Plus";
    /**
     * Only inbox campaigns in these categories reach the list; the matching is done by
     * CampaignList.filterCampaignsInCategories.
     */
    private static final String[] FILTERED_CATEGORIES = {"ab plus++"};

    private LinearLayout mLlAbOffersContainer;
    private LinearListView mLlvAbPlusOffers;
    private ListAdapter<Campaign, AbPlusOfferViewHolder> mAbPlusOffersAdapter;

    /**
     * These three are set in onAttach from the host activity and stay null until then.
     */
    private OnResetGoToLoginListener mOnResetGoToLoginListener;
    private PageFragment.OnGoToLoginBtnPressedListener mOnGoToLoginListener;
    private OnGoToOffersListener mOnGoToOffersListener;

    public interface OnResetGoToLoginListener {
        void resetGoToLogin();
    }

    public interface OnGoToOffersListener {
        void goToOffers();
    }

    // If true, show login scree due to tab selection.
    // Else show offers screen.
    public static AbPlusFragment newInstance(ListeningScrollView.OnScrollViewListener scrollViewListener, boolean goToLogin) {
        AbPlusFragment fragment = new AbPlusFragment();

        Bundle bundle = new Bundle();
        // The flag is stored in the arguments so that onViewCreated reads it again, also after the
        // system recreates the fragment.
        bundle.putBoolean(KEY_GO_TO_LOGIN, goToLogin);
        fragment.setArguments(bundle);
        fragment.setScrollListener(scrollViewListener);

        return fragment;
    }

    public AbPlusFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The casts run in order, so if the host lacks one interface the exception skips the rest.
        // The fields after it keep their previous value, and the problem is only logged.
        try {
            mOnResetGoToLoginListener = (OnResetGoToLoginListener) context;
            mOnGoToLoginListener = (PageFragment.OnGoToLoginBtnPressedListener) context;
            mOnGoToOffersListener = (OnGoToOffersListener) context;
        } catch (ClassCastException e) {
            Log.e(getClass().getCanonicalName(), context.toString() + " must implement OnResetGoToLoginListener, OnGoToLoginListener, OnGoToOffersListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ab_plus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //
        // Get arguments.
        //

        final boolean goToLogin = getArguments().getBoolean(KEY_GO_TO_LOGIN);

        //
        // Get views.
        //

        mLlAbOffersContainer = (LinearLayout) view.findViewById(R.id.ll_ab_offers_container);

        //
        // Defide which views should be shown.
        //

        mLlvAbPlusOffers = (LinearListView) view.findViewById(R.id.llv_ab_plus_offers);
        mLlvAbPlusOffers.setOnItemClickListener(this);
        // The adapter builds an AbPlusOfferViewHolder for each Campaign. It starts empty and is
        // filled only by getAbPlusOffers.
        mAbPlusOffersAdapter = new ListAdapter<>(AbPlusOfferViewHolder.class);
        mLlvAbPlusOffers.setAdapter(mAbPlusOffersAdapter);
        // The AB Plus button reuses the offer row layout, so its image and title are set here by
        // hand: a placeholder drawable and the fixed title.
        final View btnApPlusPlus = view.findViewById(R.id.btn_ap_plus_plus);
        TextView tvTitle = (TextView) btnApPlusPlus.findViewById(R.id.tv_ab_plus_offer_title);
        ImageView ivBackgroundImage = (ImageView) btnApPlusPlus.findViewById(R.id.iv_ab_plus_offer);
        Glide.with(getContext()).load(R.drawable.ic_offers_placeholder).into(ivBackgroundImage);
        tvTitle.setText(AB_PLUS_PLUS_TITLE);
        btnApPlusPlus.setOnClickListener(this);

        final View btnAbOffers = view.findViewById(R.id.btn_ab_offers);
        btnAbOffers.setVisibility(View.GONE);

        // The fetch starts before the screen is chosen, so the list loads even when the login
        // screen is shown first.
        getAbPlusOffers();

        //
        // Show appropriate screen.
        //

        if (goToLogin) {
            // With goToLogin true the host is asked to show login, and the offers container keeps
            // the visibility it has in the layout.
            showIntro();
        } else {
            ((BaseActivity) getActivity()).removeFragment(R.id.fl_ab_plus_login_container);
            // Otherwise any fragment in the login container is removed first, and then the offers
            // are made visible.
            mLlAbOffersContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page stops being visible, the host is told to reset its go-to-login state. The
        // null check covers calls that arrive before onAttach.
        if (!isVisibleToUser && mOnResetGoToLoginListener != null) {
            mOnResetGoToLoginListener.resetGoToLogin();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the AB Plus button is registered with this listener; clicks from any other id do
        // nothing.
        if (v.getId() == R.id.btn_ap_plus_plus) {
            showIntro();
        }
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        // The position indexes the adapter, and a null item means nothing is opened.
        Campaign campaign = mAbPlusOffersAdapter.getItem(position);
        if (campaign != null) {
            startActivity(WarpViewActivity.createIntentFromSessionUUID(getActivity(), campaign.getSessionUUID()));
        }
    }

    private void showIntro() {
        mOnGoToLoginListener.onGoToLoginBtnPressed();
    }

    @Override
    protected String getScrollEventTag(){
        return "user_has_seen_av_plus++";
    }


    private void getAbPlusOffers() {
        Warply.getInbox(BaseActivity.mDefaultInboxRequest, new CallbackReceiver<CampaignList>() {
            @Override
            public void onSuccess(CampaignList campaigns) {
                // For example, if the inbox returns three campaigns and one is in "ab plus++", the
                // adapter receives that single campaign.
                CampaignList abPlusCampaigns = campaigns.filterCampaignsInCategories(FILTERED_CATEGORIES);
                // A null or empty filtered list leaves the adapter's current data in place instead
                // of clearing it.
                if (abPlusCampaigns != null && abPlusCampaigns.size() > 0) {
                    mAbPlusOffersAdapter.updateData(abPlusCampaigns);
                }
            }

            @Override
            public void onFailure(int error) {

            }
        });
    }
}
