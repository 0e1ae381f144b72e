/*
 * Magnifies part of the PDF view control in one of two ways, chosen by useNativeMagnifier on every
 * call: the platform Magnifier bound to the control, or this card holding an inflated ImageView
 * that shows a bitmap passed to setup or showBitmap. The constructor sets only the field its way
 * needs, so mode should keep its construction value.
 */
package viewer.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Magnifier;

import androidx.cardview.widget.CardView;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.R;

import app.viewer.support.AppConstants;

@SuppressLint("ViewConstructor")
public class LoupeView extends CardView {

    public PDFViewCtrl pdfViewCtrl;
    public int mode;
    public Magnifier magnifier;
    public ImageView imageView;

    public LoupeView(PDFViewCtrl pdfViewCtrl, int mode) {
        super(pdfViewCtrl.getContext(), null);
        this.pdfViewCtrl = pdfViewCtrl;
        this.mode = mode;
        if (useNativeMagnifier()) {
            magnifier = new Magnifier(this.pdfViewCtrl);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_selection_loupe, this);
            imageView = findViewById(R.id.imageview);
        }
    }

    public final boolean useNativeMagnifier() {
        // Native only when the platform helper reports support and mode is exactly 1.
        return AppConstants.supportsNativeMagnifier() && mode == 1;
    }

    public void dismiss() {
        if (useNativeMagnifier()) magnifier.dismiss();
        else pdfViewCtrl.removeView(this);
    }

    public void showBitmap(Bitmap bitmap, float radius) {
        if (useNativeMagnifier()) {
            return;
        }
        // Card mode reads the elevation from a dimension resource each time a bitmap is shown;
        // native mode ignores the bitmap.
        setCardElevation(pdfViewCtrl.getContext().getResources().getDimensionPixelSize(R.dimen.soldebex_magnifier_elevation));
        imageView.setImageBitmap(bitmap);
        setRadius(radius);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (useNativeMagnifier()) return;
        // Fills the card with the image in local coordinates, so a layout at 100,50 to 300,170
        // gives the image 0,0 to 200,120.
        imageView.layout(0, 0, right - left, bottom - top);
    }

    public void setup(Bitmap bitmap) {
        showBitmap(bitmap, pdfViewCtrl.getContext().getResources().getDimensionPixelSize(R.dimen.soldebex_magnifier_corner_radius));
    }

}
