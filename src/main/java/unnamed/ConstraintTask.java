package unnamed;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;

import androidx.work.Logger;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ConstraintTask implements Function0 {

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
    public final Object invoke() {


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
                Ref.BooleanRef callbackState = (Ref.BooleanRef) owner;
                ConnectivityManager connectivityManager = (ConnectivityManager) input;
                NetworkCallback networkCallback = (NetworkCallback) extra;

                // The callback is unregistered only when it is marked registered, and the flag
                // itself is not changed here.
                if (callbackState.element) {
                    Logger d = Logger.get();
                    String str = Logger.tagWithPrefix("NetworkRequestConstraintController");
                    d.debug(str, "NetworkRequestConstraintController unregister callback");
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
        }


        // Unit is the result for every kind except 0.
        return Unit.INSTANCE;
    }
}
