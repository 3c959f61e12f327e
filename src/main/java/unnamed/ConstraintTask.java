/*
 * A zero-argument function whose action is picked by kind, with owner, input and extra holding
 * that action's arguments. Kind 0 runs a pinner's certificate chain cleaner over a handshake's
 * peer certificates and returns the cleaned list. Any other kind unregisters a network callback,
 * but only if a shared boolean flag is set, and then returns Unit.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;

import androidx.work.Logger;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import okhttp3.Address;
import okhttp3.Handshake;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class ConstraintTask implements Function0 {

    public final byte kind;

    public final Object owner;

    public final Object input;

    public final Object extra;

    /**
     * The caller must pass objects of the types that the chosen branch casts to; otherwise invoke
     * throws ClassCastException.
     */
    public ConstraintTask(Object owner, Object input, Object extra, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {


        // kind 0 cleans the handshake's certificate chain for the address's host, and any other kind
        // unregisters the network callback.
        switch (kind) {
            case 0:
                CertificatePinner certificatePinner = (CertificatePinner) owner;
                Handshake handshake = (Handshake) input;
                Address address = (Address) extra;
                CertificateChainCleaner chainCleaner = certificatePinner.certificateChainCleaner;
                List peerCertificates = handshake.peerCertificates();


                try {
                    // The address URL's host is the name that the cleaned chain is checked
                    // against.
                    return chainCleaner.clean(peerCertificates, address.url().host());
                } catch (SSLPeerUnverifiedException e) {
                    // Rethrown without being declared, as Kotlin code may.
                    throw sneakyThrow(e);
                }

            default:
                Ref.BooleanRef callbackState = (Ref.BooleanRef) owner;
                ConnectivityManager connectivityManager = (ConnectivityManager) input;
                NetworkCallback networkCallback = (NetworkCallback) extra;

                // The flag is read when invoke runs, not at construction, so its current value
                // decides whether unregistering happens.
                if (callbackState.element) {
                    Logger logger = Logger.get();
                    String tag = Logger.tagWithPrefix("NetworkRequestConstraintController");
                    logger.debug(tag, "NetworkRequestConstraintController unregister callback");
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
        }


        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
