/*
 * A vertical layout whose header opens and closes a content view. Header and content come either
 * from XML attributes naming child ids, which onFinishInflate resolves once the children exist, or
 * from setViews at runtime, which replaces all children. The title and indicator are looked up
 * inside the header. toggle flips the shared isExpanded flag, rotates the indicator, shows or
 * hides the content and then notifies the listener. The layout is its own click listener, so a tap
 * anywhere that no child consumes toggles it.
 */
package gr.ab.vassilopoulos.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;

public class ExpandableView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts collapsed, matching the content being set to GONE whenever views are attached.
     */
    private boolean isExpanded = false;
    /**
     * When false, toggle returns at once without changing state.
     */
    private boolean isExpandable = true;

    private int mHeaderViewResId;
    private int mContentViewResId;
    private int mIndicatorResId;
    private int mTitleResId;

    private ImageView mIvHeaderIndicator;

    private View mContent;

    private TextView mTvHeaderLabel;

    private OnExpandableViewStateChangeListener mExpandableViewStateChangeListener;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context, attrs);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context, attrs);
    }

    /**
     * Resource ids are View.NO_ID when the attribute is missing, and onFinishInflate treats
     * View.NO_ID as "not set".
     */
    protected void loadViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView);
            if (a != null) {
                try {
                    mHeaderViewResId = a.getResourceId(R.styleable.ExpandableView_expHeader, View.NO_ID);
                    mContentViewResId = a.getResourceId(R.styleable.ExpandableView_expContent, View.NO_ID);
                    mTitleResId = a.getResourceId(R.styleable.ExpandableView_expTitle, View.NO_ID);
                    mIndicatorResId = a.getResourceId(R.styleable.ExpandableView_expIndicator, View.NO_ID);
                } catch (Throwable e) {
                    a.recycle();
                    throw e;
                }
            }
            a.recycle();
        }

        setOrientation(VERTICAL);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must be given; with either one missing, nothing is wired, mContent stays null
        // and toggle does nothing.
        if (mHeaderViewResId != View.NO_ID && mContentViewResId != View.NO_ID) {
            // Header and content are already children from inflation, so they are only located
            // here and passed with removePrevious false to avoid adding them a second time.
            View headerView = findViewById(mHeaderViewResId);
            View contentView = findViewById(mContentViewResId);
            setViews(headerView, contentView, false);
        }
    }

    @Override
    public void onClick(View v) {
        toggle(true);
    }

    public void setViews(View headerView, View contentView) {
        setViews(headerView, contentView, true);
    }

    /**
     * With removePrevious true the layout is cleared and the header is added before the content,
     * which puts the header on top in the vertical layout.
     */
    private void setViews(View headerView, View contentView, boolean removePrevious) {
        if (removePrevious) {
            removeAllViews();
        }

        if (headerView != null) {
            // A title or indicator id that was not set is View.NO_ID, for which findViewById
            // returns null; setTitle, toggle and setExpandable all check these fields for null.
            mTvHeaderLabel = (TextView) headerView.findViewById(mTitleResId);
            mIvHeaderIndicator = (ImageView) headerView.findViewById(mIndicatorResId);
            if (removePrevious) {
                addView(headerView);
            }
        }

        // Content is taken only together with a header; a null header leaves any earlier content
        // in place.
        if (headerView != null && contentView != null) {
            mContent = contentView;

            mContent.setVisibility(GONE);
            if (removePrevious) {
                addView(mContent);
            }
        }
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * Passing false changes the state in code without calling the listener.
     */
    public void toggle(boolean notify) {
        if (mContent == null || !isExpandable) {
            return;
        }

        isExpanded = !isExpanded;

        if (mIvHeaderIndicator != null) {
            // Expanding rotates the indicator from 0 to 90 degrees and collapsing rotates it from
            // 90 back to 0, over 250 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvHeaderIndicator, "rotation", isExpanded ? 0 : 90, isExpanded ? 90 : 0);
            objectAnimator.setDuration(250);
            objectAnimator.start();
        }

        mContent.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        if (mExpandableViewStateChangeListener != null && notify) {
            // The listener receives the new state, true right after expanding.
            mExpandableViewStateChangeListener.onExpandableViewStateChanged(this, isExpanded);
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
        if (mIvHeaderIndicator != null) {
            // INVISIBLE rather than GONE keeps the indicator's space so the header does not shift.
            // An already expanded content stays visible; only later toggles are blocked.
            mIvHeaderIndicator.setVisibility(isExpandable ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setTitle(CharSequence title) {
        if (mTvHeaderLabel != null) {
            mTvHeaderLabel.setText(title);
        }
    }

    public void setOnExpandableViewStateChangeListener(OnExpandableViewStateChangeListener l) {
        mExpandableViewStateChangeListener = l;
    }

    public interface OnExpandableViewStateChangeListener {
        void onExpandableViewStateChanged(ExpandableView view, boolean expanded);
    }
}
