/*
 * Base screen for the app. onStart finds the toolbar, points its back button at onBackPressed and
 * reports the start to the Warply session manager. onStop reports the stop. onResume and onPause
 * register and unregister a location-provider receiver, but only when a subclass has set
 * mLocationManagerRequired. The toolbar helpers all go through mToolBar, which is set only in
 * onStart, so they do nothing before then. The class also shows one toast and one error dialog at
 * a time, switches fragments tagged by class simple name, and keeps a paused flag that the
 * lifecycle callbacks update.
 */
package gr.ab.vassilopoulos.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.Utils;

import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.managers.WarplySessionManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String KEY_RECIPE = "key_recipe";

    private Toolbar mToolBar;
    private Toast mToast;
    private AlertDialog mErrorDialog;

    /**
     * Static, so every subclass shares one cached inbox request configuration.
     */
    public static final WarplyInboxRequest mDefaultInboxRequest = new WarplyInboxRequest().setUseCache(true).setCacheUpdateInterval(600000L); // 10 mins
    private boolean isInitialized = false;
    private boolean isPaused = false;
    /**
     * Subclasses must set this before onResume and keep it unchanged until onPause, because both
     * callbacks read it. Otherwise the receiver could be unregistered without being registered,
     * and Android throws IllegalArgumentException for that.
     */
    protected boolean mLocationManagerRequired = false;
    public static final String LOCATION_PROVIDER_INTENT_FILTER = LocationManager.PROVIDERS_CHANGED_ACTION;

    @Override
    protected void onStart() {
        super.onStart();
        isPaused = false;

        // This is the only place the toolbar is looked up, so the toolbar helpers below do nothing
        // until onStart has run.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        if(mToolBar != null) {
            View tbBtnBack = mToolBar.findViewById(R.id.btn_toolbar_back);

            if(tbBtnBack != null)
                tbBtnBack.setOnClickListener(this);
        }

        WarplySessionManager.onStartActivity(this);

        if (!isInitialized) {
            isInitialized = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
        WarplySessionManager.onStopActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        if(mLocationManagerRequired) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LOCATION_PROVIDER_INTENT_FILTER);

            super.registerReceiver(mLocationProviderChangedBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;

        if(mLocationManagerRequired) {
            unregisterReceiver(mLocationProviderChangedBroadcastReceiver);
        }
    }

    // hide keyboard by clicking outside the edit text
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the keyboard check applies only when an EditText had
        // focus as the touch began.
        View view = getCurrentFocus();

        boolean ret = false;

        // If a child throws while handling the touch, the exception is printed and the event is
        // reported as not handled, because ret stays false.
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view instanceof EditText) {
            // Focus is read again because the touch may have moved it to another view.
            view = getCurrentFocus();

            int scrcoords[] = new int[2];
            if (view != null) {
                view.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the view's parent coordinates. For example, a
                // view at screen x 100 with getLeft 20 and a touch at raw x 150 gives x = 150 + 20
                // - 100 = 70, which is then compared with the view's left and right edges.
                float x = ev.getRawX() + view.getLeft() - scrcoords[0];
                float y = ev.getRawY() + view.getTop() - scrcoords[1];

                // The keyboard is hidden only when the finger lifts outside the focused field's
                // bounds.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                    Utils.hideKeyboard(this);
                }
            }
        }

        return ret;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_toolbar_back) {
            onBackPressed();
        }
    }

    private boolean isInboxBtnRequired() {
        return findViewById(R.id.btn_toolbar_inbox) != null;
    }

    protected void updateInboxCounter(final int count) {
        if(mToolBar != null) {
            final View btnInbox = mToolBar.findViewById(R.id.btn_toolbar_inbox);

            if(btnInbox != null) {
                // Posting runs the update on the view's UI thread, so this can be called from
                // callbacks on other threads. A count of 3 shows "3"; 0 or a negative count hides
                // the badge.
                btnInbox.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvCounter = (TextView) btnInbox.findViewById(R.id.tv_toolbar_inbox_count);

                        if (count > 0) {
                            tvCounter.setText(String.valueOf(count));
                            tvCounter.setVisibility(View.VISIBLE);
                        } else
                            tvCounter.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public void setToolBarTitle(final String title) {
        if(mToolBar != null) {
            final TextView tvTitle = (TextView) mToolBar.findViewById(R.id.tv_toolbar_title);

            if (tvTitle != null) {
                // Posted for the same reason as the inbox counter: the title can be set from any
                // thread.
                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        tvTitle.setText(title);
                    }
                });
            }
        }
    }

    public void enableInboxButton(boolean enabled) {
        if(mToolBar != null) {
            View btnInbox = mToolBar.findViewById(R.id.btn_toolbar_inbox);

            if(btnInbox != null) {
                btnInbox.setEnabled(enabled);
            }
        }
    }

    public void showToast(String message) {
        // The earlier toast is cancelled first, so quick repeated calls replace the message
        // instead of queueing.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showErrorDialog() {
        showErrorDialog(getString(R.string.dlg_msg_network_error));
    }

    public void showErrorDialog(String text) {
        // Any dialog still showing is dismissed, so at most one error dialog is on screen.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        // The dialog is not cancelable, so only the Close button dismisses it.
        mErrorDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(text).setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mErrorDialog.dismiss();
            }
        }).create();

        // Once the activity is finishing, the dialog is built but not shown.
        if (!isFinishing()) {
            mErrorDialog.show();
        }
    }

    public void switchToFragment(Fragment fragment, int container) {
        // Defaults: no back stack, replace the container's content, and the standard open
        // transition.
        switchToFragment(fragment, container, false, true, true, -1, -1);
    }

    public void switchToFragment(Fragment fragment, int container, boolean backStackEnabled, boolean replace) {
        switchToFragment(fragment, container, backStackEnabled, replace, true, -1, -1);
    }

    /**
     * Fragments are tagged with their class simple name. If a fragment of the same class is
     * already added with equal arguments, no transaction runs; instead its onPause and onResume
     * are called directly to refresh it.
     */
    public void switchToFragment(Fragment fragment, int container, boolean backStackEnabled, boolean replace, boolean transition, int inAnim, int outAnim) {
        if (fragment != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());

            if (oldFragment != null && oldFragment.isAdded() && Utils.equalBundles(oldFragment.getArguments(), fragment.getArguments())) {
                oldFragment.onPause();
                oldFragment.onResume();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (replace) {
                    transaction.replace(container, fragment, fragment.getClass().getSimpleName());
                } else {
                    transaction.add(container, fragment, fragment.getClass().getSimpleName());
                }

                if (backStackEnabled) {
                    transaction.addToBackStack(null);
                }

                if (transition) {
                    // A value of -1 for either animation falls back to the standard open
                    // transition.
                    if (inAnim == -1 || outAnim == -1) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    } else {
                        if (backStackEnabled) {
                            // With a back stack, the same pair of animations is also used for the
                            // pop enter and pop exit.
                            transaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
                        } else {
                            transaction.setCustomAnimations(inAnim, outAnim);
                        }
                    }

                }

                // Commits even after the activity state has been saved, so the change can be lost
                // if the activity is later restored.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void removeFragment(int container) {
        // Removes whatever fragment currently fills the container. If the container is empty,
        // nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentById(container);

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    private BroadcastReceiver mLocationProviderChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Reports enabled only when both the GPS and network providers are on; if either is
            // off, it reports false.
            boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            locationProviderChanged(enabled);
        }
    };

    /**
     * Hook that does nothing here; subclasses override it to react to provider changes.
     */
    protected void locationProviderChanged(boolean enabled) {
    }
}
