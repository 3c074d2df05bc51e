/*
 * Shows one Recipe passed as a serializable extra and lets the user switch its content panel
 * between ingredients and execution, mark it favourite, and open its recommended wines. Both
 * panels are drawn by putting the recipe's HTML into RECIPE_HTML and loading it with the asset
 * base URL so the bundled font resolves. Favourites live in a SparseArray keyed by recipe id, read
 * from PaperDB in the background at start and written back in full after each toggle.
 * setFavoriteView redraws the heart icons after either task finishes.
 */
package gr.ab.vassilopoulos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.PaperDBInsertTask;
import gr.ab.vassilopoulos.PaperDBReadTask;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.models.Recipe;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.Utils;

import java.util.ArrayList;

public class RecipeDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key under which the recommended wine list is handed to WinesActivity.
     */
    public static final String KEY_SELECTED_WINES = "key_selected_wines";
    private static final String RECIPE_HTML = "<html><head><meta charset=\"UTF-8\"><style type=\"text/css\">@font-face {    font-family: 'PFHandbookPro';    src: url('fonts/PFHandbookPro-Regular.otf')}body {    background-color: #ffffff;    color: #88898a;    font-family: 'PFHandbookPro';    font-size: large;}</style></head><body> %s </body></html>";

    private TextView mBtnIngredients;
    private TextView mBtnRecipeExecution;
    private WebView mWvRecipeContent;
    private TextView mTvRecipeTitleContent;
    private Recipe mSelectedRecipe;
    private TextView mBtnFavorite;
    private TextView mTvRecipeName;
    /**
     * Null until the background read returns; the favourite button checks it.
     */
    private SparseArray<Recipe> mFavoriteRecipes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);

        // KEY_RECIPE comes from BaseActivity. With no recipe the activity finishes and returns
        // before any view reads it.
        mSelectedRecipe = (Recipe) getIntent().getSerializableExtra(KEY_RECIPE);

        if (mSelectedRecipe == null) {
            finish();
            return;
        }

        // Sizes the title block by its grandparent view, two levels up.
        Utils.setViewSizeForView(findViewById(R.id.page_title_content),
                (ViewGroup) findViewById(R.id.page_title_content).getParent().getParent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            if (tvToolbarTitle != null) {
                tvToolbarTitle.setText(getString(R.string.page_title_recipes));
            }

            View btnBack = findViewById(R.id.btn_toolbar_back);
            btnBack.setOnClickListener(this);
        }

        mTvRecipeName = (TextView) findViewById(R.id.tv_recipe_name);

        TextView tvRecipePreparations = (TextView) findViewById(R.id.tv_recipe_preparation);
        tvRecipePreparations.setText(mSelectedRecipe.getPreparationTime());

        TextView tvRecipePortions = (TextView) findViewById(R.id.tv_recipe_portions);
        // Formatting with %d turns the servings number into text; an int passed straight to
        // setText would be taken as a string resource id.
        tvRecipePortions.setText(String.format("%d", mSelectedRecipe.getServings()));

        RatingBar rbRecipeDifficulty = (RatingBar) findViewById(R.id.rb_recipe_difficulty);

        TextView tvRecipeDescription = (TextView) findViewById(R.id.tv_recipe_description);
        tvRecipeDescription.setText(mSelectedRecipe.getDescription());

        // Constants.NULL marks a recipe with no difficulty, and then the rating bar keeps its
        // layout default.
        if (mSelectedRecipe.getRecipeDifficulty() != Constants.NULL) {
            rbRecipeDifficulty.setRating(mSelectedRecipe.getRecipeDifficulty());
        }

        mTvRecipeName.setText(mSelectedRecipe.getTitle());

        mBtnIngredients = (TextView) findViewById(R.id.btn_ingredients);
        mBtnIngredients.setOnClickListener(this);
        // Ingredients start selected, matching the content loaded into the WebView below.
        mBtnIngredients.setSelected(true);

        mBtnRecipeExecution = (TextView) findViewById(R.id.btn_recipe_execution);
        mBtnRecipeExecution.setOnClickListener(this);

        mBtnFavorite = (TextView) findViewById(R.id.btn_favorite);
        mBtnFavorite.setOnClickListener(this);

        TextView btnWine = (TextView) findViewById(R.id.btn_wine);
        btnWine.setOnClickListener(this);

        mTvRecipeTitleContent = (TextView) findViewById(R.id.tv_recipe_content_title);

        mWvRecipeContent = (WebView) findViewById(R.id.wv_recipe_content);
        mWvRecipeContent.loadDataWithBaseURL("file:///android_asset/",
                String.format(RECIPE_HTML, mSelectedRecipe.getIngredients()),
                "text/html", "utf-8", null);

        ImageView ivRecipeLogo = (ImageView) findViewById(R.id.iv_recipe_logo);

        String imageUrl = mSelectedRecipe.getImage().replace("http://", "https://");

        Glide.with(this)
                .load(imageUrl)
                .into(ivRecipeLogo);

        // The stored value is cast to the favourites map; a null result, meaning nothing stored
        // yet, starts an empty map. Either way the icons are drawn only after the read ends.
        new PaperDBReadTask(new PaperDBReadTask.OnPaperDBReadListener() {
            @Override
            public void onPaperDBReadFinished(Object object) {
                if (object != null) {
                    mFavoriteRecipes = (SparseArray<Recipe>) object;
                } else {
                    mFavoriteRecipes = new SparseArray<>();

                }
                setFavoriteView();
            }
        }, Constants.KEY_FAVORITES).execute();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_ingredients:
                mBtnIngredients.setSelected(true);
                mBtnRecipeExecution.setSelected(false);
                mTvRecipeTitleContent.setText(getString(R.string.ingredients));
                mWvRecipeContent.loadDataWithBaseURL("file:///android_asset/",
                        String.format(RECIPE_HTML, mSelectedRecipe.getIngredients()),
                        "text/html", "utf-8", null);
                break;
            case R.id.btn_recipe_execution:
                mBtnRecipeExecution.setSelected(true);
                mBtnIngredients.setSelected(false);
                mTvRecipeTitleContent.setText(getString(R.string.execution));
                mWvRecipeContent.loadDataWithBaseURL("file:///android_asset/",
                        String.format(RECIPE_HTML, mSelectedRecipe.getExecution()),
                        "text/html", "utf-8", null);
                break;
            case R.id.btn_favorite:
                // A tap before the stored map has loaded is ignored, as no icon is drawn yet.
                if (mFavoriteRecipes == null) {
                    break;
                }

                // The recipe's own flag is flipped first, then the map follows it: put stores the
                // recipe with its new flag, and remove drops its id.
                mSelectedRecipe.setFavorite(!mSelectedRecipe.isFavorite());

                if (mSelectedRecipe.isFavorite()) {
                    mFavoriteRecipes.put(mSelectedRecipe.getId(), mSelectedRecipe);
                } else {
                    mFavoriteRecipes.remove(mSelectedRecipe.getId());
                }

                // The whole map is written back under KEY_FAVORITES, and the icons change only
                // after the write ends.
                new PaperDBInsertTask(new PaperDBInsertTask.OnDBInsertionListener() {
                    @Override
                    public void onDBInsertFinished() {
                        setFavoriteView();
                    }
                }, Constants.KEY_FAVORITES).execute(mFavoriteRecipes);

                break;

            case R.id.btn_wine:
                WarplyAnalyticsHelper.trackEvent("user_has_seen_wines", "user_has_seen_wines", null);

                Intent intent = new Intent(this, WinesActivity.class);
                // putStringArrayListExtra takes an ArrayList, so the recommended wine list is cast
                // to one.
                intent.putStringArrayListExtra(KEY_SELECTED_WINES, (ArrayList<String>) mSelectedRecipe.getRecommendedWines());
                startActivity(intent);
                break;
        }
    }

    /**
     * When favourite, both the name label and the button show the pressed heart; otherwise the
     * name loses its icon and the button shows the plain heart.
     */
    public void setFavoriteView() {
        if(mSelectedRecipe.isFavorite()){
            mTvRecipeName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_pressed, 0, 0, 0);
            mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_pressed, 0, 0, 0);
        }
        else{
            mTvRecipeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white, 0, 0, 0);
        }
    }
}
