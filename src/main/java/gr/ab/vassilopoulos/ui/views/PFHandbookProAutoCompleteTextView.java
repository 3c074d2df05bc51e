/*
 * An autocomplete text field that applies one of the application's custom faces based on its
 * android:textStyle. The constructors that take attributes read the style into mTextStyleIndex
 * before inflation finishes, and onFinishInflate then sets bold for 1, italic for 2 and regular
 * for every other value, including a missing attribute.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import gr.ab.vassilopoulos.ABv2Application;

public class PFHandbookProAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Defaults to 0, the regular face.
     */
    private int mTextStyleIndex = 0;

    public PFHandbookProAutoCompleteTextView(Context context) {
        super(context, null);
    }

    public PFHandbookProAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context, attrs);
    }

    public PFHandbookProAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context, attrs);
    }

    private void loadViews(Context context, AttributeSet attrs) {
        // Nothing is read in the layout editor or without attributes, leaving the index at 0.
        if (!isInEditMode() && attrs != null) {
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The custom faces are not loaded in the layout editor.
        if (!isInEditMode()) {
            // Typeface.BOLD is 1 and Typeface.ITALIC is 2; bold|italic, value 3, reaches the
            // regular branch.
            if (mTextStyleIndex == Typeface.BOLD) {
                setTypeface(ABv2Application.getPFHandBookProBold(getContext()));
            } else if (mTextStyleIndex == Typeface.ITALIC) {
                setTypeface(ABv2Application.getPfHandbookProItalic(getContext()));
            } else {
                setTypeface(ABv2Application.getPfHandbookProRegular(getContext()));
            }
        }
    }
}
