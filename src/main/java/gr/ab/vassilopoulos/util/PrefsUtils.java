/*
 * Static wrapper over the app's default SharedPreferences for settings, cardholder data, cache
 * times, app-opening counts and offer-update times. initialize must run with the Application
 * before any other call, because every getter and setter reaches the preferences through that
 * weakly held context. Most writes use apply, while clearPrefs uses commit. clearIfAppUpdate wipes
 * every stored value when the installed version name differs from the saved one and then saves the
 * new name. Getters return fixed defaults for keys never written or wiped.
 */
package gr.ab.vassilopoulos.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

public class PrefsUtils {

    /*
    Prefs keys
     */

    //Push
    private final static String KEY_PUSH_ON = "key_push_on";

    //Version Name
    private static final String KEY_APP_VERSION = "key_app_version";

    //Location
    private static final String KEY_NO_USE_LOCATION_SERVICES = "key_no_use_location_services";

    //First time launch
    private static final String KEY_FIRST_TIME_APP_INSTALLATION = "key_first_time_app_installation";

    //First n openings
    private static final String KEY_APP_OPENINGS = "key_app_openings";

    // ShowOffers not logged-in users
    private static final String KEY_SHOW_OFFERS_FOR_NO_LOGIN_USERS = "show_offers_for_no_login_users";
    private static final String KEY_LAST_UPDATE_SHOW_OFFER_TIME_STAMP = "last_update_show_offer_time_stamp";

    //AB values
    private static final String KEY_AB_CARDHOLDER_NAME = "key_ab_cardholder_name";
    private static final String KEY_AB_CARDHOLDER_EMAIL = "key_ab_cardholder_email";
    private static final String KEY_AB_CARD_NUMBER = "key_ab_card_number";

    /*
        Stored values
     */
    private static WeakReference<Application> sContext;

    /**
     * Kept only in memory, not in preferences, and reset to 0 on each initialize.
     */
    public static int scanTries;

    public static void initialize(Application context) {
        sContext = new WeakReference<>(context);
        scanTries = 0;
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(sContext.get());
    }


    /*
    Clear SharedPrefs
     */
    public static void clearPrefs() {
        // commit writes to disk synchronously before returning; its success flag is ignored.
        getPrefs()
                .edit()
                .clear()
                .commit();
    }

    public static void clearIfAppUpdate(Context context) {
        // Stays "" when the package lookup fails, and with nothing stored yet that equals the ""
        // default, so nothing is cleared.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // A version name other than the stored one, including the first launch, when nothing is
        // stored, triggers the wipe.
        if (!version.equals(getPrefs().getString(KEY_APP_VERSION, ""))) {
            // The wipe also removes the card number, so ABUtils.isUserLoggedIn reports false until
            // a number is saved again.
            getPrefs().edit().clear().apply();
            // Written in a second edit after the clear, so the new version name is kept and not
            // erased.
            getPrefs().edit().putString(KEY_APP_VERSION, version).apply();
        }

    }

    /*
   FOR LOCATIONS
    */
    public static boolean getNoUseLocationServices() {
        return getPrefs().getBoolean(KEY_NO_USE_LOCATION_SERVICES, false);
    }

    public static void setNoUseLocationServices(boolean noUseLocationServices) {
        getPrefs().edit().putBoolean(KEY_NO_USE_LOCATION_SERVICES, noUseLocationServices).apply();
    }

    /*
       FOR PUSH
        */
    public static boolean getIsPushOn() {
        // Push counts as on until a false is stored.
        return getPrefs().getBoolean(KEY_PUSH_ON, true);
    }

    public static void setPushOn(boolean isOn) {
        getPrefs().edit().putBoolean(KEY_PUSH_ON, isOn).apply();
    }


    /*
   AB VALUES
   */

    public static void setCardHolderName(String cardHolderName) {
        getPrefs().edit().putString(KEY_AB_CARDHOLDER_NAME, cardHolderName).apply();
    }

    public static String getCardHolderName() {
        return getPrefs().getString(KEY_AB_CARDHOLDER_NAME, "");
    }

    public static void setCardNumber(String cardNumber) {
        getPrefs().edit().putString(KEY_AB_CARD_NUMBER, cardNumber).apply();
    }

    public static String getCardNumber() {
        // Returns "" when no card is stored; ABUtils.isUserLoggedIn relies on this emptiness.
        return getPrefs().getString(KEY_AB_CARD_NUMBER, "");
    }


    public static void setCardHolderEmail(String cardHolderEmail) {
        getPrefs().edit().putString(KEY_AB_CARDHOLDER_EMAIL, cardHolderEmail).apply();
    }

    public static String getCardHolderEmail() {
        return getPrefs().getString(KEY_AB_CARDHOLDER_EMAIL, "");
    }


    /*
    When data could be cached
     */
    public static long getLastCacheTime(String type) {
        // The type string is the key as given, with no prefix added here, and 0 means no time was
        // ever stored.
        return getPrefs().getLong(type, 0);
    }

    public static void setLastCacheTime(String type, long lastCachedTime) {
        getPrefs().edit().putLong(type, lastCachedTime).apply();
    }

    /*
    First time app installation
     */
    public static boolean getIsFirstAppInstallation() {
        // True until a false is stored, and true again after any clear.
        return getPrefs().getBoolean(KEY_FIRST_TIME_APP_INSTALLATION, true);
    }

    public static void setIsFirstAppInstallation(boolean isFirstTimeInstallation) {
        getPrefs().edit().putBoolean(KEY_FIRST_TIME_APP_INSTALLATION, isFirstTimeInstallation).apply();
    }

    public static void setNumberOfAppOpenings(int numberOfAppOpenings) {
        getPrefs().edit().putInt(KEY_APP_OPENINGS, numberOfAppOpenings).apply();
    }

    public static int getNumberOfAppOpenings() {
        // Constants.NULL (-1) tells a count never stored apart from a stored zero.
        return getPrefs().getInt(KEY_APP_OPENINGS, Constants.NULL);
    }

    /*
    Show offers for not logged-in users
     */

    public static boolean getShowOffersForNoLoginUsers() {
        // Offers are shown to users who are not logged in unless false is stored.
        return getPrefs().getBoolean(KEY_SHOW_OFFERS_FOR_NO_LOGIN_USERS, true);
    }

    public static void setShowOffersForNoLoginUsers(boolean showOffersForNoLoginUsers) {
        getPrefs().edit().putBoolean(KEY_SHOW_OFFERS_FOR_NO_LOGIN_USERS, showOffersForNoLoginUsers).apply();
    }

    public static void setLastUpdateShowOffersTimeStamp(long timeStamp) {
        getPrefs().edit().putLong(KEY_LAST_UPDATE_SHOW_OFFER_TIME_STAMP, timeStamp).apply();
    }

    public static long getLastUpdateShowOffersTimeStamp() {
        // 0 when no update time has been stored, as on first run or after a clear.
        return getPrefs().getLong(KEY_LAST_UPDATE_SHOW_OFFER_TIME_STAMP, 0L);
    }
}
