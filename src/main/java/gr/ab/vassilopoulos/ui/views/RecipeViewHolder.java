/*
 * Fills one recipe list row from a Recipe: its image is loaded through Glide with a placeholder,
 * and the title, preparation time, servings, favorite icon and difficulty rating are set as text,
 * drawables and a rating. The constructor inflates the row once and caches its child views, so
 * bindData only sets values each time the row is reused. Each view that bindData touches is set on
 * every call, including the empty cases, so a recycled row never keeps an earlier recipe's state.
 * setProgressVisible switches the row's progress bar between shown and gone.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.Recipe;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;
import gr.ab.vassilopoulos.util.Constants;

public class RecipeViewHolder extends AbsViewHolder<Recipe> {
    private ImageView mIvRecipeLogo;
    private TextView mTvTitle;
    private TextView mTvRecipePreparationTime;
    private TextView mTvRecipePortions;
    private RatingBar mRbRecipeDifficulty;
    private ProgressBar mPbRecipe;

    public RecipeViewHolder(ViewGroup parent) {
        // The row is inflated without being attached to the parent, since the RecyclerView adds it
        // itself; the cast needs the layout's root to be a ViewGroup, or construction fails with
        // ClassCastException.
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recipe, parent, false));
        mIvRecipeLogo = (ImageView) itemView.findViewById(R.id.iv_recipe_logo);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_recipe_title);
        mTvRecipePreparationTime = (TextView) itemView.findViewById(R.id.tv_recipe_preparation_time);
        mTvRecipePortions = (TextView) itemView.findViewById(R.id.tv_recipe_portions);
        mRbRecipeDifficulty = (RatingBar) itemView.findViewById(R.id.rb_recipe_difficulty);
        mPbRecipe = (ProgressBar) itemView.findViewById(R.id.pb_recipe);
    }

    @Override
    public void bindData(Recipe recipe, int position) {
        // A null image would make the replace below throw NullPointerException.
        String recipeUrl = recipe.getImage();
        // Load the image over https
        String serverUrl = recipeUrl.replace("http://", "https://");
        Glide
                .with(itemView.getContext())
                .load(serverUrl)
                .placeholder(R.drawable.ic_recipes_placeholder)
                .into(mIvRecipeLogo);
        mTvTitle.setText(recipe.getTitle());
        mTvRecipePreparationTime.setText(recipe.getPreparationTime());
        // The servings number is turned into a String first, because setText(int) would treat an
        // int as a string resource id.
        mTvRecipePortions.setText(String.format("%d", recipe.getServings()));
        if (recipe.isFavorite()) {
            // The favorite icon goes only in the left drawable slot.
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_cyan_checked, 0, 0, 0);
        } else {
            // Zeros remove any icon a reused row may still show.
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A difficulty of Constants.NULL (-1) means none is set, and the rating bar is then
        // emptied, as a reused row may show an earlier recipe's.
        if (recipe.getRecipeDifficulty() != Constants.NULL) {
            mRbRecipeDifficulty.setRating(recipe.getRecipeDifficulty());
        } else {
            mRbRecipeDifficulty.setRating(0);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE also frees the bar's space in the layout, where INVISIBLE would keep it.
        mPbRecipe.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
