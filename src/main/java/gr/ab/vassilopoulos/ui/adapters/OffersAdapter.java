/*
 * Shows campaigns through ListAdapter and, as rows render, records the first row whose offer
 * category matches one fixed label.
 */
package gr.ab.vassilopoulos.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import gr.ab.vassilopoulos.ui.views.OfferViewHolder;

import ly.warp.sdk.io.models.Campaign;

public class OffersAdapter extends ListAdapter<Campaign, OfferViewHolder>
{
    private int mFirstAbPlusOffer;

    public OffersAdapter(Class<OfferViewHolder> viewHolderClass)
    {
        super(viewHolderClass);

        mFirstAbPlusOffer = -1;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        // Rows are checked only as getView renders them, so this is the first matching row drawn,
        // not always the lowest index.
        if(mItems.get(index).getOfferCategory().equals("αβ plus προσφορες_v2") &&
            mFirstAbPlusOffer == -1)
        {
            mFirstAbPlusOffer = index;
        }

        return super.getView(index, convertView, parent);
    }

    public int getFirstAbPlusOffer()
    {
        return mFirstAbPlusOffer;
    }
}
