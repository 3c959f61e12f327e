package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableSnapshot implements Parcelable {
    public static final Parcelable.Creator<ParcelableSnapshot> CREATOR = new ParcelableSnapshotCreator((byte) 7);
    public ArrayList aliases;
    public BackStackRecordState[] items;
    public String label;
    public ArrayList tags;
    public int version;
    public ArrayList extras;
    public ArrayList ids;
    public ArrayList entries;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(this.tags);
        parcel.writeStringList(this.aliases);
        parcel.writeTypedArray(this.items, i);
        parcel.writeInt(this.version);
        parcel.writeString(this.label);
        parcel.writeStringList(this.ids);
        parcel.writeTypedList(this.entries);
        parcel.writeTypedList(this.extras);
    }
}
