/*
 * Shows stores on a Google map with clustering, in a scrollable list and through a keyword search
 * box in the activity toolbar. When the page becomes visible, setUpMapIfNeeded adds a map child
 * fragment; once the map is ready, it centres on the user, builds the cluster manager and loads
 * stores. Stores come from a microapp request when the cached copy is stale, or otherwise from
 * Paper storage. Every load and every filter change goes through filterStores and FilterTask into
 * updateDataOnMap, which refills the clusters, the list adapter and the search suggestions. Touch
 * handlers switch the parent page's scroll listener on and off so that the map, the filter panel
 * and the list can each take their own gestures.
 */
package gr.ab.vassilopoulos.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import gr.ab.vassilopoulos.PaperDBInsertTask;
import gr.ab.vassilopoulos.PaperDBReadTask;
import gr.ab.vassilopoulos.PlayServicesLocationManager;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.BaseActivity;
import gr.ab.vassilopoulos.models.Store;
import gr.ab.vassilopoulos.models.StoreServices;
import gr.ab.vassilopoulos.models.StoreType;
import gr.ab.vassilopoulos.ui.adapters.LocationClusterRenderer;
import gr.ab.vassilopoulos.ui.adapters.StoresRecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.ui.views.ExpandableView;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import gr.ab.vassilopoulos.ui.views.PFHandbookProAutoCompleteTextView;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;
import gr.ab.vassilopoulos.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class StoresFragment extends PageFragment implements GoogleMap.OnMarkerClickListener, View.OnTouchListener
        , View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
        , RecyclerViewArrayAdapter.OnViewInItemClickListener {

	/**
	 * Passed as the request code for the location permission; onRequestPermissionsResult retries
	 * the map setup when this code comes back.
	 */
	public static final int REQUEST_CODE_FINE_LOCATION_PERMISSION = 1;
	/**
	 * Zoom level used when the camera centres on the user or on the fallback coordinate.
	 */
	public static final float DEFAULT_LOCATION_ZOOM = 13;
	/**
	 * Zoom level used when a store is picked from the list.
	 */
	public static final float SELECTED_STORE_LOCATION_ZOOM = 18;

	/**
	 * PrefsUtils key under which the time of the last successful store download is saved.
	 */
	private final String STORES_CACHE_KEY = "cache_stores";
	/**
	 * Paper storage key that holds the cached store list.
	 */
	private static final String PAPER_KEY_STORES_LIST = "paper_key_stores_list";

	private GoogleMap mMap;
	private ClusterManager<Store> mClusterManager;
	private LocationClusterRenderer mLocationClusterRenderer;

	private List<Store> mStores;
	private View mFilterBtn, mToolbarAppIconLogo;
	private ScrollView mSvFilterContainer, mSvMapInfoViewDataContainer;
	private RadioGroup mRgStores;
	private RecyclerView mRvStores;
	private StoresRecyclerViewArrayAdapter mRvStoresAdapter;
	private ProgressBar mPbMap;
	private PFHandbookProAutoCompleteTextView mEtSearch;
	/**
	 * Maps each store keyword to the positions of every store carrying it; rebuilt by
	 * updateDataOnMap and read by onItemClick when a suggestion is chosen.
	 */
	private Map<String, List<LatLng>> mStoreKeywordsMap = new HashMap<>();
	/**
	 * Set by filterStores when any filter box is checked; FilterTask clears it only after a
	 * non-empty result, when it fits the camera around the results.
	 */
	private boolean isFromSearch = false;
	/**
	 * Touch coordinates used by the list touch listener to spot an upward release while the list
	 * shows its first item.
	 */
	private float mRvStoresScrollEndY, mRvStoresScrollStartY;
	/**
	 * Mirrors the last setUserVisibleHint value so that onResume sets up the toolbar and map only
	 * while this page is shown.
	 */
	private boolean mIsFragmentVisible;

	/**
	 * Creates the fragment and sets the listener that the parent page uses for scroll events.
	 */
	public static StoresFragment newInstance(final ListeningScrollView.OnScrollViewListener listener) {
		final StoresFragment storesFragment = new StoresFragment();
		storesFragment.setScrollListener(listener);
		return storesFragment;
	}

	@Override
	protected String getScrollEventTag() {
		return "user_has_seen_stores";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_stores, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.map_interceptor).setOnTouchListener(this);
		view.findViewById(R.id.page_title_content).setOnTouchListener(this);
		view.findViewById(R.id.btn_go_to_top).setOnClickListener(this);

		mSvFilterContainer = (ScrollView) view.findViewById(R.id.filter_container);
		mSvFilterContainer.setOnTouchListener(this);

		final ExpandableView evWorkHours = (ExpandableView) view.findViewById(R.id.ev_work_hours)
				, evStoreTypes = (ExpandableView) view.findViewById(R.id.ev_store_types)
				, evServices = (ExpandableView) view.findViewById(R.id.ev_services);

		evWorkHours.setOnTouchListener(this);
		evStoreTypes.setOnTouchListener(this);
		evServices.setOnTouchListener(this);

		view.findViewById(R.id.map_info_view).setOnTouchListener(this);

		mPbMap = (ProgressBar) view.findViewById(R.id.pb_map);
		view.findViewById(R.id.btn_show_filter_results).setOnClickListener(this);
		view.findViewById(R.id.btn_clear_filters).setOnClickListener(this);

		mRgStores = (RadioGroup) view.findViewById(R.id.rg_store_view_type);
		mRgStores.setOnCheckedChangeListener(this);

		mRvStores = (RecyclerView) view.findViewById(R.id.rv_stores);
		mRvStores.setLayoutManager(new LinearLayoutManager(getActivity()));
		// On each ACTION_MOVE, the start value takes the current Y and the end value is reset to
		// 0, so the check below can only pass on ACTION_UP. For example, a last move at y=300 and
		// a release at y=280 give -20. With item 0 visible, that scrolls the page to the top and
		// consumes the event. A release exactly at y=0 never triggers it.
		mRvStores.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRvStores.getLayoutManager();

				switch (motionEvent.getActionMasked()) {

					case MotionEvent.ACTION_MOVE:
						mRvStoresScrollStartY = motionEvent.getY();
						mRvStoresScrollEndY = 0;
						break;
					case MotionEvent.ACTION_UP:
						mRvStoresScrollEndY = motionEvent.getY();
						break;
				}

				if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
					if (mRvStoresScrollEndY - mRvStoresScrollStartY < 0) {
						if (mRvStoresScrollEndY != 0) {
							scrollToTop();
							mRvStoresScrollEndY = 0;
							return true;
						}
					}
				}

				return false;
			}
		});
		mRvStoresAdapter = new StoresRecyclerViewArrayAdapter();
		mRvStoresAdapter.setOnViewInItemClickListener(this);
		mRvStores.setAdapter(mRvStoresAdapter);

		// Sizes the map container to the parent view group and the filter panel to this fragment's
		// view.
		Utils.setViewSizeForView(view.findViewById(R.id.ll_map_container), (ViewGroup) view.getParent());
		Utils.setViewSizeForView(mSvFilterContainer, view);

		mSvMapInfoViewDataContainer = (ScrollView) view.findViewById(R.id.sv_map_info_view_data_container);
		mSvMapInfoViewDataContainer.setOnTouchListener(this);

		view.findViewById(R.id.iv_store_logo).setOnTouchListener(this);
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsFragmentVisible = isVisibleToUser;

		if (getActivity() != null) {
			final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
			if (toolbar != null) {
				if (mFilterBtn == null) {
					mFilterBtn = toolbar.findViewById(R.id.btn_filter);
				}
				if (mToolbarAppIconLogo == null) {
					mToolbarAppIconLogo = toolbar.findViewById(R.id.iv_app_logo);
				}
				mToolbarAppIconLogo.setVisibility(View.GONE);
				if (mEtSearch == null) {
					mEtSearch = (PFHandbookProAutoCompleteTextView) toolbar.findViewById(R.id.et_shop_search);
					mEtSearch.setOnItemClickListener(this);
					mEtSearch.setThreshold(1);
				}
				mEtSearch.setVisibility(View.VISIBLE);
			}
		}

		// When hidden, location updates stop and the toolbar goes back to the logo. When shown,
		// location connects and the map is created if needed. The filter button stays disabled
		// until getMarkers has stores to enable it.
		if (getActivity() != null && !mIsFragmentVisible) {
			PlayServicesLocationManager.getInstance(getActivity()).disconnect();
			mFilterBtn.setEnabled(true);
			mToolbarAppIconLogo.setVisibility(View.VISIBLE);
			mEtSearch.setVisibility(View.GONE);
		} else if (getActivity() != null) {
			PlayServicesLocationManager.getInstance(getActivity()).connect();
			setUpMapIfNeeded();
			mFilterBtn.setEnabled(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		removeMapFragment(R.id.map);
		mMap = null;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mIsFragmentVisible) {
			if (getActivity() != null) {
				final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
				if (toolbar != null) {
					if (mFilterBtn == null) {
						mFilterBtn = toolbar.findViewById(R.id.btn_filter);
					}
					if (mToolbarAppIconLogo == null) {
						mToolbarAppIconLogo = toolbar.findViewById(R.id.iv_app_logo);
					}
					mToolbarAppIconLogo.setVisibility(View.GONE);
					if (mEtSearch == null) {
						mEtSearch = (PFHandbookProAutoCompleteTextView) toolbar.findViewById(R.id.et_shop_search);
						mEtSearch.setOnItemClickListener(this);
						mEtSearch.setThreshold(1);
					}
					mEtSearch.setVisibility(View.VISIBLE);
				}
			}

			setUpMapIfNeeded();
		}
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		// Map and filter areas call disableScrollListener(true) so that their gestures are not
		// taken as page scrolls; touching the page title turns it back on. Only the store logo
		// consumes its touch; every other case returns false, so the view still handles the event.
		switch (view.getId()) {

			case R.id.page_title_content:
				disableScrollListener(false);
				break;
			case R.id.map_info_view:
			case R.id.map_interceptor:
				disableScrollListener(true);
				break;
			case R.id.iv_store_logo:
				disableScrollListener(true);
				return true;
			case R.id.filter_container:
			case R.id.ev_work_hours:
			case R.id.ev_store_types:
			case R.id.ev_services:
				disableScrollListener(true);
				// Lets the parents of the filter scroll view intercept touches again after a child
				// may have disallowed it.
				mSvFilterContainer.requestDisallowInterceptTouchEvent(false);
				break;
			case R.id.sv_map_info_view_data_container:
				disableScrollListener(true);
				mSvMapInfoViewDataContainer.requestDisallowInterceptTouchEvent(false);
				break;
			case R.id.et_shop_search:
				mEtSearch.showDropDown();
				break;
		}

		return false;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_go_to_top:
				disableScrollListener(false);
				scrollToTop();
				break;
			case R.id.btn_show_filter_results:
				// Closes the filter panel and any open info window before starting the filter, so
				// the results show on a clear map.
				hideFilterContainerToRight();
				mLocationClusterRenderer.hideMapInfoWindow();
				filterStores();
				break;
			case R.id.btn_clear_filters:
				clearFilters();
				break;
		}
	}

	@Override
	public boolean isFilterBtnNeeded() {
		return true;
	}

	@Override
	public void onFilterBtnClicked(final View view) {
		super.onFilterBtnClicked(view);

		if (view.getId() == R.id.btn_filter) {
			if (mSvFilterContainer != null) {
				// Toggles the filter panel. The panel counts as shown while its hide animation
				// runs, because it is set to GONE only when that animation ends.
				if (mSvFilterContainer.isShown()) {
					hideFilterContainerToRight();
				} else {
					showFilterContainerFromLeft();
				}
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);

		final LatLngBounds latLngBounds = mLocationClusterRenderer.onStoreSelected(
				mStoreKeywordsMap.get(mEtSearch.getAdapter().getItem(position)));
		if (mLocationClusterRenderer != null) {
			mLocationClusterRenderer.hideMapInfoWindow();
		}

		if (latLngBounds != null && mMap != null) {
			mRgStores.check(R.id.rb_map);
			scrollDown();
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
		}
	}

	@Override
	public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
		// Any view switch closes an open filter panel first. Choosing the list also closes an open
		// map info window.
		if (mSvFilterContainer.isShown()) {
			hideFilterContainerToRight();
		}
		switch (checkedId) {

			case R.id.rb_map:
				mRvStores.setVisibility(View.GONE);
				break;
			case R.id.rb_stores_list:
				if (mLocationClusterRenderer != null) {
					mLocationClusterRenderer.hideMapInfoWindow();
				}
				mRvStores.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onViewInItemClick(final View view, final int position) {
		mRgStores.check(R.id.rb_map);
		final LatLng latLng = mLocationClusterRenderer.onStoreSelected(
				mRvStoresAdapter.getItem(position).getId());

		if (latLng != null && mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, SELECTED_STORE_LOCATION_ZOOM));
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
										   final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Tries the map setup again after the location permission request returns, whatever the
		// answer; it does nothing when a map already exists.
		switch (requestCode) {

			case REQUEST_CODE_FINE_LOCATION_PERMISSION:
				setUpMapIfNeeded();
				break;
		}
	}

	/**
	 * Map creation is asynchronous, so mMap stays null until onMapReady runs. In that callback,
	 * the cluster manager must exist before getMarkers, because the store data only reaches the
	 * map through updateDataOnMap, which needs mClusterManager.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			final SupportMapFragment mapFragment = addMapFragment(R.id.map);
			if (mapFragment != null) {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(final GoogleMap googleMap) {
						mMap = googleMap;

						// The my-location layer is turned on only when both fine and coarse
						// location are granted.
						if (ActivityCompat.checkSelfPermission(getActivity(),
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
								&& ActivityCompat.checkSelfPermission(getActivity(),
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							mMap.setMyLocationEnabled(true);
						} else {
							mMap.setMyLocationEnabled(false);
						}
						// This listener is replaced by the cluster renderer when
						// setUpClustersIfNeed runs a few lines later.
						mMap.setOnMarkerClickListener(StoresFragment.this);
						mMap.getUiSettings().setRotateGesturesEnabled(true);
						mMap.getUiSettings().setScrollGesturesEnabled(true);
						mMap.getUiSettings().setZoomGesturesEnabled(true);
						mMap.getUiSettings().setZoomControlsEnabled(true);
						mMap.getUiSettings().setMyLocationButtonEnabled(true);
						mMap.getUiSettings().setCompassEnabled(true);
						mMap.getUiSettings().setMapToolbarEnabled(false);
						mMap.setPadding(0, 0, 0, 0);

						initUserLocationIfNeed();

						setUpClustersIfNeed();
						getMarkers();
					}
				});
			}
		}
	}

	/**
	 * Centres the camera on the current coordinates, or on Constants.ATHENS when none are known.
	 * The list adapter gets null instead of a coordinate equal to that fallback, and the update is
	 * posted to the list's message queue.
	 */
	private void initUserLocationIfNeed() {
		if (mMap != null) {
			final LatLng coordinates = PlayServicesLocationManager.getInstance(getActivity())
					.getCurrentCoordinates(Constants.ATHENS);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, DEFAULT_LOCATION_ZOOM));
			mRvStores.post(new Runnable() {
				@Override
				public void run() {
					mRvStoresAdapter.updateSourceLocation(coordinates.equals(Constants.ATHENS) ? null : coordinates);
				}
			});
		}
	}

	private void setUpClustersIfNeed() {
		if (mMap != null) {
			// A new cluster manager and renderer are built each time the map is ready. The manager
			// gets camera changes so it can recluster, and the renderer takes both marker and map
			// clicks.
			mClusterManager = new ClusterManager<>(getActivity(), mMap);

			mLocationClusterRenderer = new LocationClusterRenderer(getActivity(), mMap, mClusterManager);

			mClusterManager.setRenderer(mLocationClusterRenderer);

			mMap.setOnCameraChangeListener(mClusterManager);

			mMap.setOnMarkerClickListener(mLocationClusterRenderer);
			mMap.setOnMapClickListener(mLocationClusterRenderer);
		}
	}

	private void getMarkers() {
		// Stores are fetched again only when the cached copy is older than 10 minutes
		if (System.currentTimeMillis() - PrefsUtils.getLastCacheTime(STORES_CACHE_KEY) > 600000L) {
			mPbMap.setVisibility(View.VISIBLE);

			final JSONObject action = new JSONObject();
			try {
				action.putOpt("action", "stores_v2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Requests the stores through the Warply SDK with the action stores_v2. Both callbacks
			// return early if the activity is gone or finishing, so no views are touched after it
			// ends.
			Warply.postReceiveMicroappData("vassilopoulos", action,
					new CallbackReceiver<JSONObject>() {
						@Override
						public void onSuccess(JSONObject _jsonObject) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}

							// parseJsonStoresResult returns null on a bad status or a missing
							// context, so nothing is cached and the next visit asks again.
							mStores = parseJsonStoresResult(_jsonObject);

							if (mStores != null) {
								// Saves the parsed list in the background. The cache timestamp is
								// written only when the insert reports that it has finished.
								new PaperDBInsertTask(new PaperDBInsertTask.OnDBInsertionListener() {
									@Override
									public void onDBInsertFinished() {
										PrefsUtils.setLastCacheTime(STORES_CACHE_KEY
												, System.currentTimeMillis());
									}
								}, PAPER_KEY_STORES_LIST).execute(mStores);

								if (mFilterBtn != null) {
									mFilterBtn.setEnabled(true);
								}
							}

							// Runs even when parsing gave null. FilterTask then sees no stores and
							// shows the no-stores dialog on an empty map.
							filterStores();
						}

						@Override
						public void onFailure(int errorCode) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}

							mPbMap.setVisibility(View.GONE);
							((BaseActivity) getActivity()).showErrorDialog();
						}
					});
		} else {
			// Cache is fresh: the list is read from Paper storage, and a missing entry becomes an
			// empty list so the filters still run.
			new PaperDBReadTask(new PaperDBReadTask.OnPaperDBReadListener() {
				@Override
				public void onPaperDBReadFinished(final Object result) {
					if (result != null) {
						mStores = (ArrayList<Store>) result;
					} else {
						mStores = new ArrayList<>();
					}

					if (mFilterBtn != null) {
						mFilterBtn.setEnabled(true);
					}

					filterStores();
				}
			}, PAPER_KEY_STORES_LIST).execute();
		}
	}

	/**
	 * Returns null, not an empty list, when status or context is missing, which tells getMarkers
	 * to skip caching.
	 */
	private List<Store> parseJsonStoresResult(final JSONObject _jsonObject) {
		List<Store> stores = null;

		// Stores are read only when status is 1 and a context object is present. Otherwise the
		// result is null.
		if (_jsonObject.optInt("status") == 1) {
			final JSONObject context = _jsonObject.optJSONObject("context");
			if (context != null) {
				stores = Utils.parseJsonToList(context, "MAPP_VASSILOPOULOS", Store.class);
			}
		}

		return stores;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		return false;
	}

	/**
	 * Starts one full width of the panel to the right and slides into place over 300 ms. The panel
	 * becomes visible when the animation starts, so it is drawn while it moves.
	 */
	private void showFilterContainerFromLeft() {
		if (!mSvFilterContainer.isShown()) {
			final TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new LinearInterpolator());

			final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
					mSvFilterContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(final Animation animation) {

				}

				@Override
				public void onAnimationRepeat(final Animation animation) {

				}
			};

			translateAnimation.setAnimationListener(animationListener);
			mSvFilterContainer.startAnimation(translateAnimation);
		}
	}

	/**
	 * Slides the panel one full width to the right over 300 ms and sets it to GONE only when the
	 * animation ends.
	 */
	private void hideFilterContainerToRight() {
		if (mSvFilterContainer.isShown()) {
			final TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new LinearInterpolator());

			final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {

				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					mSvFilterContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {

				}
			};

			translateAnimation.setAnimationListener(animationListener);
			mSvFilterContainer.startAnimation(translateAnimation);
		}
	}

	/**
	 * Unchecks every service and store-type box found in the filter panel; ids that do not resolve
	 * to a CheckBox are skipped.
	 */
	private void clearFilters() {
		for (final StoreServices storeService : StoreServices.values()) {
			final View checkBox = mSvFilterContainer.findViewById(storeService.getCheckBoxId());
			if (checkBox instanceof CheckBox) {
				((CheckBox) checkBox).setChecked(false);
			}
		}

		for (final StoreType storeType : StoreType.values()) {
			final View checkBox = mSvFilterContainer.findViewById(storeType.getCheckBoxId());
			if (checkBox instanceof CheckBox) {
				((CheckBox) checkBox).setChecked(false);
			}
		}
	}

	/**
	 * Collects the services and store types whose boxes are checked and hands both lists to
	 * FilterTask, which does the matching off the main thread.
	 */
	private void filterStores() {
		mPbMap.setVisibility(View.VISIBLE);

		final List<StoreServices> storeServices = new ArrayList<>();
		for (final StoreServices storeService : StoreServices.values()) {
			final View checkBox = mSvFilterContainer.findViewById(storeService.getCheckBoxId());
			if (checkBox instanceof CheckBox && ((CheckBox) checkBox).isChecked()) {
				storeServices.add(storeService);
			}
		}

		final List<StoreType> storeTypes = new ArrayList<>();
		for (final StoreType storeType : StoreType.values()) {
			final View checkBox = mSvFilterContainer.findViewById(storeType.getCheckBoxId());
			if (checkBox instanceof CheckBox && ((CheckBox) checkBox).isChecked()) {
				storeTypes.add(storeType);
			}
		}

		if (storeTypes.size() > 0 || storeServices.size() > 0) {
			isFromSearch = true;
		}

		new FilterTask(storeServices, storeTypes).execute();
	}

	/**
	 * Does nothing until both the map and the cluster manager exist. Otherwise it rebuilds the
	 * keyword index from scratch; for example, two stores sharing the keyword "bio" give one entry
	 * holding both positions. It then refills the clusters, the list and the search suggestions.
	 */
	private void updateDataOnMap(final List<Store> stores) {
		if (mMap != null && mClusterManager != null) {
			mStoreKeywordsMap.clear();

			mClusterManager.clearItems();
			for (final Store store : stores) {
				final List<String> keywords = store.getKeywords();
				if (keywords != null && !keywords.isEmpty()) {
					for (final String keyword : keywords) {
						List<LatLng> storesForKeyword = mStoreKeywordsMap.get(keyword);
						if (storesForKeyword == null) {
							storesForKeyword = new ArrayList<>();
						}
						storesForKeyword.add(store.getPosition());
						mStoreKeywordsMap.put(keyword, storesForKeyword);
					}
				}
				mClusterManager.addItem(store);
			}
			mRvStoresAdapter.updateData(stores);
			mRvStores.scrollToPosition(0);
			// The search box may not have been looked up yet when data arrives, so it is fetched
			// from the toolbar here as well.
			if (mEtSearch == null) {
				final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
				mEtSearch = (PFHandbookProAutoCompleteTextView) toolbar.findViewById(R.id.et_shop_search);
				mEtSearch.setOnItemClickListener(this);
				mEtSearch.setThreshold(1);
			}
			mEtSearch.setAdapter(new ArrayAdapter<>(
					getActivity(), android.R.layout.simple_dropdown_item_1line,
					new ArrayList<>(mStoreKeywordsMap.keySet())));

			mClusterManager.cluster(); // Must be called for the map to be refreshed.
		}
	}

	private void removeMapFragment(final int containerId) {
		// commitAllowingStateLoss lets this run from onSaveInstanceState, where a plain commit
		// would throw once the state has been saved.
		final Fragment fragment = getChildFragmentManager().findFragmentById(containerId);
		if (fragment != null) {
			getChildFragmentManager().beginTransaction()
					.remove(fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Replaces whatever is in the container with a new map fragment and returns it at once; the
	 * map itself arrives later through getMapAsync.
	 */
	private SupportMapFragment addMapFragment(final int containerId) {
		final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		getChildFragmentManager().beginTransaction()
				.replace(containerId, mapFragment)
				.commitAllowingStateLoss();
		return mapFragment;
	}

	/**
	 * Matches mStores against the chosen services and types on a background thread and delivers
	 * the matches on the main thread.
	 */
	private class FilterTask extends AsyncTask<Void,
			Void, ArrayList<Store>> {

		private List<StoreServices> services;
		private List<StoreType> types;

		FilterTask(final List<StoreServices> _services, final List<StoreType> _types) {
			services = _services;
			types = _types;
		}

		@Override
		protected ArrayList<Store> doInBackground(final Void... voids) {
			// Keeps a store only when both isServicesAvailable and isStoreType accept it; a null
			// mStores gives an empty result.
			final ArrayList<Store> stores = new ArrayList<>();

			if (mStores != null) {
				for (final Store store : mStores) {
					if (store.isServicesAvailable(services)
							&& store.isStoreType(types)) {
						stores.add(store);
					}
				}
			}

			return stores;
		}

		@Override
		protected void onPostExecute(final ArrayList<Store> stores) {
			super.onPostExecute(stores);

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			mPbMap.setVisibility(View.GONE);

			// An empty result shows the no-stores dialog and clears the map, list and suggestions
			// through updateDataOnMap. A non-empty result after a filter choice also fits the
			// camera around every store with a position, with 100 px padding.
			if (stores == null || stores.size() <= 0) {
				((BaseActivity) getActivity()).showErrorDialog(
						getString(R.string.dlg_mgs_no_filtered_stores));
				updateDataOnMap(new ArrayList<Store>(0));
			} else {
				updateDataOnMap(stores);

				if (isFromSearch) {
					isFromSearch = false;

					final LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (final Store item : stores) {
						if (item.getPosition() != null) {
							builder.include(item.getPosition());
						}
					}

					if (mLocationClusterRenderer != null) {
						mLocationClusterRenderer.hideMapInfoWindow();
					}
					if (builder.build() != null && mMap != null) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
					}
				}
			}
		}
	}

	/**
	 * Moves the map to the current user location and updates the stores list source location.
	 *
	 * @param isLocationServiceEnabled boolean
	 */
	public void updateUserLocation(final boolean isLocationServiceEnabled) {
		// Works like initUserLocationIfNeed, but the list adapter also gets null when the caller
		// reports that location services are off.
		if (mMap != null) {
			final LatLng coordinates = PlayServicesLocationManager.getInstance(getActivity())
					.getCurrentCoordinates(Constants.ATHENS);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, DEFAULT_LOCATION_ZOOM));
			mRvStores.post(new Runnable() {
				@Override
				public void run() {
					mRvStoresAdapter.updateSourceLocation(coordinates.equals(Constants.ATHENS)
							|| !isLocationServiceEnabled ? null : coordinates);
				}
			});
		}
	}
}
