/*
 * A text view that maps its android:textStyle to one of the application's custom faces. The
 * constructors that take attributes store the style value, and onFinishInflate, run after XML
 * inflation, chooses bold for 1, italic for 2 and regular for anything else.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import gr.ab.vassilopoulos.ABv2Application;

public class PFHandBookTextView extends AppCompatTextView {

    /**
     * The default of 0 means the regular face unless the XML sets a style.
     */
    private int mTextStyleIndex = 0;

    public PFHandBookTextView(Context context) {
        super(context, null);
    }

    public PFHandBookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context, attrs);
    }

    public PFHandBookTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor, where the default font is kept.
        if (!isInEditMode()) {
            // A combined bold|italic value of 3 falls through to the regular branch.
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
            // Reads the attribute as a raw int from the Android namespace, giving 0 if it is not
            // present.
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }
    }

}
