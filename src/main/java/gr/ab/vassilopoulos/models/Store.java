/*
 * Models one store read from JSON. Its services become a set of StoreServices and its type a
 * StoreType. isServicesAvailable and isStoreType test a store against filter selections, where an
 * empty selection lets every store through. getPosition exposes the coordinates so a map
 * clustering library can place the store as a ClusterItem.
 */
package gr.ab.vassilopoulos.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store implements ClusterItem {

	private String address;
	private String fax;
	private String phones;
	private int id;
	/**
	 * A set, so repeated service names collapse into one entry. Text that is not recognised maps
	 * to StoreServices.DEFAULT.
	 */
	private HashSet<StoreServices> services;
	private double lon;
	private String image;
	private double lat;
	private String name;
	private String touchId;

    private StoreType storeType;

    private String region;
    private List<String> keywords;

	public Store() {

	}

	public Store(JSONObject jStore) {
		address = jStore.optString("address");
		fax = jStore.optString("fax");
		phones = jStore.optString("phones");

		id = jStore.optInt("id");
		services = new HashSet<StoreServices>();
		JSONArray jServices = jStore.optJSONArray("services");
		// If services is a non-empty array, each element is mapped. Otherwise the whole value is
		// read as a single string, and a missing key gives "", which maps to DEFAULT. So a
		// JSON-built store always has at least one entry.
		if (jServices != null && jServices.length() > 0) {
			for (int i = 0; i < jServices.length(); i++) {
				services.add(StoreServices.fromJsonValue(jServices.optString(i)));
			}
		} else {
			services.add(StoreServices.fromJsonValue(jStore.optString("services")));
		}
		// optDouble yields NaN for a missing or non-numeric coordinate, and that NaN is passed on
		// into getPosition.
		lon = jStore.optDouble("lon");
		image = jStore.optString("image");
		lat = jStore.optDouble("lat");
		name = jStore.optString("name");

        storeType = StoreType.fromJsonValue(jStore.optString("store_type"));

        region = jStore.optString("region");

        // keywords stays null, not empty, when the key is absent or the array has no elements.
        JSONArray jKeywords = jStore.optJSONArray("keywords");
        if (jKeywords != null && jKeywords.length() > 0) {
            keywords = new ArrayList<>();
            for (int i = 0; i < jKeywords.length(); i++) {
                keywords.add(jKeywords.optString(i));
            }
        }
        
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Joins the JSON names with ", " and then cuts the trailing two characters. For example,
	 * {SERVICE_PARKING, SERVICE_FREE_WIFI} gives "Parking, Wi-Fi", in HashSet iteration order. A
	 * set holding only DEFAULT gives "".
	 */
	public String getServices() {
		String services = "";
		if (this.services != null && this.services.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (StoreServices storeService : this.services) {
				sb.append(storeService.getJsonName()).append(", ");
			}
			services = sb.substring(0, sb.length() - 2);
		}
		return services;
	}

    /**
     * A null or empty filter matches every store. Otherwise every requested service must be in
     * this store's set.
     */
    public boolean isServicesAvailable(List<StoreServices> servicesList) {
        return servicesList == null || servicesList.isEmpty() || services.containsAll(servicesList);
    }

    /**
     * A null or empty list accepts any type. Otherwise this store's single type must appear in the
     * list.
     */
    public boolean isStoreType(List<StoreType> storeTypes) {
        return storeTypes == null || storeTypes.isEmpty() || storeTypes.contains(storeType);
    }

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTouchId() {
		return touchId;
	}

	public void setTouchId(String touchId) {
		this.touchId = touchId;
	}

    public String getRegion() {
        return region;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Builds a new LatLng on every call from the lat and lon read at construction.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }
}
