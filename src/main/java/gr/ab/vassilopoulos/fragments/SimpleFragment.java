/*
 * Builds a full-screen category page from its argument Bundle. The page has a large image sized to
 * the display, a title strip with a resource background and the category name, and a content
 * layout inflated into a stub.
 */
package gr.ab.vassilopoulos.fragments;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;

public class SimpleFragment extends Fragment {

    public static String IMAGE_SOURCE = "IMAGE_SOURCE";
    public static String CATEGORY_NAME = "CATEGORY_NAME";
    public static String CATEGORY_COLOR = "CATEGORY_COLOR";
    public static String CONTENT_LAYOUT = "CONTENT_LAYOYT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prototype_layout, container, false);

        // Arguments must be set before the view is created. Missing int keys read back as 0 from
        // the Bundle, and CONTENT_LAYOUT must name a real layout for the stub to inflate.
        Bundle fragmentArguments = getArguments();

        int categoryColor = fragmentArguments.getInt(CATEGORY_COLOR);
        int contentLayout = fragmentArguments.getInt(CONTENT_LAYOUT);
        int imageSource = fragmentArguments.getInt(IMAGE_SOURCE);
        String categoryName = fragmentArguments.getString(CATEGORY_NAME);

        ImageView jumboImage = (ImageView) view.findViewById(R.id.jumbo_image);
        // The display size in pixels sets both the minimum and maximum height and width. A
        // 1080x1920 display, for example, pins the image bounds to exactly those values.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;
        jumboImage.setMinimumHeight(height);
        jumboImage.setMaxHeight(height);
        jumboImage.setMinimumWidth(width);
        jumboImage.setMaxWidth(width);

        jumboImage.setImageResource(imageSource);

        TextView tvPageTitle = (TextView) view.findViewById(R.id.tv_page_title);
        // CATEGORY_COLOR is used as a background resource id, not as a raw color value.
        tvPageTitle.setBackgroundResource(categoryColor);
        tvPageTitle.setText(categoryName);

        ViewStub contentPlaceholder = (ViewStub) view.findViewById(R.id.content_placeholder);

        contentPlaceholder.setLayoutResource(contentLayout);
        contentPlaceholder.inflate();

        return view;

    }
}
