package gr.ab.vassilopoulos.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the drawer for a result. It only answers RESULT_OK; MainActivity then shows the
 * tutorial overlay (TutorialFragment) itself.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
