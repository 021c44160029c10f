/*
 * Singleton holding the rule-store MMKV. MmkvProvider creates it on the first getRuleStore call
 * and it is reused after that; kotlin's lazy synchronises that first creation.
 */
package unnamed;

import app.pridevex.vpncore.hinetxpro.activities.MmkvProvider;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;

// The app's MMKV stores, opened on first use.
public final class AppStorage {
    public static final AppStorage instance = new AppStorage();

    private final Lazy<MMKV> ruleStore = LazyKt.lazy(new MmkvProvider());

    public final MMKV getRuleStore() {
        return ruleStore.getValue();
    }
}
