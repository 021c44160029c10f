package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Animations and the two themes of the lists.
public final class Animations {
    public static final int THEME_DARK = R.style.ThemeDark;
    public static final int THEME_LIGHT = R.style.ThemeLight;
    public static final int dialogAnimation = R.style.DialogAnimation;
    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeOut = R.anim.fade_out;
    public static final int slideIn = R.anim.slide_in;
    public static final int slideOut = R.anim.slide_out;
}
