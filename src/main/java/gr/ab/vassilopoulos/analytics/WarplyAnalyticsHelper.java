package gr.ab.vassilopoulos.analytics;

import android.app.Application;

import java.lang.ref.WeakReference;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyUserManager;

import org.json.JSONObject;

/**
 * Static wrapper for Warply tags and events. initialize must run first, or sContext is null and
 * every method throws NullPointerException.
 */
public class WarplyAnalyticsHelper {

	/**
	 * Weak, so the helper does not hold the Application itself; every method depends on get()
	 * still returning it.
	 */
	private static WeakReference<Application> sContext;

	/**
	 * Event ids for Warply event reporting.
	 * */
	public static final String
			EVENT_USER_HAS_SCROLLED_MAIN_PAGES_PAGE = "main_page_scroll" ,

	EVENT_USER_HAS_SEEN_AB_PLUS = "user_has_seen_av_plus++" ,

	EVENT_USER_HAS_SEEN_OFFERS = "user_has_seen_offers" ,

	EVENT_USER_HAS_SEEN_STORES = "user_has_seen_stores" ,

	EVENT_USER_HAS_SEEN_RECIPES = "user_has_seen_recipes" ,

	EVENT_USER_HAS_SEEN_TUTORIAL = "user_has_seen_tutorial" ,

	EVENT_USER_HAS_SEEN_INBOX = "user_has_seen_inbox" ,

	EVENT_USER_HAS_SEEN_NEWS = "user_has_seen_news" ,

	EVENT_USER_HAS_SEEN_PRESS_RELEASES = "user_has_seen_news_press_releases" ,

	EVENT_USER_HAS_SEEN_PRESS_MAGAZINES = "user_has_seen_news_magazines" ,

	EVENT_USER_HAS_SEEN_AB_RESPONSIBLE = "user_has_seen_responsible_av" ,

	EVENT_USER_HAS_SEEN_AB_RESPONSIBLE_PRODUCT = "user_has_seen_responsible_av_products" ,

	EVENT_USER_HAS_SEEN_AB_RESPONSIBLE_PERSON = "user_has_seen_responsible_av_person" ,

	EVENT_USER_HAS_SEEN_AB_RESPONSIBLE_ENVIRONMENT = "user_has_seen_responsible_av_enviroment" ,

	EVENT_USER_HAS_SEEN_NEWSLETTER = "user_has_seen_newsletter" ,

	EVENT_USER_HAS_SEEN_WINES = "user_has_seen_wines" ,

	EVENT_USER_HAS_SEEN_INFO_FAQ = "user_has_seen_info_faq" ,

	/** Format string; takes the recipe id */
	EVENT_USER_HAS_SEEN_RECIPE = "user_has_seen_recipes:%s";

	/**
	 * Page ids sent along with tracked events.
	 * */
	public static final String EVENT_RECIPES_ID = "recipes" ,

	/** Format string; takes the recipe id */
	EVENT_WINES_ID = "wines_recipe:%s" ,

	EVENT_INBOX_PAGE = "inbox" ,

	EVENT_TUTORIAL_ID = "tutorial" ,

	EVENT_NEWS_ID = "news" ,

	EVENT_NEWSLETTER_ID = "newsletter" ,

	EVENT_RESPONSIBLE_AB_ID = "responsible_ab" ,

	EVENT_INFO_FAQ = "info_faq";

	/**
	 * Warply user tags.
	 * */
	public static final String TAG_USER_HAS_SEEN_RECIPE	= "user_has_seen_recipe:%s" ,

	TAG_USER_ADDED_AB_CARD = "user_has_add_av_card" ,

	TAG_USER_DELETED_AB_CARD = "user_has_remove_av_card";

    /**
     * Keeps a weak reference to the application, used to initialize the SDK on each call.
     * @param context the application
     */
    public static void initialize(Application context) {
    	// A later call replaces the stored reference.
    	sContext = new WeakReference<>(context);
    }

    /**
     * Adds a tag to current user ie device.
     * @param tag tag to be added
     */
    public static void trackTag(String tag) {
    	// Each call runs the SDK initializer before the manager call.
    	Warply.getInitializer(sContext.get()).init();
    	// TAG_USER_HAS_SEEN_RECIPE must be formatted first, e.g. id 42 gives
    	// "user_has_seen_recipe:42".
    	WarplyUserManager.addTag(tag);
    }

    /**
     * Remove tags from user ie device.
     * @param tags array of tags to be removed
     */
    public static void removeTags(String... tags) {
    	Warply.getInitializer(sContext.get()).init();
		WarplyUserManager.removeTags(tags);
    }

    /**
     * Remove tag from user ie device.
     * @param tag tag to be removed
     */
    public static void removeTag(String tag) {
		Warply.getInitializer(sContext.get()).init();
		WarplyUserManager.removeTag(tag);
	}

    /**
     * Tracks an analytics event
     * @param id event id
     * @param productId product identifier
     * @param meta extra event data
     */
    public static void trackEvent(String id, String productId, JSONObject meta) {
		Warply.getInitializer(sContext.get()).init();
		// Ids ending in %s need String.format first: EVENT_USER_HAS_SEEN_RECIPE with recipe 42
		// becomes "user_has_seen_recipes:42". EVENT_WINES_ID becomes "wines_recipe:42".
		WarplyAnalyticsManager.logEvent(id, productId, meta);
	}
    
}
