package viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A widget over the page that shows one round image, {@code imageView}; subclasses set its look in
 * initView.
 */
public class SelectionWidgetBase extends FrameLayout {

    public ImageView imageView;

    public SelectionWidgetBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs from the constructor, so a subclass override executes before the subclass's own
        // fields are initialised.
        initView();
    }

    public void initView() {
        // FloatingActionButton is an ImageView, so it fits the imageView field.
        imageView = new FloatingActionButton(getContext());
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
