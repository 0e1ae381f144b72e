package app.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viewer.widget.data.Selection;
import viewer.widget.state.SavedState;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    private static boolean flag(ToggleSettings s, int i) throws Exception {
        return ToggleSettings.class.getField(String.format("flag%02d", i)).getBoolean(s);
    }

    @Test
    public void toggleSettingsComeBackFromAParcel() throws Exception {
        Parcel in = Parcel.obtain();
        in.writeInt(7);
        for (int i = 1; i <= 21; i++) in.writeByte((byte) (i % 3 == 0 ? 0 : i == 4 ? 2 : 1));
        in.setDataPosition(0);
        ToggleSettings read = ToggleSettings.CREATOR.createFromParcel(in);
        read.flag21 = false;

        Parcel out = Parcel.obtain();
        read.writeToParcel(out, 0);
        out.setDataPosition(0);
        ToggleSettings back = ToggleSettings.CREATOR.createFromParcel(out);

        assertEquals(7, back.type);
        for (int i = 1; i <= 21; i++) assertEquals("flag" + i, i % 3 != 0 && i != 21, flag(back, i));
        in.recycle();
        out.recycle();
    }

    @Test
    public void savedStateKeepsItsSelection() {
        SavedState state = new SavedState();
        state.selection = new Selection();
        Parcel p = Parcel.obtain();
        p.writeParcelable(state, 0);
        p.writeParcelable(new SavedState(), 0);
        p.setDataPosition(0);

        SavedState back = p.readParcelable(SavedState.class.getClassLoader());
        SavedState empty = p.readParcelable(SavedState.class.getClassLoader());
        assertTrue(back.selection instanceof Selection);
        assertNull(empty.selection);
        p.recycle();
    }
}
