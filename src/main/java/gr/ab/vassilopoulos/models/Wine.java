/*
 * Holds one wine's details, copied from a JSON object at construction into final fields that only
 * getters expose, so a Wine never changes afterwards. parseJSONArray turns a JSON array into an
 * ordered list of wines, one per element. Every text field comes from optString, so an absent key
 * gives an empty string. The numeric rating comes from optInt, so an absent or unparseable rating
 * gives 0.
 */
package gr.ab.vassilopoulos.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wine implements Serializable {

	/**
	 * Pinned explicitly, so the serialized form keeps this identifier as long as the value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -5022035135966038110L;

	/**
	 * These are the JSON keys read by the constructor. Note that SERVING_TEMPERATURE maps to the
	 * shorter key "serving_temp".
	 */
	public static final String ADDITIONAL_INFO = "additional_info";
	public static final String AGING = "aging";
	public static final String ALCOHOL = "alcohol";
	public static final String AREA_ORIGIN = "area_origin";
	public static final String CONTENT_ML = "content_ml";
	public static final String RATING = "rating";
	public static final String COUNTRY = "country";
	public static final String GOES_WELL = "goes_well";
	public static final String PHOTO = "photo";
	public static final String PRODUCER = "producer";
	public static final String SCENTS = "scents";
	public static final String SERVING_TEMPERATURE = "serving_temp";
	public static final String TASTE = "taste";
	public static final String TITLE = "title";
	public static final String VARIETY = "variety";
	public static final String WINE_COLOR = "wine_color";
	public static final String WINE_TYPE = "wine_type";
	public static final String WINE_URL = "wine_url";

	/**
	 * Every field is final and there are no setters, so each value is exactly what the constructor
	 * read.
	 */
	private final String additionalInfo, aging, alcohol, areaOrigin,
			contentMl, country, goesWell, photo, producer, scents,
			servingTemperature, taste, title, variety, wineColor,
			wineType, wineUrl;

	/**
	 * Rating is the only numeric field. Alcohol, content and serving temperature are kept as the
	 * raw text from the JSON.
	 */
	private final int rating;

	public Wine(JSONObject json) {
		this.additionalInfo = json.optString(ADDITIONAL_INFO);
		this.aging = json.optString(AGING);
		this.alcohol = json.optString(ALCOHOL);
		this.areaOrigin = json.optString(AREA_ORIGIN);
		this.contentMl = json.optString(CONTENT_ML);
		this.rating = json.optInt(RATING);
		this.country = json.optString(COUNTRY);
		this.goesWell = json.optString(GOES_WELL);
		this.photo = json.optString(PHOTO);
		this.producer = json.optString(PRODUCER);
		this.scents = json.optString(SCENTS);
		this.servingTemperature = json.optString(SERVING_TEMPERATURE);
		this.taste = json.optString(TASTE);
		this.title = json.optString(TITLE);
		this.variety = json.optString(VARIETY);
		this.wineColor = json.optString(WINE_COLOR);
		this.wineType = json.optString(WINE_TYPE);
		this.wineUrl = json.optString(WINE_URL);
	}

	/**
	 * A null array yields an empty list rather than null. Element i of the array becomes element i
	 * of the list, so the order is preserved.
	 */
	public static ArrayList<Wine> parseJSONArray(JSONArray jsonarray) {
		ArrayList<Wine> wineList = new ArrayList<>();

		if (jsonarray == null)
			return wineList;

		// Declared outside the loop and reassigned on each pass. Each pass builds a new Wine from
		// that pass's object.
		JSONObject wineJson = null;
		int arraySize = jsonarray.length();
		for (int i = 0; i < arraySize; i++) {
			wineJson = jsonarray.optJSONObject(i);
			wineList.add(new Wine(wineJson));
		}
		return wineList;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public String getAging() {
		return aging;
	}

	public String getAlcohol() {
		return alcohol;
	}

	public String getAreaOrigin() {
		return areaOrigin;
	}

	public String getContentMl() {
		return contentMl;
	}

	public int getRating() {
		return rating;
	}

	public String getCountry() {
		return country;
	}

	public String getGoesWell() {
		return goesWell;
	}

	public String getPhoto() {
		return photo;
	}

	public String getProducer() {
		return producer;
	}

	public String getScents() {
		return scents;
	}

	public String getServingTemperature() {
		return servingTemperature;
	}

	public String getTaste() {
		return taste;
	}

	public String getTitle() {
		return title;
	}

	public String getVariety() {
		return variety;
	}

	public String getWineColor() {
		return wineColor;
	}

	public String getWineType() {
		return wineType;
	}

	public String getWineUrl() {
		return wineUrl;
	}
}
