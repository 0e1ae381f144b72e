package viewer.widget.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The selection a widget keeps across a restart, carried in SavedState.
 */
public class Selection implements Parcelable {

    public Selection() {}

    /**
     * Reads nothing because writeToParcel writes nothing. Any field added must be written and read
     * in the same order.
     */
    public Selection(Parcel in) {}

    public static final Creator<Selection> CREATOR = new Creator<Selection>() {
        @Override
        public Selection createFromParcel(Parcel in) {
            return new Selection(in);
        }
        @Override
        public Selection[] newArray(int size) {
            return new Selection[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
