/*
 * App-wide constants: a -1 sentinel for unset integers, a default map position, date and time
 * patterns, preference keys and a cache prefix, and limits on scan tries, tutorial openings and
 * how often offers refresh.
 */
package gr.ab.vassilopoulos.util;

import com.google.android.gms.maps.model.LatLng;

public class Constants {

    public static final boolean LOG_ENABLED = true;

    /*SharedPrefs*/
    public static final String CACHE_PREFIX = "cache_";

    /**
     * Sentinel for an unset integer: RecipeViewHolder reads it as no difficulty, and PrefsUtils
     * returns it when the app-openings count was never stored.
     */
    public static final int NULL = -1;

    public static final LatLng ATHENS = new LatLng(37.9798, 23.7278);

    /*Logging*/
    public static final String BUGSENSE_ACRA_URL = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY";


    public static final String SCAN_AGAIN = "Πατήστε εδώ";

    public static final int MAX_SCAN_TRIES = 5;

    public static final int MAX_OPENINGS_WITH_TUTORIAL = 2;

    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_DAY_MONTH_FORMAT = "dd/MM";

    public static final String TIME_FULL_FORMAT = "HH:mm:ss";
    public static final String TIME_12_FORMAT = "h:mm aa";
    public static final String TIME_24_FORMAT = "HH:mm";

    /**
     * The quoted 'T' and 'Z' are literal text, so the Z is matched as a letter and not read as a
     * time zone offset.
     */
    public static final String DATE_TIME_FORMAT_EXTRA = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_TIME_FORMAT_SPACE = "yyyy-MM-dd' 'HH:mm:ss";

    public static final String KEY_FAVORITES = "key_favorites";

    /**
     * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000, small enough for the int
     * multiply not to overflow before it widens to long.
     */
    public static final long MINIMUM_SHOW_OFFERS_UPDATE = 12 * 60 * 60 * 1000; //minimum time to update ShowOffers

}
