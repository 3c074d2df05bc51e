/*
 * Maps a store's type between the text in store JSON, compared without regard to case, and the id
 * of the filter checkbox for that type. Both lookups scan the constants in order and fall back to
 * DEFAULT when nothing matches.
 */
package gr.ab.vassilopoulos.models;

import gr.ab.vassilopoulos.R;

public enum StoreType {
    /**
     * The empty JSON name means a missing store_type, or a null one, resolves to DEFAULT.
     */
    DEFAULT(0, ""),

    STORE_TYPE_AB(R.id.cb_store_type_ab, "AB"),
    STORE_TYPE_AB_CITY(R.id.cb_store_type_ab_city, "AB City"),
    STORE_TYPE_AB_FOOD_MARKET(R.id.cb_store_type_ab_food_market, "AB Food Market"),
    STORE_TYPE_AB_SHOP_N_GO(R.id.cb_store_type_ab_shop_n_go, "AB Shop&Go"),
    ;

    private int checkBoxId;
    private String jsonName;

    StoreType(int checkBoxId, String jsonName) {
        this.checkBoxId = checkBoxId;
        this.jsonName = jsonName;
    }

    /**
     * Null becomes "", and lowercasing both sides lets "ab city" match "AB City".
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

    public static StoreType fromJsonValue (String jsonValue) {
        for (StoreType storeType : values()) {
            if (storeType.belongsTo(jsonValue))
                return storeType;
        }
        return DEFAULT;
    }

    /**
     * An unlisted id, or 0, which is DEFAULT's own id, gives DEFAULT.
     */
    public static StoreType fromCheckBoxId (int checkBoxId) {
        for (StoreType storeType : values()) {
            if (storeType.belongsTo(checkBoxId))
                return storeType;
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
