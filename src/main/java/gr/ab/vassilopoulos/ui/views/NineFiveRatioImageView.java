/*
 * An ImageView whose width is set to nine fifths of the height it is offered, replacing whatever
 * width its parent proposes.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NineFiveRatioImageView extends ImageView {

    public NineFiveRatioImageView(Context context) {
        super(context);
    }

    public NineFiveRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineFiveRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Integer math: a height of 100 px gives a width of 180, 101 gives 909 / 5 = 181, and a
        // height size of 0 gives 0. The width spec is EXACTLY, while the height spec passes
        // through unchanged.
        int widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(heightSize * 9 / 5, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpecNew, heightMeasureSpec);
    }
}
