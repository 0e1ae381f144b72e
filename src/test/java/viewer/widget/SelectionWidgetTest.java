package viewer.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldebex.pdf.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionWidgetTest {

    @Test
    public void keepsAnEvenSizeAndLetsTouchesThroughToTheViewBehind() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SelectionWidget widget = new SelectionWidget(activity);
        FrameLayout page = new FrameLayout(activity);
        View behind = new View(activity);
        int[] touches = {0};
        // Counts each touch and consumes it, since the increment makes the result always true.
        behind.setOnTouchListener((v, event) -> ++touches[0] > 0);
        page.addView(behind);
        // Added last, the widget lies on top and sees touches first, so behind counts one only if
        // the widget lets it through.
        page.addView(widget);
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        // Measuring and laying out gives the image view its measured width and gives both views
        // bounds for hit testing.
        page.measure(spec, spec);
        page.layout(0, 0, 200, 200);

        // 25dp is 25px here: the odd size is lowered to 24.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.selection_widget_size);
        assertEquals(size - 1, ((FloatingActionButton) widget.imageView).getCustomSize());
        assertEquals(size - 1, widget.imageView.getMeasuredWidth());

        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, touches[0]);
    }
}
