/*
 * Holds an integer type and twenty-one boolean switches and carries them across an Android Parcel.
 * writeToParcel writes the int and then one byte per flag, from flag01 to flag21, and the Parcel
 * constructor reads them back in that same order. The two sequences must stay in lockstep: adding,
 * removing or reordering a flag on one side only shifts every later value. CREATOR is the hook the
 * platform uses to rebuild instances from a Parcel.
 */
package app.document;

import android.os.Parcel;
import android.os.Parcelable;

public final class ToggleSettings implements Parcelable {
    public final int type;
    /**
     * Every flag starts true, but the only constructor assigns all twenty-one from the Parcel, so
     * these defaults are replaced during construction.
     */
    public boolean flag01 = true,
            flag02 = true,
            flag03 = true,
            flag04 = true,
            flag05 = true,
            flag06 = true,
            flag07 = true,
            flag08 = true,
            flag09 = true,
            flag10 = true,
            flag11 = true,
            flag12 = true,
            flag13 = true,
            flag14 = true,
            flag15 = true,
            flag16 = true,
            flag17 = true,
            flag18 = true,
            flag19 = true,
            flag20 = true,
            flag21 = true;

    public ToggleSettings(Parcel p) {
        type = p.readInt();
        // Any nonzero byte decodes as true, though writeToParcel only ever writes 1 or 0.
        flag01 = p.readByte() != 0;
        flag02 = p.readByte() != 0;
        flag03 = p.readByte() != 0;
        flag04 = p.readByte() != 0;
        flag05 = p.readByte() != 0;
        flag06 = p.readByte() != 0;
        flag07 = p.readByte() != 0;
        flag08 = p.readByte() != 0;
        flag09 = p.readByte() != 0;
        flag10 = p.readByte() != 0;
        flag11 = p.readByte() != 0;
        flag12 = p.readByte() != 0;
        flag13 = p.readByte() != 0;
        flag14 = p.readByte() != 0;
        flag15 = p.readByte() != 0;
        flag16 = p.readByte() != 0;
        flag17 = p.readByte() != 0;
        flag18 = p.readByte() != 0;
        flag19 = p.readByte() != 0;
        flag20 = p.readByte() != 0;
        flag21 = p.readByte() != 0;
    }

    /**
     * Returning 0 declares that the flattened form carries no special objects such as file
     * descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted; the layout is always the int type followed by
     * twenty-one single bytes, mirroring the constructor's reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByte(flag01 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag02 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag03 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag04 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag05 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag06 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag07 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag08 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag09 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag10 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag11 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag12 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag13 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag14 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag15 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag16 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag17 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag18 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag19 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag20 ? (byte) 1 : (byte) 0);
        dest.writeByte(flag21 ? (byte) 1 : (byte) 0);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<ToggleSettings> CREATOR = new Parcelable.Creator() {
        public ToggleSettings createFromParcel(Parcel in) {
            return new ToggleSettings(in);
        }

        public ToggleSettings[] newArray(int size) {
            return new ToggleSettings[size];
        }
    };
}
