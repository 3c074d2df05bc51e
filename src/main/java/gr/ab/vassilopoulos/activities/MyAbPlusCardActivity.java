/*
 * Shows the saved card number as text and as an EAN-13 barcode image. onCreate reads the number
 * from PrefsUtils; if it is empty, the user is sent to AbPlusLoginActivity and this screen closes,
 * otherwise initBarcode encodes the number with the shared writer and paints the image one column
 * at a time.
 */
package gr.ab.vassilopoulos.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.util.Arrays;

/**
 * Activity for showing the Barcode of the User's AB Plus card
 */
public class MyAbPlusCardActivity extends BaseActivity {

    // -------------- Variables ---------------
    MultiFormatWriter writer = new MultiFormatWriter();

    // -------------- UI Elements -------------
    private ImageView mIvBarcode;
    private TextView mTvBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ab_plus_card);
        mIvBarcode = (ImageView) findViewById(R.id.iv_barcode);
        mTvBarcode = (TextView) findViewById(R.id.tv_barcode);
        // Without a saved card there is nothing to encode, so finish() lets the login screen
        // replace this one instead of sitting above it.
        if (TextUtils.isEmpty(PrefsUtils.getCardNumber())){
            startActivity(new Intent(MyAbPlusCardActivity.this, AbPlusLoginActivity.class));
            finish();
        }else {
            mTvBarcode.setText(PrefsUtils.getCardNumber());
            initBarcode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolBarTitle(getString(R.string.tv_ab_plus_card_title));
    }

    //Transforms the Code in a Barcode
    private void initBarcode() {
                // A string of plain digits passes through Uri.encode unchanged.
                String number = Uri.encode(PrefsUtils.getCardNumber());


            /* Get the drawable to know its width and height */
            Drawable cardDrawable = ContextCompat.getDrawable(MyAbPlusCardActivity.this, R.drawable.ic_ab_plus_card_big);
            // The bitmap is as wide as the card drawable and two thirds as high, using integer
            // division: for a 300 px drawable, 300 - 100 = 200 px.
            int drawableHeight = cardDrawable.getIntrinsicHeight() - (cardDrawable.getIntrinsicHeight()/3);

            BitMatrix bitMatrix = null;

            // A WriterException leaves bitMatrix null, which turns into the toast below.
            try {
                bitMatrix = writer.encode(number, BarcodeFormat.EAN_13, cardDrawable.getIntrinsicWidth(), drawableHeight);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // Without a matrix there is no bitmap, and the error toast below shows.
            Bitmap barcodeBitmap = bitMatrix == null ? null : Bitmap.createBitmap(cardDrawable.getIntrinsicWidth(), drawableHeight, Bitmap.Config.ARGB_8888);

            // Every row of a one-dimensional barcode matrix is the same, so row 0 decides each
            // column's colour; setPixels with width 1 writes one full-height column per step.
            int[] col;
            for (int x = 0; barcodeBitmap != null && x < cardDrawable.getIntrinsicWidth(); x++) {
                col = new int[drawableHeight];
                Arrays.fill(col, bitMatrix.get(x, 0) ? Color.BLACK : Color.WHITE);
                barcodeBitmap.setPixels(col, 0, 1, x, 0, 1, drawableHeight);
            }
            if (barcodeBitmap != null) {
                mIvBarcode.setImageBitmap(barcodeBitmap);
            } else {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            }
    }

}
