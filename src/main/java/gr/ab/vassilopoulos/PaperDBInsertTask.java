/*
 * Moves a SparseArray or List onto a Paper storage key on a background thread, then notifies the
 * listener on the main thread once the work is done. The constructor fixes the key, execute
 * supplies the data, and onPostExecute reports completion.
 */
package gr.ab.vassilopoulos;

import android.os.AsyncTask;
import android.util.SparseArray;

import io.paperdb.Paper;

import java.util.List;

public class PaperDBInsertTask extends AsyncTask<Object, Void, Void> {

    private final OnDBInsertionListener mListener;
    private final String mPaperKey;

    public interface OnDBInsertionListener {
        void onDBInsertFinished();
    }

    public PaperDBInsertTask(OnDBInsertionListener listener, String paperKey) {
        super();
        this.mListener = listener;
        this.mPaperKey = paperKey;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Only the first argument is used. An empty collection deletes the key instead of storing
        // an empty value. An argument that is neither type leaves storage untouched, but the
        // listener is still notified.
        if (params[0] instanceof SparseArray) {
            SparseArray values = (SparseArray) params[0];
            if (values.size() == 0) {
                Paper.book().delete(mPaperKey);
            } else {
                Paper.book().write(mPaperKey, values);
            }
        } else if (params[0] instanceof List) {
            List values = (List) params[0];
            if (values.size() == 0) {
                Paper.book().delete(mPaperKey);
            } else {
                Paper.book().write(mPaperKey, values);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener may be null; onPostExecute runs on the main thread after doInBackground
        // returns.
        if (mListener != null) {
            mListener.onDBInsertFinished();
        }
    }
}
