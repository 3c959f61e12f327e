/*
 * Carries a snapshot of string lists, an array of back-stack record states, an index, a string,
 * and typed lists across a Parcel.
 */
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableSnapshot implements Parcelable {
    public static final Parcelable.Creator<ParcelableSnapshot> CREATOR = new ParcelableSnapshotCreator((byte) 7);
    public ArrayList added;
    public BackStackRecordState[] backStack;
    public String primaryNavActiveWho;
    public ArrayList active;
    public int backStackIndex;
    public ArrayList launchedFragments;
    public ArrayList backStackStateKeys;
    public ArrayList backStackStates;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order is the wire format: whatever reads this parcel must read active, added,
        // backStack, backStackIndex, primaryNavActiveWho, keys, states and launchedFragments in
        // exactly this sequence, or every later field is misread.
        parcel.writeStringList(this.active);
        parcel.writeStringList(this.added);
        parcel.writeTypedArray(this.backStack, flags);
        parcel.writeInt(this.backStackIndex);
        parcel.writeString(this.primaryNavActiveWho);
        parcel.writeStringList(this.backStackStateKeys);
        parcel.writeTypedList(this.backStackStates);
        parcel.writeTypedList(this.launchedFragments);
    }
}
