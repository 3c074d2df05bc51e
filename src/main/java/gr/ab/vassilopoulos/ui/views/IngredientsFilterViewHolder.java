/*
 * A list row for one ingredient filter. The constructor inflates the row and caches its name view,
 * and bindData writes the given string into that view on each bind.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

public class IngredientsFilterViewHolder extends AbsViewHolder<String> {

    private TextView mTvFilterName;

    public IngredientsFilterViewHolder(ViewGroup parent) {
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ingredients_filter, parent, false));

        mTvFilterName = (TextView) itemView.findViewById(R.id.tv_ingredient_name);
    }

    @Override
    public void bindData(String data, int position) {
        // The string is shown as given; a null value leaves the label empty.
        mTvFilterName.setText(data);
    }
}
