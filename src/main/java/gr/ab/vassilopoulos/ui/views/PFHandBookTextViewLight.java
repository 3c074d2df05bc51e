/*
 * A text view that receives the application's light face in onFinishInflate, once it has been
 * inflated from XML. In the layout editor the default font is kept. The constructors that take
 * attributes also read android:textStyle into mTextStyleIndex.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import gr.ab.vassilopoulos.ABv2Application;

public class PFHandBookTextViewLight extends AppCompatTextView {

    private int mTextStyleIndex = 0;

    public PFHandBookTextViewLight(Context context) {
        super(context, null);
    }

    public PFHandBookTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context, attrs);
    }

    public PFHandBookTextViewLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The light face is applied whatever textStyle the XML sets, so bold or italic values do
        // not change the face chosen here.
        if (!isInEditMode()) {
            setTypeface(ABv2Application.getPFHandbookProLight(getContext()));
        }
    }

    private void loadViews(Context context, AttributeSet attrs) {
        // Reads the raw attribute value from the Android namespace, 0 when it is missing.
        if (!isInEditMode() && attrs != null) {
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }
    }
}
