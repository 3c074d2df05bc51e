/*
 * Links each store service to a filter checkbox view id and to the name that service has in store
 * JSON. fromJsonValue matches JSON text without regard to case, and fromCheckBoxId matches a
 * checkbox id. Both scan the constants in declaration order, return the first match, and fall back
 * to DEFAULT. Store uses fromJsonValue while parsing, and the checkbox ids let a filter screen
 * turn ticked boxes into constants for Store.isServicesAvailable.
 */
package gr.ab.vassilopoulos.models;

import gr.ab.vassilopoulos.R;

public enum StoreServices {
    /**
     * DEFAULT and both working-hours constants share the JSON name "". Because DEFAULT is declared
     * first, empty or null text always maps to DEFAULT, and the working-hours constants can be
     * reached only by checkbox id.
     */
    DEFAULT(0, ""), WORKING_HOURS_OPEN(R.id.cb_working_hours_open, ""),
    WORKING_HOURS_OPEN_SUNDAYS(R.id.cb_working_hours_open_sundays, ""),

    SERVICE_BATTERY_RECYCLE(R.id.cb_service_batteries_recycle, "Ανακύκλωση Μπαταριών"),
    SERVICE_LIGHT_BULB_RECYCLE(R.id.cb_service_light_bulbs_recycle, "Φωτοκύκλωση"),
    SERVICE_OIL_RECYCLE(R.id.cb_service_oil_recycle, "Ανακύκλωση Λαδιού"),
    /**
     * These two constants have the same JSON name, so fromJsonValue always returns the
     * seven-ingredient one for that text. The two-ingredient one is reached only through its
     * checkbox id.
     */
    SERVICE_SEVEN_INGREDIENTS_RECYCLE(R.id.cb_service_seven_ingredients_recycle, "Ανακύκλωση 2 ή 7 υλικών"),
    SERVICE_TWO_INGREDIENTS_RECYCLE(R.id.cb_service_two_ingredients_recycle, "Ανακύκλωση 2 ή 7 υλικών"),

    SERVICE_ALPHA_ATM(R.id.cb_service_alpha_atm, "A.T.M. Alpha"),
    SERVICE_EUROBANK_ATM(R.id.cb_service_eurobank_atm, "A.T.M. Eurobank"),
    SERVICE_NBG_ATM(R.id.cb_service_nbg_atm, "A.T.M. Εθνική"),

    SERVICE_WESTERN_UNION(R.id.cb_service_western_union, "Αποστολή Χρημάτων"),
    SERVICE_HOME_ORDERS(R.id.cb_service_home_order, "Παράδοση στο Σπίτι"),
    SERVICE_PARKING(R.id.cb_service_parking, "Parking"),
    SERVICE_AB_TOUCHPOINT(R.id.cb_service_ab_touchpoint, "AB Touch Point"),
    SERVICE_BILL_PAYOFFS(R.id.cb_service_bill_payoffs, "Εξόφληση Λογαριασμών"),
    SERVICE_FREE_WIFI(R.id.cb_service_free_wifi, "Wi-Fi");


    private int checkBoxId;
    private String jsonName;

    StoreServices(int checkBoxId, String jsonName) {
        this.checkBoxId = checkBoxId;
        this.jsonName = jsonName;
    }

    /**
     * Null is treated as "". Both sides are lowercased with the default locale, so "wi-fi" matches
     * "Wi-Fi".
     */
    private boolean belongsTo(String jsonValue) {
        if (jsonValue == null) {
            jsonValue  = "";
        }
        return this.jsonName.toLowerCase().equals(jsonValue.toLowerCase());
    }

    private boolean belongsTo(int checkBoxId) {
        return this.checkBoxId == checkBoxId;
    }

    public static StoreServices fromJsonValue (String jsonValue) {
        for (StoreServices storeServices : values()) {
            if (storeServices.belongsTo(jsonValue))
                return storeServices;
        }
        return DEFAULT;
    }

    /**
     * DEFAULT's id is 0, so an id of 0 or any unlisted id gives DEFAULT.
     */
    public static StoreServices fromCheckBoxId (int checkBoxId) {
        for (StoreServices storeServices : values()) {
            if (storeServices.belongsTo(checkBoxId))
                return storeServices;
        }
        return DEFAULT;
    }

    public int getCheckBoxId() {
        return checkBoxId;
    }

    public String getJsonName() {
        return jsonName;
    }
}
