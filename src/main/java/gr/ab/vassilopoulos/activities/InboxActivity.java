/*
 * Shows the inbox campaigns in a list. onCreate sets up the toolbar title, a progress view and the
 * list adapter. Each onResume requests the inbox with the shared cached request. The callback
 * hides the progress view and refills the adapter with only the campaigns in the listed
 * categories. Tapping a row opens that campaign's view by its session UUID.
 */
package gr.ab.vassilopoulos.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.Utils;

import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.callbacks.SimpleCallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

public class InboxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Only campaigns in these categories are listed; all others are dropped.
     */
    private static final String[] FILTERED_CATEGORIES = {"standard-offer"};

    private View mProgress;
    private InboxArrayAdapter mInboxAdapter;

    private SimpleCallbackReceiver<CampaignList> mInboxCallback = new SimpleCallbackReceiver<CampaignList>() {

        @Override
        public void onSuccess(CampaignList response) {
            // Results that arrive after the activity starts finishing are ignored.
            if(isFinishing()) {
                return;
            }

            mProgress.setVisibility(View.GONE);
            // The adapter is cleared first, so each resume replaces the list instead of appending
            // to it.
            mInboxAdapter.clear();

            CampaignList filteredList = response.filterCampaignsInCategories(FILTERED_CATEGORIES);

            // A null filtered list leaves the list empty.
            if(filteredList != null) {
                for (int i = 0; i < filteredList.size(); i++) {
                    mInboxAdapter.add(filteredList.get(i));
                }
            }
        }

        @Override
        public void onFailure(int code) {
            // On failure the spinner is hidden and the adapter keeps whatever it already shows.
            if(mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(R.string.inbox);

        mProgress = findViewById(R.id.pb_offers);
        mProgress.setVisibility(View.VISIBLE);

        ListView listView = (ListView) findViewById(R.id.inbox_listview);
        mInboxAdapter = new InboxArrayAdapter(this, R.layout.inbox_item);
        listView.setAdapter(mInboxAdapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a campaign, so the list is refreshed
        // each time the screen comes back.
        Warply.getInbox(mDefaultInboxRequest, mInboxCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Campaign selected = mInboxAdapter.getItem(position);

        if(selected != null) {
            Intent intent = WarpViewActivity.createIntentFromSessionUUID(this, selected.getSessionUUID());
            startActivity(intent);
        }
    }

    private class InboxArrayAdapter extends ArrayAdapter<Campaign> {


        public InboxArrayAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new row is inflated only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inbox_item, parent, false);
            }
            Campaign item = getItem(position);
            TextView inboxItemExpirationDate = (TextView)convertView.findViewById(R.id.tv_expiration_date);
            // Expiry is shown only when the extra fields equal "date", else a reused row's is
            // cleared. getExpires is in seconds and is scaled to milliseconds, so 12.5 becomes 12500.
            if(item.getExtraFields()!=null && item.getExtraFields().equals("date")){
                String timeFormat = Utils.timeFormat(Math.round(item.getExpires() * 1000.0), Constants.DATE_FORMAT);
                inboxItemExpirationDate.setText(String.format(getString(R.string.expires_at),timeFormat));
            } else {
                inboxItemExpirationDate.setText(null);
            }
            TextView inboxItemTitle = (TextView) convertView.findViewById(R.id.inboxItemTitle);
            // Every field is written on each call, so a reused row never keeps the previous
            // campaign's text.
            inboxItemTitle.setText(item.getTitle());


            TextView inboxItemSubtitle = (TextView) convertView.findViewById(R.id.inboxItemSubtitle);
            inboxItemSubtitle.setText(item.getSubtitle());

            ImageView inboxItemImage = (ImageView) convertView.findViewById(R.id.inboxItemImage);
            // Glide binds the load to this ImageView, so on a reused row it replaces any earlier
            // load. The app logo is shown until the image arrives.
            Glide.with(getContext()).load(item.getImageUrl()).placeholder(R.drawable.ic_app_logo).into(inboxItemImage);
            return convertView;
        }
    }
}
