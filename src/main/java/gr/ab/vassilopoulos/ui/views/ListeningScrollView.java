/*
 * A ScrollView that forwards every scroll position change to one registered listener, passing
 * itself with the new and old horizontal and vertical offsets. The constructors that take
 * attributes also turn off the overscroll effect and fading edges.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListeningScrollView extends ScrollView {

    private OnScrollViewListener mOnScrollViewListener;

    public ListeningScrollView(Context context) {
        super(context);
    }

    public ListeningScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ListeningScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // No overscroll effect or edge fade is drawn at the ends of the scroll range.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's own scroll handling is done before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollViewListener != null) {
            // t is the new vertical offset and oldt the previous one. For example, 120 and 80 mean
            // the content moved up by 40 pixels as the user scrolled down.
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollViewListener(OnScrollViewListener scrollViewListener) {
        // Only one listener is held; setting another replaces it, and null stops forwarding.
        mOnScrollViewListener = scrollViewListener;
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ListeningScrollView scrollView, int l, int t, int oldl, int oldt);
    }

}
