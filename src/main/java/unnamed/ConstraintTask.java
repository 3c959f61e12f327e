package unnamed;

import android.net.ConnectivityManager;

import java.util.List;

public final class ConstraintTask implements Func0 {

    public final byte kind;

    public final Object owner;

    public final Object input;

    public final Object extra;

    /**
     * owner, input and extra are cast according to kind, so their types must match the kind or
     * call throws ClassCastException.
     */
    public ConstraintTask(Object owner, Object input, Object extra, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final Object call() {


        // kind 0 resolves the entry's key against the provider's current list, and any other kind
        // unregisters the network callback.
        switch (kind) {
            case 0:
                KioskPolicy kioskPolicy = (KioskPolicy) owner;
                ListProvider listProvider = (ListProvider) input;
                EntryHolder entryHolder = (EntryHolder) extra;
                DownloadResult policy = kioskPolicy.policy;
                List list = listProvider.getList();


                return policy.resolve(entryHolder.entry.key, list);

            default:
                CallbackState callbackState = (CallbackState) owner;
                ConnectivityManager connectivityManager = (ConnectivityManager) input;
                ConstraintNetworkCallback networkCallback = (ConstraintNetworkCallback) extra;

                // The callback is unregistered only when it is marked registered, and the flag
                // itself is not changed here.
                if (callbackState.registered) {
                    Logger2 d = Logger2.get();
                    String str = ConstraintTags.TAG;
                    d.debug(str, "NetworkRequestConstraintController unregister callback");
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
        }


        // Unit is the result for every kind except 0.
        return Unit.INSTANCE;
    }
}
