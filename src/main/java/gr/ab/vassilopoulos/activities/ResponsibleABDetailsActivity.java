/*
 * Shows one responsible-AB topic whose title, image and HTML body arrive as resource ids in intent
 * extras keyed by ResponsibleABFragment's constants. Each id reads as 0 when its extra is absent;
 * the image and body steps skip a 0, and the status bar is tinted green from Lollipop on.
 */
package gr.ab.vassilopoulos.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.fragments.ResponsibleABFragment;
import gr.ab.vassilopoulos.util.Utils;

public class ResponsibleABDetailsActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responsible_ab_details);

        // 0 is never a valid resource id, so it stands for "not supplied".
        int contentResId = getIntent().getIntExtra(ResponsibleABFragment.KEY_RESPONSIBLE_CATEGORY_CONTENT_RES, 0);
        int imageResId = getIntent().getIntExtra(ResponsibleABFragment.KEY_RESPONSIBLE_CATEGORY_IMAGE_RES, 0);
        int titleResId = getIntent().getIntExtra(ResponsibleABFragment.KEY_RESPONSIBLE_CATEGORY_TITLE_RES, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            tvToolbarTitle.setText(titleResId);
        }

        if (Utils.hasLolliPop()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
        }

        ImageView ivContentLogo = (ImageView) findViewById(R.id.iv_responsible_ab_logo);

        // Glide loads the drawable resource into the logo only when an image id was given.
        if(imageResId != 0) {
            Glide.with(this)
                    .load(imageResId)
                    .into(ivContentLogo);
        }

        TextView tvContent = (TextView) findViewById(R.id.tv_responsible_ab_content);
        // The movement method makes links inside the HTML body tappable.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        if(contentResId != 0) {
            // Html.fromHtml turns the string's tags into styled spans and links.
            tvContent.setText(Html.fromHtml(getString(contentResId)));
        }
    }
}
