/*
 * Checks that the card screen draws the stored number as a barcode by decoding the ImageView's
 * bitmap with ZXing's EAN-13 reader and comparing the result with the number. Without a stored
 * card, the screen starts the login screen and finishes.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyAbPlusCardActivityTest extends AppTestBase {

    @Test
    public void storedCardIsDrawnAsItsEan13Barcode() throws Exception {
        PrefsUtils.setCardNumber("0471234567896");
        MyAbPlusCardActivity card = Robolectric.buildActivity(MyAbPlusCardActivity.class).setup().get();

        assertEquals("0471234567896", ((TextView) card.findViewById(R.id.tv_barcode)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        // The barcode's ARGB pixels are copied row by row. RGBLuminanceSource turns them into grey
        // levels, HybridBinarizer thresholds them into black and white, and decode throws if no
        // EAN-13 code can be read, which fails the test.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels);
        Result read = new EAN13Reader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeFormat());
        assertEquals("0471234567896", read.getText());
    }

    @Test
    public void withoutACardItOpensCardLoginInstead() {
        MyAbPlusCardActivity card = Robolectric.buildActivity(MyAbPlusCardActivity.class).setup().get();

        // With no card stored, the screen sends the user to the card login and closes itself.
        assertEquals(AbPlusLoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card.isFinishing());
    }
}
