/*
 * An edit text that picks the bold, italic or regular face from the application class's static
 * font getters, according to the android:textStyle value in its XML. The attribute constructors
 * read that value into mTextStyleIndex, and onFinishInflate, which runs once inflation from XML
 * completes, applies the matching typeface.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import gr.ab.vassilopoulos.ABv2Application;

public class PFHandBookEditText extends AppCompatEditText {

    /**
     * Stays 0 unless textStyle is read, and 0 selects the regular face.
     */
    private int mTextStyleIndex = 0;

    public PFHandBookEditText(Context context) {
        super(context, null);
    }

    public PFHandBookEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context, attrs);
    }

    public PFHandBookEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the custom faces are skipped and the default font stays.
        if (!isInEditMode()) {
            // BOLD is 1 and ITALIC is 2. bold|italic gives 3, which matches neither, so the
            // regular face is used, just as for a missing attribute.
            if (mTextStyleIndex == Typeface.BOLD) {
                setTypeface(ABv2Application.getPFHandBookProBold(getContext()));
            } else if (mTextStyleIndex == Typeface.ITALIC) {
                setTypeface(ABv2Application.getPfHandbookProItalic(getContext()));
            } else {
                setTypeface(ABv2Application.getPfHandbookProRegular(getContext()));
            }
        }
    }

    private void loadViews(Context context, AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            // Reads the raw value from the Android namespace and returns 0 when the attribute is
            // absent.
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }
    }
}
