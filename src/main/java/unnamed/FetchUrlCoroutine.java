/*
 * Asks OpenVPNClient for the configuration URL for the given context and stores it in the shared
 * VpnPreferences, where RemoteConfigFetcher.fetch later reads it. There is no suspension point, so
 * all the work happens in a single invokeSuspend call.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchUrlCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
	public int label;
	public final VpnPreferences config;
	public final Context context;

	public FetchUrlCoroutine(VpnPreferences pPrefs, Context pCtx, Continuation completion) {
		super(2, completion);
		this.config = pPrefs;
		this.context = pCtx;
	}

	@Override
	public final Continuation create(Object value, Continuation<?> completion) {
		return new FetchUrlCoroutine(this.config, this.context, completion);
	}

	@Override
	public final Object invokeSuspend(Object value) {
		IntrinsicsKt.getCOROUTINE_SUSPENDED();
		// Only state 0 exists, so a non-zero label means the body was resumed a second time, and
		// that is rejected.
		if (this.label != 0) {
			throw new IllegalStateException(StringDecoder.decode("", ""));
		}
		ResultKt.throwOnFailure(value);
		this.config.setConfigUrl(OpenVPNClient.configUrl(this.context));
		return Unit.INSTANCE;
	}

	@Override
	public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		// Each invocation builds a fresh instance bound to the caller's continuation before
		// running the body.
		return ((FetchUrlCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
