/*
 * Runs a five-page tutorial overlay inside MainActivity, advancing one page for each tap on the
 * next button. The current page is kept in mTutorialPage, which is reset to 1 whenever the view is
 * created and increases after every next tap. While the tutorial shows, the activity's drawer is
 * disabled and touches on the overlay are swallowed. After the fifth page the drawer is re-enabled
 * and the activity removes the tutorial container, whereas the close button reports to the host
 * through OnTutorialEndedListener instead.
 */
package gr.ab.vassilopoulos.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;

public class TutorialFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

    private static final String KEY_IS_FIRST_APP_INSTALL = "key_is_first_app_install";
    /**
     * Pages are toggled by hand, with only one visible at a time, in order from one to five.
     */
    private View mTutorialPageOne, mTutorialPageTwo, mTutorialPageThree, mTutorialPageFour, mTutorialPageFive;
    /**
     * A 1-based number for the page now visible, which onClick switches on.
     */
    private int mTutorialPage;
    private OnTutorialEndedListener mOnTutorialEndedListener;
    private View mTutorialPagesContainer;
    /**
     * Kept so that the container's gravity can be changed in place. The cast requires the
     * container's parent to be a FrameLayout.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, only an error is logged and the listener
        // stays null.
        try {
            mOnTutorialEndedListener = (OnTutorialEndedListener) context;
        } catch (ClassCastException cce) {
            Log.e(getClass().getCanonicalName(), context.toString() + " must implement OnTutorialEndedListener");
        }
    }

    /**
     * The flag is stored in the arguments so that it survives re-creation of the fragment, and
     * onViewCreated reads it to decide on the close button.
     */
    public static TutorialFragment newInstance(boolean isFirstAppInstall) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_IS_FIRST_APP_INSTALL, isFirstAppInstall);
        tutorialFragment.setArguments(arguments);

        return tutorialFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tutorial, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isFirstAppInstall = getArguments().getBoolean(KEY_IS_FIRST_APP_INSTALL);

        mTutorialPage = 1;

        mTutorialPagesContainer = view.findViewById(R.id.ll_tutorial_pages_container);

        mFrameLayoutParams = (FrameLayout.LayoutParams) mTutorialPagesContainer.getLayoutParams();

        View tvClose = view.findViewById(R.id.tv_tutorial_close);
        tvClose.setOnClickListener(this);

        // Visibility is changed only here, so on first install the close button keeps whatever
        // visibility the layout gives it.
        if (!isFirstAppInstall)
            tvClose.setVisibility(View.VISIBLE);

        // Returning true from onTouch consumes every touch on the container, so nothing beneath
        // the overlay reacts.
        view.findViewById(R.id.tutorial_container).setOnTouchListener(this);

        mTutorialPageOne = view.findViewById(R.id.tutorial_page_one);
        view.findViewById(R.id.tv_tutorial_next_page).setOnClickListener(this);
        mTutorialPageTwo = view.findViewById(R.id.tutorial_page_two);
        mTutorialPageThree = view.findViewById(R.id.tutorial_page_three);
        mTutorialPageFour = view.findViewById(R.id.tutorial_page_four);
        mTutorialPageFive = view.findViewById(R.id.tutorial_page_five);

        // we don't allow drawer to be opened
        ((MainActivity) getActivity()).setDrawerEnabled(false);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_tutorial_close:
                mOnTutorialEndedListener.onTutorialEnded();
                break;
            case R.id.tv_tutorial_next_page:

                switch (mTutorialPage) {

                    case 1:
                        mTutorialPageOne.setVisibility(View.GONE);
                        mTutorialPageTwo.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mTutorialPageTwo.setVisibility(View.GONE);
                        mTutorialPageThree.setVisibility(View.VISIBLE);
                        // From page three on, the pages container is aligned to the top. The
                        // params are set again so that the changed gravity takes effect.
                        mFrameLayoutParams.gravity = Gravity.TOP;
                        mTutorialPagesContainer.setLayoutParams(mFrameLayoutParams);
                        break;
                    case 3:
                        mTutorialPageThree.setVisibility(View.GONE);
                        mTutorialPageFour.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        mTutorialPageFour.setVisibility(View.GONE);
                        mTutorialPageFive.setVisibility(View.VISIBLE);
                        break;
                    // The last page ends the tutorial directly rather than through the listener:
                    // the drawer is turned back on first, and then the tutorial container is
                    // removed.
                    case 5:

                        ((MainActivity) getActivity()).setDrawerEnabled(true);
                        ((MainActivity) getActivity()).removeFragment(R.id.fl_tutorial_container);

                        break;

                }

                // After the last page the counter still moves on to 6, where no case matches, so
                // any further next taps do nothing.
                mTutorialPage++;

                break;

        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    public interface OnTutorialEndedListener {

        void onTutorialEnded();

    }
}
