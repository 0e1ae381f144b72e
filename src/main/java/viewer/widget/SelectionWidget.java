/*
 * Sets up the base selection widget as a fixed-size circle icon that ignores touches. initView
 * fills in the image and size after the base setup, and setCustomSize applies a size only when the
 * image view is a floating action button.
 */
package viewer.widget;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldebex.pdf.tools.R;

public class SelectionWidget extends SelectionWidgetBase {
    public SelectionWidget(Context context) {
        super(context, null, 0);
    }

    @Override
    public void initView() {
        super.initView();
        setImageResource(R.drawable.ic_circle_black_24dp);
        setCustomSize(R.dimen.selection_widget_size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unhandled, so it passes on to the parent.
        return false;
    }

    public void setCustomSize(@DimenRes int dimenRes) {
        if (imageView instanceof FloatingActionButton) {
            // keep the size even
            int size = getResources().getDimensionPixelSize(dimenRes);
            // A 25 px resource becomes 24.
            if (size % 2 != 0)
                size--;
            ((FloatingActionButton) imageView).setCustomSize(size);
        } else {
            // Any other image view only loses its padding; the size resource is ignored.
            imageView.setPadding(0, 0, 0, 0);
        }
    }

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }
}
