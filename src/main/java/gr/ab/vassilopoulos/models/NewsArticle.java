/*
 * Copies five string fields of one news article out of a JSON object when it is built, then only
 * exposes them through getters. Each optString call yields an empty string for an absent key
 * instead of throwing, so a partial JSON object still builds an article.
 */
package gr.ab.vassilopoulos.models;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsArticle implements Serializable {

	private String mDate;
	private String mTitle;
	private String mText;
	private String mImageURL;
	private String mURL;

	public NewsArticle(JSONObject json) {
		mDate = json.optString("date");
		mTitle = json.optString("title");
		mText = json.optString("text");
		mImageURL = json.optString("image_url");
		mURL = json.optString("url");
	}

	public String getmDate() {
		return this.mDate;
	}

	public String getmImageURL() {
		return this.mImageURL;
	}

	public String getmText() {
		return this.mText;
	}

	public String getmTitle() {
		return this.mTitle;
	}

	public String getmURL() {
		return this.mURL;
	}
}
