/*
 * Builds recipes from JSON, either one object at a time or a whole array through parseJSONArray,
 * and keeps them serializable. The favorite flag is the one piece of state that callers change.
 * setFavorite also raises a dirty mark that isDirty reports, and toFavoriteContentValues packs
 * just that flag for storage. getRecipeDifficulty turns the stored difficulty text into a number
 * by matching it against the private RecipeDifficulty enum.
 */
package gr.ab.vassilopoulos.models;

import android.content.ContentValues;

import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe implements Serializable {

	/**
	 * These keys are read by the JSON constructor, and FAVORITE also serves as the ContentValues
	 * key in toFavoriteContentValues.
	 */
	public static final String CUISINE = "cuisine";
	public static final String EXECUTION = "execution";
	public static final String IMAGE = "image";
	public static final String INGREDIENTS = "ingredients";
	public static final String INGREDIENTS_LIST = "ingredients_list";
	public static final String RATING = "rating";
	public static final String RECIPE_URL = "recipe_url";
	public static final String RECOMMENDED_WINES = "recommended_wines";
	public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String FAVORITE = "favorite";
	public static final String SERVINGS = "servings";
	public static final String PREPARATION_TIME = "preparation_time";
	public static final String RECIPE_DIFFICULTY = "recipe_difficulty";
	public static final String DESCRIPTION = "description";
    public static final String NEW_RECIPE = "new_recipe";
    /**
     * These are the exact texts that recipeDifficulty must equal for getRecipeDifficulty to return
     * 1, 2 or 3.
     */
    private static final String DIFFICULTY_EASY = "Easy";
    private static final String DIFFICULTY_MODERATE = "Moderate";
    private static final String DIFFICULTY_DIFFICULT = "Difficult";

    /**
     * Fixed explicitly, so serialized recipes keep the same stream identifier as long as this
     * value is unchanged.
     */
    private static final long serialVersionUID = 9011897622460206988L;

	private String cuisine;
	private String execution;
	private String image;
	private String ingredients;
	private String ingredientsList;
	private int rating;
	private String recipeUrl;
	private List<String> recommndedWines;
	private String title;
    private int id;
    private boolean favorite;

	private int servings;
	private String preparationTime;
	private String recipeDifficulty;
	private String description;

    private boolean newRecipe;

    /**
     * Only setFavorite sets this, and it does so even when the new value equals the old one.
     * Nothing in this class clears it, so it means the flag was touched at least once since
     * construction.
     */
    private boolean dirty = false;

	/**
	 * Leaves every field at its Java default: null strings and list, zero numbers and false flags.
	 */
	public Recipe() {
	}

    /**
     * optInt gives 0 for a missing or unparseable id, rating or servings, and optBoolean gives
     * false for a missing new_recipe.
     */
    public Recipe(JSONObject json) {
        this.id = json.optInt(ID);
        this.cuisine = json.optString(CUISINE);
        this.execution = json.optString(EXECUTION);
        this.image = json.optString(IMAGE);
        this.ingredients = json.optString(INGREDIENTS);
        this.ingredientsList = json.optString(INGREDIENTS_LIST);
        this.rating = json.optInt(RATING);
        this.recipeUrl = json.optString(RECIPE_URL);
        this.recommndedWines = Utils.parseJsonToList(json, RECOMMENDED_WINES,
                String.class);
        this.title = json.optString(TITLE);
        // Favorite state is never taken from the JSON. It always starts false and changes only
        // through setFavorite.
        this.favorite = false;
        this.servings = json.optInt(SERVINGS);
        this.preparationTime = json.optString(PREPARATION_TIME);
        this.recipeDifficulty = json.optString(RECIPE_DIFFICULTY);
        this.description = json.optString(DESCRIPTION);
        this.newRecipe = json.optBoolean(NEW_RECIPE);
    }

    /**
     * Element i of the array becomes element i of the result, so the server order is kept. A null
     * array yields an empty list, never null.
     */
    public static ArrayList<Recipe> parseJSONArray(JSONArray jsonarray) {
        ArrayList<Recipe> recipeList = new ArrayList<>();
        if (jsonarray == null) {
            return recipeList;
        }
        JSONObject recipeJson = null;
        int arraySize = jsonarray.length();
        for (int i = 0; i < arraySize; i++) {
            recipeJson = jsonarray.optJSONObject(i);
            recipeList.add(new Recipe(recipeJson));
        }
        return recipeList;
    }

    /**
     * Carries only the favorite key, so an update built from it touches just that column and
     * leaves the others alone.
     */
    public ContentValues toFavoriteContentValues() {
        ContentValues values = new ContentValues();
        values.put(FAVORITE, favorite);
        return values;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getExecution() {
        return execution;
    }

    public String getImage() {
        return image;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getIngredientsList() {
        return ingredientsList;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getRecipeUrl() {
        return recipeUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public int getServings() {
        return servings;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    /**
     * Maps the stored name to 1 for Easy, 2 for Moderate or 3 for Difficult. The match is exact
     * and case-sensitive, so "easy" or an empty value gives Constants.NULL (-1).
     */
    public int getRecipeDifficulty() {
        RecipeDifficulty[] difficulties = RecipeDifficulty.values();
        for (int i = 0; i < difficulties.length; i++) {
            if (difficulties[i].getDifficultyName().equals(recipeDifficulty)) {
                return difficulties[i].getDifficultyRating();
            }
        }
        return Constants.NULL;
    }

    public List<String> getRecommendedWines() {
        return recommndedWines;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNewRecipe() {
        return newRecipe;
    }

    /**
     * Pairs each difficulty text with its rating: Easy gives 1, Moderate 2 and Difficult 3. It is
     * private, so getRecipeDifficulty is its only user here.
     */
    private enum RecipeDifficulty {
        EASY(1, DIFFICULTY_EASY), MODERATE(2, DIFFICULTY_MODERATE), DIFFICULT(3,
                DIFFICULTY_DIFFICULT);

        private int difficultyRating;
        private String difficultyName;

        RecipeDifficulty(int difficultyRating, String difficultyName) {
            this.difficultyRating = difficultyRating;
            this.difficultyName = difficultyName;
        }

        public int getDifficultyRating() {
            return difficultyRating;
        }

        public String getDifficultyName() {
            return difficultyName;
        }
    }

}
