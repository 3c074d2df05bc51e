package gr.ab.vassilopoulos.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import gr.ab.vassilopoulos.ABv2Application;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.models.Store;
import gr.ab.vassilopoulos.ui.views.MapInfoView;
import gr.ab.vassilopoulos.util.Constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws store markers and count bubbles, and shows the info view for the store whose marker was
 * tapped.
 */
public class LocationClusterRenderer extends DefaultClusterRenderer<Store>
                                     implements GoogleMap.OnMarkerClickListener,
                                     GoogleMap.OnMapClickListener {
    private static final int MAX_LABEL_LENGTH = 3;
    /**
     * Groups of one or two stores are drawn as separate markers.
     */
    private static final int MIN_CLUSTER_ITEMS = 3;

    private final MapInfoView mInfoWindow;
    private Context mContext;

    // Cluster marker's icon and its text
    private Bitmap mClusterBgr;
    private Rect mClusterLabelBounds = new Rect();
    private Paint mClusterLabelPaint;

    // Used to handle the click calls properly
    private Map<String, Store> mMarkersCache;
    private SparseArray<String> mStoreRegionMarkerCache;


    public LocationClusterRenderer(Context context, GoogleMap map, ClusterManager<Store> clusterManager) {
        super(context, map, clusterManager);

        mContext = context;

        // Marker id to store; mStoreRegionMarkerCache maps store id back to marker id so a store
        // can be found from a list selection.
        mMarkersCache = Collections.synchronizedMap(new HashMap<String, Store>());
        mStoreRegionMarkerCache = new SparseArray<String>();

        // Precalculate the bitmap for cluster markers
        int clusterSize = mContext.getResources().getDimensionPixelSize(R.dimen.map_cluster_size);
        // Drawn once; every cluster icon starts from a copy of this bitmap.
        mClusterBgr = Bitmap.createBitmap(clusterSize, clusterSize, Bitmap.Config.ARGB_8888);
        Canvas clusterCanvas = new Canvas(mClusterBgr);

        Drawable markerBgr = ResourcesCompat.getDrawable(mContext.getResources(),
                                                           R.drawable.map_cluster,
                                                           mContext.getTheme());
        markerBgr.setBounds(0, 0, clusterSize, clusterSize);
        markerBgr.draw(clusterCanvas);

        // Set paint properties for drawing the cluster count on it
        mClusterLabelPaint = new Paint();
        mClusterLabelPaint.setAntiAlias(true);
        mClusterLabelPaint.setColor(Color.WHITE);
        mClusterLabelPaint.setTypeface(ABv2Application.getPfHandbookProRegular(context));
        mClusterLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Map info window
        mInfoWindow = (MapInfoView) ((MainActivity) mContext).findViewById(R.id.map_info_view);
    }

    @Override
    protected void onClusterItemRendered(Store clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        mMarkersCache.put(marker.getId(), clusterItem);
        mStoreRegionMarkerCache.put(clusterItem.getId(), marker.getId());
    }

    @Override
    protected void onBeforeClusterItemRendered(Store store, MarkerOptions markerOptions) {
        markerOptions.icon(getPinFromResId(R.drawable.ic_store_marker));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Store> cluster, MarkerOptions markerOptions) {
        // Handle number to show on map cluster bubble
        Bitmap iconBgrBmp = mClusterBgr.copy(Bitmap.Config.ARGB_8888, true);

        String text = String.valueOf(cluster.getSize());
        // Counts above three digits are cut to two digits plus a dot, e.g. 1234 becomes "12.".
        if (text.length() > MAX_LABEL_LENGTH) {
            text = text.substring(0, 2) + ".";
        }

        // Three-character labels, from 100 up, use the smaller text size.
        mClusterLabelPaint.setTextSize(
                text.length() >= MAX_LABEL_LENGTH ?
                        mContext.getResources().getDimensionPixelSize(R.dimen.text_x_small) :
                        mContext.getResources().getDimensionPixelSize(R.dimen.text_normal));

        mClusterLabelPaint.getTextBounds(text, 0, text.length(), mClusterLabelBounds);

        float x = iconBgrBmp.getWidth() / 2.0f;
        // Centres the text vertically. bounds.top is negative (above the baseline), e.g. height
        // 60, text height 20, top -20 gives y = 20 + 20 = 40.
        float y = (iconBgrBmp.getHeight() - mClusterLabelBounds.height()) / 2.0f - mClusterLabelBounds.top;

        // Draw text
        new Canvas(iconBgrBmp).drawText(text, x, y, mClusterLabelPaint);

        // Get cluster icon
        markerOptions.icon(getPinFromBitmap(iconBgrBmp));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Store> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_ITEMS;
    }

    @Override
    public void onMapClick(LatLng position) {
        if (mInfoWindow != null) {
            mInfoWindow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Cluster markers are not in this cache, so they return null here.
        Store store = mMarkersCache.get(marker.getId());
        if (store != null) {
            // Setup and display the info window associated with clicked marker
            mInfoWindow.init(store);
            mInfoWindow.setVisibility(View.VISIBLE);
        } else {
            // Hide window in case user clicked on a clustered marker
            if (mInfoWindow.isShown())
                mInfoWindow.setVisibility(View.GONE);
        }

        // Return false to indicate that we are not consuming the event
        return false;
    }

    public void hideMapInfoWindow() {
        // Hides map info window if it is shown
        if (mInfoWindow.isShown())
            mInfoWindow.setVisibility(View.GONE);
    }

    /**
     * storeId -1 means nothing is selected. Returns the store position to focus on, or null when
     * the store has no rendered marker.
     */
    public LatLng onStoreSelected(int storeId) {
        Store selectedStore = null;

        // Get correct marker id from pressed store id
        if (storeId != -1) {
            String markerId = mStoreRegionMarkerCache.get(storeId);

            // Retrieve correct store by marker id from the markers cache
            selectedStore = mMarkersCache.get(markerId);
        }

        if (selectedStore != null) {
            // Display the info window and return the marker position to focus on
            mInfoWindow.init(selectedStore);
            mInfoWindow.setVisibility(View.VISIBLE);

            return selectedStore.getPosition();
        } else {
            // Hide window in case there is no marker to focus on
            if (mInfoWindow.isShown())
                mInfoWindow.setVisibility(View.GONE);

            return null;
        }
    }

    /**
     * The builder needs at least one point, so the fallback keeps build() from failing on an empty
     * list.
     */
    public LatLngBounds onStoreSelected(List<LatLng> searchedStoresLatLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (searchedStoresLatLngs.size() > 0) {
            for (LatLng latLng : searchedStoresLatLngs) {
                builder.include(latLng);
            }
        } else {
            // Fall back to Athens as nothing was found
            builder.include(Constants.ATHENS);
        }

        return builder.build();
    }

    /**
     * @param resId the resource id from drawables
     * @return the pin from the resources
     */
    public static BitmapDescriptor getPinFromResId(int resId){
        BitmapDescriptor pin = null;
        try {
            pin = BitmapDescriptorFactory.fromResource(resId);
        } catch(NullPointerException e) {
        }
        return pin;
    }

    /**
     * @param bmp the bitmap to be transformed into a pin
     * @return the pin from the bitmap
     */
    public static BitmapDescriptor getPinFromBitmap(Bitmap bmp){
        BitmapDescriptor pin = null;
        try {
            pin =  BitmapDescriptorFactory.fromBitmap(bmp);
        } catch(NullPointerException e) {}

        return pin;
    }

    /**
     * Only the marker-to-store map is cleared. Store ids still map to old marker ids, but lookups
     * then find no store until markers are rendered again.
     */
    public void clearMarkersCache() {
        if (mMarkersCache != null) {
            mMarkersCache.clear();
        }
    }
}
