/*
 * Helpers for the Warply microapp backend and for AB Plus card numbers. Requests go out under the
 * microapp name, either as an object carrying only an action or as an object the caller builds.
 * parseDataResponse then pulls the response array out of the reply's context object and returns
 * null when any level is missing. checkIfAbPlusCardIsValid checks length, prefix and a weighted
 * check digit, and isUserLoggedIn counts any non-empty stored card number as a logged-in user.
 */
package gr.ab.vassilopoulos.util;

import android.text.TextUtils;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABUtils {

    public final static String AB_MICROAPP_NAME = "vassilopoulos";
    public final static String AB_MICROAPP_RESPONSE_NAME = "MAPP_VASSILOPOULOS";

    private final static String AB_PLUS_CARD_BIN = "047";
    private final static int AB_PLUS_CARD_LENGTH = 13;

    /**
     * Keys
     */
    public static final String ACTION = "action";
    public static final String CONTEXT = "context";


    /**
     * Send request messages
     */

    public static void getServerData(String action, CallbackReceiver<JSONObject> callback) {
        JSONObject data = new JSONObject();
        try {
            // When action is null, putOpt adds nothing and the request goes out with no action
            // key.
            data.putOpt(ACTION, action);
        } catch (JSONException ignored) {
        }
        Warply.postReceiveMicroappData(AB_MICROAPP_NAME, data, callback);
    }

    public static void postServerData(JSONObject data, CallbackReceiver<JSONObject> callback) {
        Warply.postReceiveMicroappData(AB_MICROAPP_NAME, data, callback);
    }

    /**
     * Check if card is valid
     *
     * @return true if the card is valid
     */
    public static boolean checkIfAbPlusCardIsValid(String cardNumber) {
        // The length is read before anything else, so a null card number throws
        // NullPointerException rather than returning false.
        if (cardNumber.length() != AB_PLUS_CARD_LENGTH) {
            return false;
        }
        String prefix = cardNumber.substring(0, 3);
        if (!prefix.equals(AB_PLUS_CARD_BIN)) {
            return false;
        }

        int sum = 0;
        int weight;
        int nextDigit;
        int checkDigitCalculated;
        int checkDigit;

        // Only the first twelve characters are weighted, 1 at even indexes and 3 at odd ones,
        // because the last character is the check digit.
        for (int i = 0; i < cardNumber.length() - 1; i++) {
            if (i % 2 == 0) {
                weight = 1;
            } else {
                weight = 3;
            }
            try {
                // Any non-digit character ends the check with false.
                nextDigit = Integer.parseInt(cardNumber.substring(i, i + 1));
                sum += weight * nextDigit;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Subtracting sum later leaves 10 - sum % 10: a weighted sum of 47 gives 3, and a sum of
        // 50 gives 10.
        checkDigitCalculated = sum + 10 - (sum % 10);
        try {
            checkDigit = Integer.parseInt(cardNumber.substring(cardNumber.length() - 1), cardNumber.length());
        } catch (NumberFormatException e) {
            return false;
        }

        // The final % 10 turns a 10 into 0, so a sum of 50 expects check digit 0 and a sum of 47
        // expects 3.
        return ((checkDigitCalculated - sum) % 10 == checkDigit);
    }

    /**
     * Returns the microapp response array from the context of the data.
     */
    public static JSONArray parseDataResponse(JSONObject data) {

        JSONObject jsonReturnObject;

        // Check if data is null
        if (data == null) {
            return null;
        }

        // Check if context has data
        jsonReturnObject = data.optJSONObject(CONTEXT);
        if (jsonReturnObject == null) {
            return null;
        }

        // optJSONArray returns null when the key is absent or holds no array, so callers must
        // handle null from every path.
        return jsonReturnObject.optJSONArray(AB_MICROAPP_RESPONSE_NAME);
    }

    public static boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(PrefsUtils.getCardNumber());
    }

}
