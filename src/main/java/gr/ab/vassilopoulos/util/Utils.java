/*
 * Static helpers with no shared state: a time check for the offers refresh, keyboard and layout
 * helpers for views, Bundle comparison, date and distance formatting, reflective JSON array
 * parsing, an email check and a Wi-Fi check. Each call stands alone, and none needs another to run
 * first.
 */
package gr.ab.vassilopoulos.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import gr.ab.vassilopoulos.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * True when more than MINIMUM_SHOW_OFFERS_UPDATE has passed since lastUpdate (0 = never).
     */
    public static boolean isNeedUpdateShowOffers(long lastUpdate) {
        // A lastUpdate of 0 gives the whole current epoch time as the gap, so it counts as long
        // ago, while a lastUpdate in the future gives a negative gap and false.
        return System.currentTimeMillis() - lastUpdate > Constants.MINIMUM_SHOW_OFFERS_UPDATE;
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same keys with equal values (nested bundles compared the same way); two nulls are equal.
     */
    public static boolean equalBundles(Bundle one, Bundle two) {
        if (one == null || two == null) {
            // Reached when at least one is null, and true only when both are.
            return one == two;
        }
        // Comparing key sets first lets the loop walk only one's keys and still catch keys that
        // only two has.
        if (!one.keySet().equals(two.keySet())) {
            return false;
        }
        for (String key : one.keySet()) {
            Object valueOne = one.get(key);
            Object valueTwo = two.get(key);
            // Nested bundles are compared by recursion because Bundle keeps Object's identity
            // equals. Other values use their own equals, so two distinct arrays with equal
            // contents count as different.
            if (valueOne instanceof Bundle && valueTwo instanceof Bundle) {
                if (!equalBundles((Bundle) valueOne, (Bundle) valueTwo)) {
                    return false;
                }
            } else if (valueOne == null ? valueTwo != null : !valueOne.equals(valueTwo)) {
                return false;
            }
        }
        return true;
    }

    public static String timeFormat(long millis, String pattern) {
        // A formatter is built per call, so none is shared between threads, and month or day names
        // follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean hasLolliPop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The array under key as a list: Strings for String.class, else one type(JSONObject) per
     * element. A missing object or key gives an empty list.
     */
    public static <T> List<T> parseJsonToList(JSONObject json, String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        JSONArray jArray = json != null ? json.optJSONArray(key) : null;
        if (jArray == null) {
            return list;
        }
        for (int i = 0; i < jArray.length(); i++) {
            // Strings are taken as they are, and optString turns a non-string element into its
            // text.
            if (type == String.class) {
                list.add(type.cast(jArray.optString(i)));
            } else {
                JSONObject jObject = jArray.optJSONObject(i);
                if (jObject != null) {
                    try {
                        // Any other type needs a public constructor taking a JSONObject.
                        // Non-object elements and elements whose construction throws are skipped,
                        // so the list can be shorter than the array.
                        list.add(type.getConstructor(JSONObject.class).newInstance(jObject));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Makes view as tall as reference whenever reference is laid out. Null view or reference does
     * nothing.
     */
    public static void setViewSizeForView(final View view, final View reference) {
        if (view == null || reference == null) {
            return;
        }
        reference.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int height = reference.getHeight();
                // Only a change is applied, so the relayout it causes ends here.
                if (height > 0 && params.height != height) {
                    params.height = height;
                    view.setLayoutParams(params);
                }
            }
        });
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkTypeWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Metres below 1 km (e.g. "850 μ"), else km with one decimal (e.g. "1.3 χλμ").
     */
    public static String formatDistance(Context context, double metres) {
        // Rounding comes before the check, so 999.6 m becomes 1000 and takes the km branch rather
        // than showing 1000 m.
        int rounded = (int) Math.round(metres);
        if (rounded < 1000) {
            return context.getString(R.string.lbl_distance_meters, rounded);
        }
        return context.getString(R.string.lbl_distance_km, metres / 1000);
    }
}
