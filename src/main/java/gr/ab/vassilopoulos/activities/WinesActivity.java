/*
 * Shows the wines whose codes come from the launching intent, one per page in a swipeable pager.
 * Each onResume shows a progress bar and posts a wines_v2 request carrying those codes through
 * ABUtils. On success, the context's list is parsed into Wine objects, its size is cached, and a
 * new adapter is set so each page builds a WineDetailsFragment from that list. An empty list opens
 * a dialog that closes the activity, and a failed request shows the error dialog.
 */
package gr.ab.vassilopoulos.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.fragments.WineDetailsFragment;
import gr.ab.vassilopoulos.models.Wine;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.Utils;

import java.util.List;

import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinesActivity extends BaseActivity {

	private static final String ACTION_WINES = "wines_v2";

	private List<Wine> mWinesList;
	private List<String> mWineCodes;
	/**
	 * Copied from mWinesList.size() just before the adapter is set, so getCount matches the list
	 * that getItem reads from.
	 */
	private int mWinesCount;

	private ViewPager mWinesPager;
	private ProgressBar mPbWines;
	private SlidingPagerAdapter mPagerAdapter;
	private AlertDialog mNoWinesDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine);

		mWineCodes = getIntent().getStringArrayListExtra(RecipeDetailsActivity.KEY_SELECTED_WINES);
		if (mWineCodes == null) {
			finish();
		}

		mWinesPager = (ViewPager) findViewById(R.id.wines_pager);
		// Keeps one page on each side of the current page alive.
		mWinesPager.setOffscreenPageLimit(1);
		mPbWines = (ProgressBar) findViewById(R.id.pb_wines);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			TextView textView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
			if (textView != null) {
				textView.setText(getString(R.string.wines_activity_toolbar_title));
			}

			View view = toolbar.findViewById(R.id.btn_toolbar_back);
			if (view != null) {
				// The activity itself is passed as the listener, so the back button's click is
				// handled by the activity's onClick.
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPbWines.setVisibility(View.VISIBLE);
		// Runs on every resume, so returning to this screen refetches the list and replaces the
		// adapter.
		ABUtils.postServerData(getAction(), new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				mPbWines.setVisibility(View.GONE);

				if (response != null) {
					// A null response or a missing context leaves the progress bar hidden and the
					// pager without an adapter.
					JSONObject context = response.optJSONObject("context");
					if (context != null) {
						mWinesList = Utils.parseJsonToList(context, ABUtils.AB_MICROAPP_RESPONSE_NAME, Wine.class);
						mWinesCount = mWinesList.size();
						if (mWinesList.isEmpty()) {
							// The adapter is still set after the dialog opens, with a count of
							// zero, so the pager behind the dialog shows no pages.
							showNoWinesDialog();
						}
						mPagerAdapter = new SlidingPagerAdapter(getSupportFragmentManager());
						mWinesPager.setAdapter(mPagerAdapter);
					}
				}
			}

			@Override
			public void onFailure(int errorCode) {
				showErrorDialog();
				mPbWines.setVisibility(View.GONE);
			}
		});
	}

	private JSONObject getAction() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", ACTION_WINES);
			// JSONArray wraps the code list, so codes such as A1 and B2 are sent as ["A1","B2"]
			// under wine_codes.
			json.put("wine_codes", new JSONArray(mWineCodes));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void showNoWinesDialog() {
		// Dismisses a previous dialog that is still showing, so repeated resumes with an empty
		// result do not stack dialogs.
		if (mNoWinesDialog != null && mNoWinesDialog.isShowing()) {
			mNoWinesDialog.dismiss();
		}
		// Not cancelable, so the only way out is the OK button, which finishes the activity.
		mNoWinesDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.dlg_no_wines)
				.setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create();
		mNoWinesDialog.show();
	}

	private class SlidingPagerAdapter extends FragmentStatePagerAdapter {

		public SlidingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions run from 0 to mWinesCount - 1, and each page fragment is built from the
			// matching Wine in the list.
			return WineDetailsFragment.newInstance(mWinesList.get(position));
		}

		@Override
		public int getCount() {
			return mWinesCount;
		}

	}

}
