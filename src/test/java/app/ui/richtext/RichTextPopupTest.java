package app.ui.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.viewer.model.RichTextCommand;
import app.viewer.model.RichTextCommand.RichTextStyle;
import app.viewer.model.ViewerViewModel;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RichTextPopupTest {
    /**
     * Built per test instance, so each test gets a fresh activity and popup, and the view model
     * below is scoped to this same activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final RichTextPopup popup = new RichTextPopup(activity);

    @Test
    public void eachButtonSendsItsOwnStyleToTheViewersPageEvents() {
        // Subscribed before any click, so the commands the clicks send are recorded in the order
        // they were sent.
        TestObserver<RichTextCommand> sent =
                new ViewModelProvider(activity).get(ViewerViewModel.class).pageEvents.test();
        for (RichTextStyle style : RichTextStyle.values()) {
            popup.toolbar.buttons.get(style).performClick();
        }
        List<RichTextStyle> styles = new ArrayList<>();
        for (RichTextCommand command : sent.values()) {
            styles.add(command.style);
        }
        // Compared in enum order, so each click must send exactly one command carrying its own
        // style; a missing, extra or reordered command fails.
        assertEquals(Arrays.asList(RichTextStyle.values()), styles);
    }

    @Test
    public void formatButtonsShowingTheirFormatOnAreClearedWhenThePopupIsDismissed() {
        // Shown first so that dismiss acts on a showing popup; the selection set below must then
        // be cleared by dismissal.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popup.toolbar.buttons.get(RichTextStyle.BOLD).setSelected(true);
        popup.toolbar.buttons.get(RichTextStyle.BULLETS).setSelected(true);

        popup.dismiss();
        assertFalse(popup.isShowing());
        for (View button : popup.toolbar.buttons.values()) {
            assertFalse(button.isSelected());
        }
    }
}
