/*
 * A store info card. Every constructor inflates the map info layout directly into this frame and
 * caches its logo and text views, after which init fills them from a Store. Because init only
 * overwrites the cached views, calling it again shows another store on the same card.
 */
package gr.ab.vassilopoulos.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.Store;

public class MapInfoView extends FrameLayout {

    private ImageView mIvStoreLogo;

    private TextView mTvStoreName;
    private TextView mTvStoreAddress;
    private TextView mTvStoreTelephone;
    private TextView mTvStoreFax;
    private TextView mTvAvailableServices;

    public MapInfoView(Context context) {
        super(context);

        loadViews(context);
    }

    public MapInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadViews(context);
    }

    public MapInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadViews(context);
    }

    private void loadViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout as a child of the frame, so the
        // lookups below find their views inside it.
        inflater.inflate(R.layout.map_info_view, this);

        mIvStoreLogo = (ImageView) findViewById(R.id.iv_store_logo);

        mTvStoreName = (TextView) findViewById(R.id.tv_store_name);
        mTvStoreAddress = (TextView) findViewById(R.id.tv_store_address);
        mTvStoreTelephone = (TextView) findViewById(R.id.tv_store_telephone);
        mTvStoreFax = (TextView) findViewById(R.id.tv_store_fax);
        mTvAvailableServices = (TextView) findViewById(R.id.tv_available_services);
    }

    public void init(Store store) {
        // Glide shows the default store drawable until the store image has loaded, and the load
        // follows this view's context.
        Glide.with(getContext())
                .load(store.getImage())
                .placeholder(R.drawable.ic_ab_store_map_info_default)
                .into(mIvStoreLogo);
        mTvStoreName.setText(store.getName());
        mTvStoreAddress.setText(store.getAddress());
        // The phones value goes straight into the telephone line, like the fax and services values
        // below; no formatting happens here.
        mTvStoreTelephone.setText(store.getPhones());
        mTvStoreFax.setText(store.getFax());
        mTvAvailableServices.setText(store.getServices());
    }
}
