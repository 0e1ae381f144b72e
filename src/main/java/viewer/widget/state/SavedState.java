/*
 * Parcelable state holding one Selection, written as a nested parcelable and read back with
 * Selection's class loader through CREATOR.
 */
package viewer.widget.state;

import android.os.Parcel;
import android.os.Parcelable;

import viewer.widget.data.Selection;

public class SavedState implements Parcelable {
    public Selection selection;

    public SavedState() {}

    public SavedState(Parcel in) {
        // Reads the single field written by writeToParcel; added fields must be read in the same
        // order they are written.
        selection = in.readParcelable(Selection.class.getClassLoader());
    }

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }
        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(selection, flags);
    }
}
