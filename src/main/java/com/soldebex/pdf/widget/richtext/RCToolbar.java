package com.soldebex.pdf.widget.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.soldebex.pdf.tools.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.ui.richtext.AlignCenterClickListener;
import app.ui.richtext.AlignLeftClickListener;
import app.ui.richtext.AlignRightClickListener;
import app.ui.richtext.BlockQuoteClickListener;
import app.ui.richtext.BoldClickListener;
import app.ui.richtext.BulletsClickListener;
import app.ui.richtext.IndentClickListener;
import app.ui.richtext.ItalicClickListener;
import app.ui.richtext.NumbersClickListener;
import app.ui.richtext.OutdentClickListener;
import app.ui.richtext.RedoClickListener;
import app.ui.richtext.StrikeThroughClickListener;
import app.ui.richtext.SubscriptClickListener;
import app.ui.richtext.SuperscriptClickListener;
import app.ui.richtext.ToolbarViewClickListener;
import app.ui.richtext.UnderlineClickListener;
import app.ui.richtext.UndoClickListener;
import app.viewer.model.RichTextCommand.RichTextStyle;
import app.viewer.model.ViewerViewModel;

/**
 * The rich-text toolbar: one button per RichTextStyle. A click sends the button's command through
 * the activity's ViewerViewModel ({@code viewModel}) to the text being edited. Format buttons (bold, lists
 * ...) also show by their selected state whether their format is on; the others are plain actions.
 */
public class RCToolbar extends HorizontalScrollView {

    /** Button labels, in the order of RichTextStyle. */
    private static final String[] LABELS = {"B", "I", "U", "S", "x\u2082", "x\u00b2", "\u21e4", "\u2261",
            "\u21e5", "\u2022", "1.", "\u2192", "\u2190", "\u201c", "\u21b6", "\u21b7"};

    /**
     * The styles whose buttons show an on/off state. Their clicks go through
     * ToolbarViewClickListener and onFormatButtonClick, while every other style gets its sender as
     * its click listener.
     */
    private static final EnumSet<RichTextStyle> FORMATS = EnumSet.of(RichTextStyle.BOLD, RichTextStyle.ITALIC,
            RichTextStyle.UNDERLINE, RichTextStyle.STRIKE_THROUGH, RichTextStyle.SUBSCRIPT,
            RichTextStyle.SUPERSCRIPT, RichTextStyle.BULLETS, RichTextStyle.NUMBERS, RichTextStyle.BLOCK_QUOTE);

    public final ViewerViewModel viewModel;
    /** The buttons, by style. */
    public final LinkedHashMap<RichTextStyle, View> buttons = new LinkedHashMap<>();
    /** The command each format button sends. */
    private final HashMap<View, View.OnClickListener> commands = new HashMap<>();

    public RCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a ViewModelStoreOwner, such as the activity, or this cast throws.
        // Views under the same owner get the same ViewerViewModel.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ViewerViewModel.class);
        // Must list one sender per RichTextStyle in declaration order, as must LABELS, because
        // both are indexed by ordinal. A new style needs an entry at the same position in both, or
        // the loop throws or a button sends the wrong command.
        View.OnClickListener[] senders = {new BoldClickListener(this), new ItalicClickListener(this),
                new UnderlineClickListener(this), new StrikeThroughClickListener(this),
                new SubscriptClickListener(this), new SuperscriptClickListener(this),
                new AlignLeftClickListener(this), new AlignCenterClickListener(this),
                new AlignRightClickListener(this), new BulletsClickListener(this),
                new NumbersClickListener(this), new IndentClickListener(this), new OutdentClickListener(this),
                new BlockQuoteClickListener(this), new UndoClickListener(this), new RedoClickListener(this)};
        LinearLayout row = new LinearLayout(context);
        addView(row);
        int padding = getResources().getDimensionPixelSize(R.dimen.rc_button_padding);
        for (RichTextStyle style : RichTextStyle.values()) {
            TextView button = new TextView(context);
            button.setText(LABELS[style.ordinal()]);
            button.setPadding(padding, padding, padding, padding);
            button.setBackgroundResource(R.drawable.rc_button_background);
            // A format button's sender is reachable only through commands, so this put must happen
            // for every style in FORMATS.
            if (FORMATS.contains(style)) {
                commands.put(button, senders[style.ordinal()]);
                button.setOnClickListener(new ToolbarViewClickListener(this, button));
            } else {
                button.setOnClickListener(senders[style.ordinal()]);
            }
            // A LinkedHashMap filled in RichTextStyle.values() order, so iterating buttons follows
            // the toolbar's left-to-right order.
            buttons.put(style, button);
            row.addView(button);
        }
    }

    /**
     * A format button was clicked: sends its command; the text edited shows back whether its
     * format is on.
     */
    public void onFormatButtonClick(View view) {
        // Only views registered as format buttons in the constructor have an entry here. Any other
        // view gets null from get and throws.
        commands.get(view).onClick(view);
    }
}
