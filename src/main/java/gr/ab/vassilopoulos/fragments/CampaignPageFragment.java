/*
 * Shows one campaign as a page: its image, title and subtitle, with an optional background tint on
 * the title area. The page opens the campaign when tapped. newInstance stores the campaign in the
 * arguments as its string form, and updateData parses it back with Campaign's JSON constructor
 * once the view exists.
 */
package gr.ab.vassilopoulos.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.models.Campaign;

import org.json.JSONException;

/**
 * Αυτό το fragment αντιπροσωπεύει ενα campaign σε ενα viewpager.
 * By default το campaign γίνεται fetch αυτόματα από το imageurl.
 */
public class CampaignPageFragment extends Fragment implements View.OnClickListener{

    private Campaign mCampaign;
    /**
     * This key is protected, and MagazinesPageFragment declares its own keys with the same values,
     * so arguments written by either class are read by both.
     */
    protected static final String CAMPAIGN = "campaign";
    private static final String CAMPAIGN_COLOR = "campaign_color_res_id";
    /**
     * A value of 0 means no tint; any non-zero value taken from the arguments is applied as a
     * color.
     */
    private int mCampaignCategoryColor = 0;

    public static CampaignPageFragment newInstance(Campaign campaign) {

        CampaignPageFragment fragment = new CampaignPageFragment();
        Bundle args = new Bundle();
        // The campaign travels as its toString output, which updateData parses back into a
        // Campaign.
        args.putString(CAMPAIGN, campaign.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public static CampaignPageFragment newInstance(Campaign campaign, int campaignCategoryColor) {
        CampaignPageFragment fragment = new CampaignPageFragment();
        Bundle args = new Bundle();
        args.putString(CAMPAIGN, campaign.toString());
        args.putInt(CAMPAIGN_COLOR, campaignCategoryColor);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view){
        setupListeners();
        updateData(view);
    }


    private void setupListeners(){
        // At this point getView() is already the view passed to onViewCreated, so the whole page
        // is the click target.
        getView().setOnClickListener(this);
    }

    private void updateData(View view){
        try {
            // A JSONException here returns before any view is bound, and leaves mCampaign null so
            // a tap opens nothing.
            mCampaign = new Campaign(getArguments().getString(CAMPAIGN));
            if(getArguments().containsKey(CAMPAIGN_COLOR)) {
                mCampaignCategoryColor = getArguments().getInt(CAMPAIGN_COLOR);
            }
        } catch (JSONException e) {
            return;
        }

        ImageView logoIV = (ImageView) view.findViewById(R.id.iv_campaign_logo);
        Glide.with(getContext()).load(mCampaign.getImageUrl()).into(logoIV);
        ((TextView) view.findViewById(R.id.tv_campaign_title)).setText(mCampaign.getTitle());
        ((TextView) view.findViewById(R.id.tv_campaign_subtitle)).setText(mCampaign.getSubtitle());

        View titlecontainerView = view.findViewById(R.id.tv_title_container);
        // For example, when the fragment is created without a color, mCampaignCategoryColor stays
        // 0 and the title container keeps its layout background.
        if(titlecontainerView !=null && mCampaignCategoryColor != 0){
            titlecontainerView.setBackgroundColor(mCampaignCategoryColor);
        }
    }


    private void openCampaignGroup() {
        if(mCampaign != null){
            startActivity(WarpViewActivity.createIntentFromSessionUUID(getActivity(), mCampaign.getSessionUUID()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the page root open the campaign.
        if(v == getView()) {
            openCampaignGroup();
        }
    }
}
