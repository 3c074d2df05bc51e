/*
 * Shows the same campaign page as CampaignPageFragment, used for magazines, with two changes. The
 * tint also colors the logo background. A tap opens the campaign at once only on Wi-Fi; on any
 * other connection it opens after the user confirms a download prompt. The class keeps its own
 * copies of the fields, keys and private helpers, so super.onViewCreated first runs the parent's
 * binding and listener setup, and then this class parses the arguments again and binds the same
 * views with its own state.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.Utils;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.models.Campaign;

import org.json.JSONException;

/**
 * Αυτό το fragment αντιπροσωπεύει ενα campaign σε ενα viewpager.
 * By default το campaign γίνεται fetch αυτόματα από το imageurl.
 */
public class MagazinesPageFragment extends CampaignPageFragment implements View.OnClickListener{

    private Campaign mCampaign;
    protected static final String CAMPAIGN = "campaign";
    /**
     * This key has the same value as the parent's key, so both classes read the color written by
     * newInstance.
     */
    private static final String CAMPAIGN_COLOR = "campaign_color_res_id";
    private int mCampaignCategoryColor = 0;
    /**
     * Holds the prompt that is showing, so that a new prompt can close an old one and the close
     * button can dismiss it.
     */
    private AlertDialog mDownloadPDFPrompt;

    public static MagazinesPageFragment newInstance(Campaign campaign) {

        MagazinesPageFragment fragment = new MagazinesPageFragment();
        Bundle args = new Bundle();
        args.putString(CAMPAIGN, campaign.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public static MagazinesPageFragment newInstance(Campaign campaign, int campaignCategoryColor) {
        MagazinesPageFragment fragment = new MagazinesPageFragment();
        Bundle args = new Bundle();
        args.putString(CAMPAIGN, campaign.toString());
        args.putInt(CAMPAIGN_COLOR, campaignCategoryColor);
        fragment.setArguments(args);
        return fragment;
    }

    public MagazinesPageFragment() {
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
        // This runs after the parent's binding, so the texts, image and tints set here are the
        // ones that stay on screen.
        initView(view);
    }

    private void initView(View view){
        setupListeners();
        updateData(view);
    }


    private void setupListeners(){
        // The parent already set this fragment as the listener. In both cases the click reaches
        // this class's onClick override.
        getView().setOnClickListener(this);
    }

    private void updateData(View view){
        try {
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
        if(titlecontainerView !=null && mCampaignCategoryColor != 0){
            titlecontainerView.setBackgroundColor(mCampaignCategoryColor);
            // Unlike the parent, this class gives the logo image the same tint.
            logoIV.setBackgroundColor(mCampaignCategoryColor);
        }
    }


    private void openCampaignGroup() {
        // This uses this class's own mCampaign, which stays null if parsing failed, so nothing
        // opens.
        if(mCampaign != null){
            startActivity(WarpViewActivity.createIntentFromSessionUUID(getActivity(), mCampaign.getSessionUUID()));
        }
    }

    private void showDownloadPDFPrompt() {
        // An already showing prompt is dismissed first, so at most one prompt stays on screen.
        if (mDownloadPDFPrompt != null && mDownloadPDFPrompt.isShowing()) {
            mDownloadPDFPrompt.dismiss();
        }
        // The prompt is cancelable, so the back button dismisses it without opening anything. OK
        // opens the campaign, and close only dismisses the prompt.
        mDownloadPDFPrompt = new AlertDialog.Builder(getActivity()).setMessage(R.string.dlg_download_pdf).setCancelable(true).setNegativeButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDownloadPDFPrompt.dismiss();
            }
        }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCampaignGroup();
            }
        }).create();
        mDownloadPDFPrompt.show();
    }

    @Override
    public void onClick(View v) {
        if(v == getView()) {
            // Utils.isNetworkTypeWifi decides the path: on Wi-Fi the campaign opens directly;
            // otherwise the user is asked first.
            if(Utils.isNetworkTypeWifi(getActivity())) {
                openCampaignGroup();
            } else {
                showDownloadPDFPrompt();
            }
        }
    }
}
