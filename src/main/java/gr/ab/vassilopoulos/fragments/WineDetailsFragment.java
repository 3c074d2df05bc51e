/*
 * Shows the details of one wine passed in as a Serializable argument. The photo is loaded with
 * Glide into the logo image, and each text attribute goes into its own TextView. The title area is
 * then handed to a shared utility together with its grandparent view.
 */
package gr.ab.vassilopoulos.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.Wine;
import gr.ab.vassilopoulos.util.Utils;

public class WineDetailsFragment extends Fragment {

    private static final String KEY_WINE = "key_wine";

    /**
     * The Wine is carried in the arguments as a Serializable, and onViewCreated reads it back
     * under the same key.
     */
    public static WineDetailsFragment newInstance(Wine wine) {

        WineDetailsFragment fragment = new WineDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_WINE, wine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Wine wine = (Wine) getArguments().getSerializable(KEY_WINE);

        ImageView ivWineLogo = (ImageView) view.findViewById(R.id.iv_wine_logo);
        // Glide fills the image asynchronously, so the text fields below are usually set before
        // the photo appears.
        Glide.with(getContext()).load(wine.getPhoto())
                .into(ivWineLogo);
        ((TextView) view.findViewById(R.id.tv_wine_name)).setText(wine.getTitle());
        ((TextView) view.findViewById(R.id.tv_country_origin)).setText(wine.getCountry());
        ((TextView) view.findViewById(R.id.tv_region_origin)).setText(wine.getAreaOrigin());
        ((TextView) view.findViewById(R.id.tv_bottle_content)).setText(wine.getContentMl());
        ((TextView) view.findViewById(R.id.tv_alcohol)).setText(wine.getAlcohol());
        ((TextView) view.findViewById(R.id.tv_producer)).setText(wine.getProducer());
        ((TextView) view.findViewById(R.id.tv_type)).setText(wine.getWineType());
        ((TextView) view.findViewById(R.id.tv_fragrance)).setText(wine.getScents());
        ((TextView) view.findViewById(R.id.tv_color)).setText(wine.getWineColor());
        ((TextView) view.findViewById(R.id.tv_maturation)).setText(wine.getAging());
        ((TextView) view.findViewById(R.id.tv_variety)).setText(wine.getVariety());
        ((TextView) view.findViewById(R.id.tv_taste)).setText(wine.getTaste());

        // The title content view is passed to Utils.setViewSizeForView together with its
        // grandparent. The layout must nest it at least two levels deep, inside a ViewGroup, or
        // the cast fails.
        Utils.setViewSizeForView(view.findViewById(R.id.page_title_content),
                (ViewGroup) view.findViewById(R.id.page_title_content).getParent().getParent());
    }
}
