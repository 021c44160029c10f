package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Animations the code loads.
public final class AnimRes {
    public static final int expired_blink = R.anim.expired_blink;
}
