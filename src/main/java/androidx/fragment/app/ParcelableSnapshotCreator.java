/*
 * Rebuilds a ParcelableSnapshot from a parcel. FragmentManagerState's creator does all the
 * reading, and its fields are then copied one by one onto a fresh snapshot, so both types must
 * read and write the same field order.
 */
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a ParcelableSnapshot through the fragment library's own FragmentManagerState creator, which
 * reads the fields in the order ParcelableSnapshot.writeToParcel writes them.
 */
public final class ParcelableSnapshotCreator implements Parcelable.Creator<ParcelableSnapshot> {
    public final byte kind;

    public ParcelableSnapshotCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public ParcelableSnapshot createFromParcel(Parcel parcel) {
        // This read consumes the parcel's data, so no field is read here directly.
        FragmentManagerState state = FragmentManagerState.CREATOR.createFromParcel(parcel);
        ParcelableSnapshot snapshot = new ParcelableSnapshot();
        // These are plain reference assignments: the snapshot shares the state's lists and arrays
        // rather than copying them.
        snapshot.active = state.mActive;
        snapshot.added = state.mAdded;
        snapshot.backStack = state.mBackStack;
        snapshot.backStackIndex = state.mBackStackIndex;
        snapshot.primaryNavActiveWho = state.mPrimaryNavActiveWho;
        snapshot.backStackStateKeys = state.mBackStackStateKeys;
        snapshot.backStackStates = state.mBackStackStates;
        snapshot.launchedFragments = state.mLaunchedFragments;
        return snapshot;
    }

    @Override
    public ParcelableSnapshot[] newArray(int size) {
        // Elements start as null, as in any new Java object array.
        return new ParcelableSnapshot[size];
    }
}
