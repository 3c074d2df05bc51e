/*
 * Loads whatever is stored under one Paper key on a background thread and passes it to the
 * listener on the main thread. Execute takes no arguments that are used; the key comes from the
 * constructor.
 */
package gr.ab.vassilopoulos;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import io.paperdb.Paper;

import java.util.List;

public class PaperDBReadTask extends AsyncTask<Object, Void, Object> {

    private final OnPaperDBReadListener mListener;
    private final String mPaperKey;

    public interface OnPaperDBReadListener {
        void onPaperDBReadFinished(Object object);
    }

    public PaperDBReadTask(OnPaperDBReadListener listener, String paperKey) {
        super();
        this.mListener = listener;
        this.mPaperKey = paperKey;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // A null result fails the SparseArray check, falls to the List branch and reaches the
        // listener as null.
        Object object = Paper.book().read(mPaperKey);
        // A SparseArray is returned as is. Anything else is cast to List. In both branches only
        // the size is logged, and only when the value is non-null.
        if (object instanceof SparseArray) {
            SparseArray<Object> favoritesMap = (SparseArray) object;
            if (favoritesMap != null)
                Log.d("Paper favorites read:", Integer.toString(favoritesMap.size()));
            return favoritesMap;
        } else {
            List recipesList = (List) object;
            if (recipesList != null)
                Log.d("Paper recipes read:", Integer.toString(recipesList.size()));
            return recipesList;
        }

    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // The listener may be null. It gets the object that was read, which may be null.
        if (mListener != null) {
            mListener.onPaperDBReadFinished(object);
        }
    }
}
