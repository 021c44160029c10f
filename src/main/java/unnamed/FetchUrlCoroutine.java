package unnamed;

import android.content.Context;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;

public final class FetchUrlCoroutine extends Zl implements ta {
	public int label;
	public final VpnPreferences config;
	public final Context context;

	public FetchUrlCoroutine(VpnPreferences pPrefs, Context pCtx, Y5 completion) {
		super(2, completion);
		this.config = pPrefs;
		this.context = pCtx;
	}

	@Override
	public final Y5 a(Object value, Y5 completion) {
		return new FetchUrlCoroutine(this.config, this.context, completion);
	}

	@Override
	public final Object h(Object value) {
		Hb.c();
		if (this.label != 0) {
			throw new IllegalStateException(StringDecoder.decode("", ""));
		}
		Dj.b(value);
		this.config.setLogPath(OpenVPNClient.aUrl(this.context));
		return ho.a;
	}

	@Override
	public Object j(Object obj, Object obj2) {
		return invoke((l6) obj, (Y5) obj2);
	}

	public final Object invoke(l6 coroutineScope, Y5 continuation) {
		return ((FetchUrlCoroutine) a(coroutineScope, continuation)).h(ho.a);
	}
}
