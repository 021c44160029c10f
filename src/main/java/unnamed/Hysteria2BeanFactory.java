/*
 * Stateless mapping from a ProfileItem's server, port, password, sni and insecure flag onto a
 * Hysteria2Bean.
 */
package unnamed;

import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import kotlin.jvm.internal.Intrinsics;

// Makes the hysteria2 core's client config for a profile, with a local SOCKS5 listener on the given port.
public final class Hysteria2BeanFactory {
    public static final Hysteria2BeanFactory instance = new Hysteria2BeanFactory();

    public final Hysteria2Bean createBean(ProfileItem profileItem, int socksPort) {
        String sni = profileItem.getSni();
        return new Hysteria2Bean(profileItem.getServer() + ":" + profileItem.getServerPort(), profileItem.getPassword(),
                new Hysteria2Bean.Socks5Bean("127.0.0.1:" + socksPort),
                new Hysteria2Bean.TlsBean(sni == null || sni.isEmpty() ? profileItem.getServer() : sni, Intrinsics.areEqual(profileItem.getInsecure(), true)));
    }
}
