/*
 * Keeps a list of stores sorted for a RecyclerView: by straight-line distance from the user's
 * location when one is known, otherwise by name ignoring case. Every data change (update, append,
 * clear) and every new location goes through updateView. That method sorts a copy in a background
 * SortTask and notifies the view once the order is written back. Binding also sets each row's
 * distance before the base class binds the row data.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import gr.ab.vassilopoulos.models.Store;
import gr.ab.vassilopoulos.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.ui.views.StoreViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoresRecyclerViewArrayAdapter extends RecyclerViewArrayAdapter<Store, StoreViewHolder> {

    /**
     * Null until the first updateSourceLocation; while null, rows show a distance of 0 and sorting
     * is by name.
     */
    private LatLng mCurrentUserLocation;

    public StoresRecyclerViewArrayAdapter() {
        super(StoreViewHolder.class);
    }

    @Override
    public void updateData(List<Store> newData) {
        super.updateData(newData);

        // The base class has already notified once, so rows may show unsorted until the sort task
        // finishes and notifies again.
        updateView();
    }

    @Override
    public void addData(List<Store> newData) {
        super.addData(newData);

        updateView();
    }

    @Override
    public void clear() {
        super.clear();

        // The list is now empty, so updateView only notifies.
        updateView();
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        if(holder != null)
        {
            Store store = getItem(position);
            if(store != null)
            {
                // Distance is in metres from SphericalUtil; with no location it is set to 0 rather
                // than skipped.
                double distance = mCurrentUserLocation != null
                        ? SphericalUtil.computeDistanceBetween(mCurrentUserLocation, store.getPosition())
                        : 0;
                holder.setDistance(distance);
            }
        }

        // The distance is set first; the base bind then binds the store and its click listener.
        super.onBindViewHolder(holder, position);
    }

    public void updateSourceLocation(LatLng updatedLocation) {
        // An equal location returns early, so repeated fixes at the same point start no sort. A
        // null update after a real one still passes and switches to name order.
        if(mCurrentUserLocation == null || !mCurrentUserLocation.equals(updatedLocation)) {
            mCurrentUserLocation = updatedLocation;
            updateView();
        }
    }

    private void updateView() {
        // Sort locations and notify UI
        if(!isEmpty()) {
            Comparator<Store> comparator = (mCurrentUserLocation == null)
                        ? getNameComparator()
                        : getDistanceComparator();
            // Sorting runs off the main thread, so the adapter shows the previous order until
            // onPostExecute.
            new SortTask(comparator).execute();
        } else {
            notifyDataSetChanged();
        }
    }

    private Comparator<Store> getDistanceComparator() {
        return new Comparator<Store>() {
            @Override
            public int compare(Store lhs, Store rhs) {
                // Both distances are recomputed on every comparison, about n log n great-circle
                // calculations per sort.
                double lDistance = SphericalUtil.computeDistanceBetween(mCurrentUserLocation, lhs.getPosition());
                double rDistance = SphericalUtil.computeDistanceBetween(mCurrentUserLocation, rhs.getPosition());
                return Double.compare(lDistance, rDistance);
            }
        };
    }

    private Comparator<Store> getNameComparator() {
        return new Comparator<Store>() {
            @Override
            public int compare(Store lhs, Store rhs) {
                    // Case-insensitive order, e.g. "alpha" sorts before "Beta".
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        };
    }

    private class SortTask extends AsyncTask<Void, Void, Void> {

        private Comparator<Store> mComparator;
        // A copy taken on the main thread is sorted, so rows bound or stores added meanwhile
        // never meet a list that is being sorted.
        private List<Store> mSource = getItems();
        private List<Store> mSorted = new ArrayList<>(mSource);

        public SortTask(Comparator<Store> comparator) {
            this.mComparator = comparator;
        }

        protected Void doInBackground(Void... v) {
            // Sorts the copy off the main thread; the UI is notified only after sorting finishes.
            Collections.sort(mSorted, mComparator);

            return null;
        }

        protected void onPostExecute(Void v) {
            // The order is written back here, on the main thread. A list changed meanwhile is left
            // to the sort that its change started.
            if (getItems() == mSource && mSource.size() == mSorted.size()) {
                Collections.copy(mSource, mSorted);
            }
            try {
                // An IllegalStateException from the notify is printed rather than thrown, so a
                // late task cannot crash the app.
                notifyDataSetChanged();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
            }
        }
    }
}
