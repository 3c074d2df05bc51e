/*
 * Shows a paged recipe list fetched from the server, with a filter panel that slides over it to
 * show ingredient-filtered, favorite, newest or all recipes. On resume it loads the ingredient
 * list if it is missing, then reads the saved favorites. Only after that does it call
 * updateRecipesIfNeed, which either posts for page 1 or restores the cached list. Scrolling calls
 * updateRecipes, which appends later pages to mRecipesList while mRvRecipeNeedsPaging is true.
 * Every list shown passes through UpdateRecipesTask, which sets favorite flags from
 * mFavoriteRecipes before the adapter gets it; onPause writes mRecipesList back to the cache and
 * stamps the cache time.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import gr.ab.vassilopoulos.PaperDBInsertTask;
import gr.ab.vassilopoulos.PaperDBReadTask;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.BaseActivity;
import gr.ab.vassilopoulos.activities.RecipeDetailsActivity;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.models.Recipe;
import gr.ab.vassilopoulos.ui.adapters.EndlessScrollRecyclerListener;
import gr.ab.vassilopoulos.ui.adapters.IngredientsFilterListAdapter;
import gr.ab.vassilopoulos.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.ui.views.ExpandableView;
import gr.ab.vassilopoulos.ui.views.IngredientsFilterViewHolder;
import gr.ab.vassilopoulos.ui.views.ListeningScrollView;
import gr.ab.vassilopoulos.ui.views.RecipeViewHolder;
import com.linearlistview.LinearListView;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;
import gr.ab.vassilopoulos.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipesFragment extends PageFragment implements View.OnClickListener, View.OnTouchListener, IngredientsFilterListAdapter.OnViewInItemTouchListener, IngredientsFilterListAdapter.OnViewInItemCheckListener, RecyclerViewArrayAdapter.OnViewInItemClickListener {
	/**
	 * Used as the key for the ingredient-list request in getRecipeIngredientsIfNeed.
	 */
	public static final String KEY_RECIPES_INGREDIENTS = "recipes_ingredients";
	public static final String KEY_RETRIEVE_NEW_RECIPES = "retrieve_new_recipes";
	/**
	 * Request key for the checked ingredients, sent as a JSON array by
	 * getRecipesIngredientsFilterPostJSON.
	 */
	public static final String KEY_INGREDIENTS_LIST = "ingredients_list";

	public static final String PAGE_NUMBER = "page_number";
	public static final String RECIPES_PER_PAGE_KEY = "recipes_per_page";
	/**
	 * Page size, passed to both EndlessScrollRecyclerListener and every paged request, so the two
	 * agree on how many items one page holds.
	 */
	public static final int RECIPES_PER_PAGE = 5;
	/**
	 * Serves both as the Paper DB key for the saved list and as the PrefsUtils key for the time
	 * that list was saved.
	 */
	public static final String RECIPES_CACHE_KEY = "cache_recipes";
	public static final String RECIPES_CACHE_SUFFIX = "recipes";

	private ProgressBar mProgress;
	/**
	 * Y of the last ACTION_MOVE on the recipe list; with mRvRecipesScrollEndY it detects the swipe
	 * that scrolls the page to top.
	 */
	private float mRvRecipesScrollStartY = 0;
	/**
	 * Y of the last ACTION_UP; 0 means no lift is pending, and it is reset to 0 on every move and
	 * after each scroll-to-top.
	 */
	private float mRvRecipesScrollEndY = 0;
	private ScrollView mSvFilterContainer;
	private IngredientsFilterListAdapter mIngredientFilterAdapter;
	private RecyclerView mRvRecipes;
	private RecyclerViewArrayAdapter<Recipe, RecipeViewHolder> mRecipesAdapter;
	/**
	 * Master list of server pages. Paging appends to it, onPause caches it, and "all recipes" or
	 * an empty ingredient filter show it again.
	 */
	private ArrayList<Recipe> mRecipesList;
	/**
	 * Null until the ingredient request succeeds, so each onResume retries the request until then.
	 */
	private List<String> mRecipesIngredientsList;
	/**
	 * Ingredients checked in the panel; a set, so checking the same ingredient twice keeps one
	 * entry. It only reaches the server when the results button is pressed.
	 */
	private Set<String> mIngredientsFilterSet;
	private View mFilterBtn;
	/**
	 * Favorites keyed by recipe id, filled by the Paper DB read in onResume; parseJSONArray,
	 * UpdateRecipesTask and filterFavoriteRecipes dereference it.
	 */
	private SparseArray<Recipe> mFavoriteRecipes;
	/**
	 * Gate for onLoadMore: false while the list shows filtered, favorite or newest results, so
	 * that no server page is appended to them.
	 */
	private boolean mRvRecipeNeedsPaging = true;
	/**
	 * Set once when the view is created; updateRecipesIfNeed measures cache age against it, not
	 * against resume time.
	 */
	private long mCurrentTimeStamp;

	public static RecipesFragment newInstance(ListeningScrollView.OnScrollViewListener listener) {
		RecipesFragment fragment = new RecipesFragment();
		// The listener is handed to PageFragment through setScrollListener.
		fragment.setScrollListener(listener);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recipes, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The toolbar belongs to the activity. Its filter button stays disabled until the
		// ingredient request returns, either way.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		if (toolbar != null) {
			mFilterBtn = toolbar.findViewById(R.id.btn_filter);
			mFilterBtn.setEnabled(false);
		}

		mProgress = (ProgressBar) view.findViewById(R.id.pb_recipe_list);
		mRvRecipes = (RecyclerView) view.findViewById(R.id.llv_recipes);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		mRvRecipes.setLayoutManager(llm);

		// onLoadMore gets the page number and current item count; updateRecipes decides whether
		// that page still needs fetching.
		mRvRecipes.addOnScrollListener(new EndlessScrollRecyclerListener(llm, RECIPES_PER_PAGE) {
			@Override
			public void onLoadMore(int current_page, int totalItemsCount) {
				if (mRvRecipeNeedsPaging)
					updateRecipes(current_page, totalItemsCount);
			}
		});

		// An upward swipe while the first item is visible scrolls the page back to the top
		mRvRecipes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) mRvRecipes.getLayoutManager();
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_UP:
						mRvRecipesScrollEndY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						mRvRecipesScrollStartY = event.getY();
						mRvRecipesScrollEndY = 0;
						break;
				}
				// Fires on the lift that follows an upward move while item 0 is visible, e.g. last
				// move at y=400, lift at y=380 gives -20 < 0. Returning true consumes that lift,
				// and resetting the end Y keeps the next event from firing again.
				if (layoutManager.findFirstVisibleItemPosition() == 0 && mRvRecipesScrollEndY - mRvRecipesScrollStartY < 0 && mRvRecipesScrollEndY != 0) {
					scrollToTop();
					mRvRecipesScrollEndY = 0;
					return true;
				}
				return false;
			}
		});
		mRecipesAdapter = new RecyclerViewArrayAdapter<>(RecipeViewHolder.class);
		mRecipesAdapter.setOnViewInItemClickListener(this);
		mRvRecipes.setAdapter(mRecipesAdapter);
		// Captured before any cache check, so cache freshness is judged from this moment.
		mCurrentTimeStamp = System.currentTimeMillis();

		mSvFilterContainer = (ScrollView) view.findViewById(R.id.filter_container);
		// These panel views route touches to onTouch, which turns off the page scroll listener so
		// gestures stay inside the panel.
		mSvFilterContainer.setOnTouchListener(this);
		ImageView close = (ImageView) mSvFilterContainer.findViewById(R.id.btn_show_filter_results);
		close.setOnClickListener(this);
		View clear = view.findViewById(R.id.btn_clear_filters);
		clear.setOnClickListener(this);

		TextView btnFavoriteRecipes = (TextView) mSvFilterContainer.findViewById(R.id.btn_favorite_recipes);
		btnFavoriteRecipes.setOnClickListener(this);

		TextView btnMostRecentRecipes = (TextView) mSvFilterContainer.findViewById(R.id.btn_most_recent_recipes);
		btnMostRecentRecipes.setOnClickListener(this);

		TextView btnAllRecipes = (TextView) mSvFilterContainer.findViewById(R.id.btn_all_recipes);
		btnAllRecipes.setOnClickListener(this);
		btnAllRecipes.setOnTouchListener(this);
		btnFavoriteRecipes.setOnTouchListener(this);

		ExpandableView evIngredients = (ExpandableView) mSvFilterContainer.findViewById(R.id.ev_ingredients);
		evIngredients.setOnTouchListener(this);

		LinearListView llvIngredients = (LinearListView) mSvFilterContainer.findViewById(R.id.llv_ingredients);
		mIngredientFilterAdapter = new IngredientsFilterListAdapter(IngredientsFilterViewHolder.class);
		mIngredientFilterAdapter.setOnViewInItemTouchListener(this);
		mIngredientFilterAdapter.setOnViewInItemCheckListener(this);
		llvIngredients.setAdapter(mIngredientFilterAdapter);

		// A touch here only turns off the page scroll listener; it does not re-enable interception
		// on the filter ScrollView.
		view.findViewById(R.id.touch_interceptor).setOnTouchListener(this);
		View btnGoToTop = view.findViewById(R.id.btn_go_to_top);
		btnGoToTop.setOnClickListener(this);
		btnGoToTop.setOnTouchListener(this);

		// Recreated with the view, so checked ingredients do not survive a view rebuild.
		mIngredientsFilterSet = new HashSet<>();
		Utils.setViewSizeForView(view.findViewById(R.id.ll_recipes_container), view.findViewById(R.id.page_title_content));
		Utils.setViewSizeForView(mSvFilterContainer, view.findViewById(R.id.page_title_content));
	}

	@Override
	public void onResume() {
		super.onResume();
		getRecipeIngredientsIfNeed();
		// Favorites must be loaded before updateRecipesIfNeed, since parsing recipes reads
		// mFavoriteRecipes; an absent record becomes an empty SparseArray.
		new PaperDBReadTask(new PaperDBReadTask.OnPaperDBReadListener() {
			@Override
			public void onPaperDBReadFinished(Object result) {
				if (result != null) {
					mFavoriteRecipes = (SparseArray<Recipe>) result;
				} else {
					mFavoriteRecipes = new SparseArray<>();
				}
				updateRecipesIfNeed();
			}
		}, Constants.KEY_FAVORITES).execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves only when the adapter shows something, but what it saves is mRecipesList, so a
		// filtered or favorites view never replaces the cached pages. The cache time is stamped
		// only after the write finishes.
		if (mRecipesAdapter.getItems() != null && mRecipesAdapter.getItems().size() > 0)
			new PaperDBInsertTask(new PaperDBInsertTask.OnDBInsertionListener() {
				@Override
				public void onDBInsertFinished() {
					PrefsUtils.setLastCacheTime(RECIPES_CACHE_KEY, System.currentTimeMillis());
				}
			}, RECIPES_CACHE_KEY).execute(mRecipesList);
	}

	@Override
	public void onViewInItemClick(View v, int pos) {
		// While the panel is open, tapping a recipe just closes the panel and does not open the
		// details screen.
		if (mSvFilterContainer.isShown()) {
			hideFilterContainerToRight();
			return;
		}

		Intent i = new Intent(getActivity(), RecipeDetailsActivity.class);
		Recipe item = mRecipesAdapter.getItem(pos);
		i.putExtra(BaseActivity.KEY_RECIPE, item);

		// Records both an analytics tag and an event carrying the recipe id before the details
		// screen starts.
		WarplyAnalyticsHelper.trackTag(String.format("user_has_seen_recipe:%s", item.getId()));
		WarplyAnalyticsHelper.trackEvent(String.format("user_has_seen_recipes:%s", item.getId()), String.format("user_has_seen_recipes:%s", item.getId()), null);

		startActivity(i);
	}

	@Override
	public boolean isFilterBtnNeeded() {
		return true;
	}

	@Override
	public void onFilterBtnClicked(View v) {
		super.onFilterBtnClicked(v);
		// Only the toolbar filter button is handled; it toggles the panel by its current
		// visibility.
		switch (v.getId()) {
			case R.id.btn_filter:
				if (mSvFilterContainer != null) {
					if (mSvFilterContainer.isShown()) {
						hideFilterContainerToRight();
					} else {
						showFilterContainerFromLeft();
					}
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.touch_interceptor:
				disableScrollListener(true);
				break;
			case R.id.btn_all_recipes:
			case R.id.ev_ingredients:
			case R.id.btn_favorite_recipes:
			case R.id.btn_go_to_top:
			case R.id.filter_container:
				disableScrollListener(true);
				mSvFilterContainer.requestDisallowInterceptTouchEvent(false);
				break;
		}
		return false;
	}

	@Override
	public void onViewInItemTouch(View v, int position, MotionEvent event) {
		disableScrollListener(true);
		mSvFilterContainer.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onViewInItemCheck(CompoundButton v, int position, boolean isChecked) {
		switch (v.getId()) {
			case R.id.cb_ingredient:
				if (isChecked) {
					mIngredientsFilterSet.add(mIngredientFilterAdapter.getItem(position));
				} else {
					mIngredientsFilterSet.remove(mIngredientFilterAdapter.getItem(position));
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_show_filter_results:
				// A non-empty ingredient filter returns one unpaged result, so paging stops. An
				// empty filter restores paging along with the full list (see getFilteredRecipes).
				if (mIngredientsFilterSet != null && mIngredientsFilterSet.size() > 0) {
					mRvRecipeNeedsPaging = false;
				} else if (mIngredientsFilterSet != null) {
					mRvRecipeNeedsPaging = true;
				}
				hideFilterContainerToRight();
				getFilteredRecipes();
				break;
			// filterFavoriteRecipes sets the paging flag itself, depending on whether any
			// favorites exist.
			case R.id.btn_favorite_recipes:
				filterFavoriteRecipes();
				break;
			case R.id.btn_most_recent_recipes:
				// Newest results are one response, so paging is switched off before the request. A
				// status other than 1 leaves the current list shown.
				mRvRecipeNeedsPaging = false;
				hideFilterContainerToRight();
				mProgress.setVisibility(View.VISIBLE);
				ABUtils.postServerData(getNewRecipesPostJSON(), new CallbackReceiver<JSONObject>() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						mProgress.setVisibility(View.GONE);
						if (jsonObject.optInt("status") == 1) {
							List<Recipe> recipes = Utils.parseJsonToList(jsonObject.optJSONObject("context"), ABUtils.AB_MICROAPP_RESPONSE_NAME, Recipe.class);
							updateRecipesAdapter(recipes);
						}
					}

					@Override
					public void onFailure(int statusCode) {
						mProgress.setVisibility(View.GONE);
					}
				});
				break;
			case R.id.btn_all_recipes:
				// Turns paging back on and shows the master list again; if nothing was loaded yet,
				// the adapter keeps its items.
				mRvRecipeNeedsPaging = true;
				if (mRecipesList != null)
					updateRecipesAdapter(mRecipesList);
				hideFilterContainerToRight();
				break;
			case R.id.btn_go_to_top:
				scrollToTop();
				break;
			case R.id.btn_clear_filters:
				// Empties the set, then rebinds the ingredient rows from the full list so they
				// redraw after the clear.
				mIngredientsFilterSet.clear();
				mIngredientFilterAdapter.updateData(mRecipesIngredientsList);
				break;
		}
	}

	@Override
	protected String getScrollEventTag() {
		return "user_has_seen_recipes";
	}

	/**
	 * Every adapter update goes through this task, so favorite flags are refreshed off the main
	 * thread before display.
	 */
	private void updateRecipesAdapter(List<Recipe> recipes) {
		new UpdateRecipesTask().execute(recipes);
	}

	/**
	 * SparseArray keeps keys in ascending order, so favorites appear by ascending recipe id. With
	 * none, an error dialog shows, paging is restored and the adapter keeps its current items.
	 */
	private void filterFavoriteRecipes() {
		List<Recipe> favorites = new ArrayList<>();
		for (int i = 0; i < mFavoriteRecipes.size(); i++) {
			favorites.add(mFavoriteRecipes.get(mFavoriteRecipes.keyAt(i)));
		}

		if (favorites.size() > 0) {
			mRecipesAdapter.updateData(favorites);
			mRvRecipeNeedsPaging = false;
		} else {
			((BaseActivity) getActivity()).showErrorDialog(getString(R.string.dlg_msg_no_favorites));
			mRvRecipeNeedsPaging = true;
		}
		hideFilterContainerToRight();
	}

	private void getRecipeIngredientsIfNeed() {
		// Success and failure both enable the filter button; only success stores the list, so a
		// failure leaves it null and it is retried on the next resume.
		if (mRecipesIngredientsList == null)
			ABUtils.getServerData(KEY_RECIPES_INGREDIENTS, new CallbackReceiver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject != null && jsonObject.optInt("status") == 1) {
						JSONObject jContext = jsonObject.optJSONObject("context");
						mRecipesIngredientsList = Utils.parseJsonToList(jContext, ABUtils.AB_MICROAPP_RESPONSE_NAME, String.class);
						mIngredientFilterAdapter.updateData(mRecipesIngredientsList);
						mFilterBtn.setEnabled(true);
					}
				}

				@Override
				public void onFailure(int statusCode) {
					mFilterBtn.setEnabled(true);
				}
			});
	}

	private void updateRecipes(final int currentPage, int totalItemsCount) {
		// Page 1 is left to updateRecipesIfNeed, and a page is fetched only if the list is still
		// short of it. E.g. page 2 with 5 items gives 10 > 5, so it is fetched; page 2 with 10
		// items gives 10 > 10, false, so nothing is fetched.
		if (currentPage * RECIPES_PER_PAGE > totalItemsCount && currentPage != 1) {
			mRecipesAdapter.showLastItemProgress(true);
			ABUtils.postServerData(getRecipesPostJSON(currentPage, RECIPES_PER_PAGE), new CallbackReceiver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					mRecipesAdapter.showLastItemProgress(false);
					JSONArray jContext = ABUtils.parseDataResponse(jsonObject);
					// Null if no first page or cache was ever loaded; the page then starts the
					// master list.
					if (mRecipesList == null) {
						mRecipesList = parseJSONArray(jContext);
					} else {
						mRecipesList.addAll(parseJSONArray(jContext));
					}
					if (mRecipesList != null && mRecipesList.size() > 0) {
						// No argument is passed, so the task falls back to the enlarged
						// mRecipesList.
						new UpdateRecipesTask().execute();
					}
				}

				@Override
				public void onFailure(int statusCode) {
					mRecipesAdapter.showLastItemProgress(false);
					if (getActivity() != null)
						((BaseActivity) getActivity()).showErrorDialog();
				}
			});
		}
	}

	private void updateRecipesIfNeed() {
		// The cached recipes are used for ten minutes, otherwise the first page is fetched again
		if (Math.abs(PrefsUtils.getLastCacheTime(RECIPES_CACHE_KEY) - mCurrentTimeStamp) > 600000L || PrefsUtils.getLastCacheTime(RECIPES_CACHE_KEY) == 0) {
			ABUtils.postServerData(getRecipesPagingPostJSON(), new CallbackReceiver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					JSONArray jContext = ABUtils.parseDataResponse(jsonObject);
					// Replaces the master list with page 1 and marks favorites during parsing.
					mRecipesList = parseJSONArray(jContext);
					if (getActivity() != null && !getActivity().isFinishing())
						mProgress.setVisibility(View.GONE);

					if (mRecipesList != null && mRecipesList.size() > 0) {
						mRvRecipes.setVisibility(View.VISIBLE);
						new UpdateRecipesTask().execute();
					}
				}

				@Override
				public void onFailure(int statusCode) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						((BaseActivity) getActivity()).showErrorDialog();
						mProgress.setVisibility(View.GONE);
					}
				}
			});
		} else {
			new PaperDBReadTask(new PaperDBReadTask.OnPaperDBReadListener() {
				@Override
				public void onPaperDBReadFinished(Object result) {
					mProgress.setVisibility(View.GONE);
					if (result != null) {
						// Copied into a new list so later paging appends do not change the object
						// the read returned.
						mRecipesList = new ArrayList<>((ArrayList<Recipe>) result);
						mRvRecipes.setVisibility(View.VISIBLE);
						// Passes the adapter's current items; when that is null the task uses the
						// mRecipesList set just above.
						updateRecipesAdapter(mRecipesAdapter.getItems());
					}
				}
			}, RECIPES_CACHE_KEY).execute();
		}
	}

	private void getFilteredRecipes() {
		// With no ingredients checked, the master list is shown again instead of sending a
		// request.
		if (mIngredientsFilterSet.size() > 0) {
			mProgress.setVisibility(View.VISIBLE);
			ABUtils.postServerData(getRecipesIngredientsFilterPostJSON(), new CallbackReceiver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					mProgress.setVisibility(View.GONE);
					if (jsonObject.optInt("status") == 1) {
						List<Recipe> recipes = Utils.parseJsonToList(jsonObject.optJSONObject("context"), ABUtils.AB_MICROAPP_RESPONSE_NAME, Recipe.class);
						updateRecipesAdapter(recipes);
					}
				}

				@Override
				public void onFailure(int statusCode) {
					if (mProgress != null)
						mProgress.setVisibility(View.GONE);
				}
			});
		} else {
			updateRecipesAdapter(mRecipesList);
		}
	}

	private JSONObject getRecipesPagingPostJSON() {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("action", "recipes_v2");
			// Always page 1; later pages come from getRecipesPostJSON through updateRecipes.
			postParams.put(PAGE_NUMBER, 1);
			postParams.put(RECIPES_PER_PAGE_KEY, RECIPES_PER_PAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postParams;
	}

	private JSONObject getRecipesPostJSON(int page, int recipesPerPage) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("action", "recipes_v2");
			postParams.put(PAGE_NUMBER, page);
			postParams.put(RECIPES_PER_PAGE_KEY, recipesPerPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postParams;
	}

	private JSONObject getRecipesIngredientsFilterPostJSON() {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("action", "recipes_v2");
			// The set is copied into a list for JSONArray, so the order of ingredients in the
			// request is the set's iteration order.
			postParams.put(KEY_INGREDIENTS_LIST, new JSONArray(new ArrayList<>(mIngredientsFilterSet)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postParams;
	}

	private JSONObject getNewRecipesPostJSON() {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("action", "recipes_v2");
			postParams.put(KEY_RETRIEVE_NEW_RECIPES, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postParams;
	}

	private ArrayList<Recipe> parseJSONArray(JSONArray array) {
		ArrayList<Recipe> list = new ArrayList<>();
		// A null array gives an empty list, so callers can assign it or append it without a null
		// check.
		if (array == null)
			return list;

		for (int i = 0; i < array.length(); i++) {
			Recipe recipe = new Recipe(array.optJSONObject(i));
			// The favorite flag comes from the id lookup in mFavoriteRecipes, so favorites must
			// already be loaded.
			recipe.setFavorite(mFavoriteRecipes.get(recipe.getId()) != null);
			list.add(recipe);
		}

		return list;
	}

	private void showFilterContainerFromLeft() {
		// The panel starts one full width to the right of its place and slides into it over 300
		// ms. It is made visible at animation start so it is drawn while moving.
		if (!mSvFilterContainer.isShown()) {
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			slide.setDuration(300);
			slide.setInterpolator(new LinearInterpolator());
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mSvFilterContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mSvFilterContainer.startAnimation(slide);
		}
	}

	private void hideFilterContainerToRight() {
		// Slides from its place to one width to the right over 300 ms. It turns GONE only when the
		// animation ends, so it stays drawn while leaving.
		if (mSvFilterContainer.isShown()) {
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			slide.setDuration(300);
			slide.setInterpolator(new LinearInterpolator());
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSvFilterContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mSvFilterContainer.startAnimation(slide);
		}
	}

	/**
	 * Sets each recipe's favorite flag on a background thread, then hands the same list to the
	 * adapter on the UI thread. With no argument or a null one it works on mRecipesList, changing
	 * those Recipe objects in place.
	 */
	private class UpdateRecipesTask extends AsyncTask<List<Recipe>, Void, List<Recipe>> {

		@Override
		protected List<Recipe> doInBackground(List<Recipe>... params) {
			List<Recipe> items;
			if (params.length != 0 && params[0] != null)
				items = params[0];
			else
				items = mRecipesList;
			for (Recipe r : items) {
				if (null != mFavoriteRecipes.get(r.getId())) {
					r.setFavorite(true);
				} else {
					r.setFavorite(false);
				}
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Recipe> recipes) {
			super.onPostExecute(recipes);
			mRecipesAdapter.updateData(recipes);
		}
	}
}
