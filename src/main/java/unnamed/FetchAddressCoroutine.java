/*
 * Kotlin suspend lambda that fetches an address URL through a static lookup on the client activity
 * and stores it in the given VpnPreferences. RemoteConfigLoader.Companion launches it on the IO
 * dispatcher.
 */
package unnamed;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchAddressCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public int label;
    public final VpnPreferences prefs;

    public FetchAddressCoroutine(VpnPreferences prefs, Continuation continuation) {
        super(2, continuation);
        this.prefs = prefs;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // Each launch gets a fresh instance bound to the same preferences and the new
        // continuation.
        return new FetchAddressCoroutine(this.prefs, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((FetchAddressCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The body has no suspension point, so state 0 is the only valid state and a second resume
        // throws.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        // Rethrows if the resume value carries a failure, so the lookup is skipped.
        ResultKt.throwOnFailure(obj);
        String addressUrl = OpenVPNClient.addressUrl();
        this.prefs.setAddressUrl(addressUrl);
        return Unit.INSTANCE;
    }
}
