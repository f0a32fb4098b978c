// Stand-in for the engine library's native com.quavador.DDSDnsClient (DNS lookup binding, not available).
package com.quavador;

import java.net.InetAddress;

/**
 * Resolves a host name to its first address through the JVM's resolver; "" when it can't be
 * resolved. The native call's retry count, timeout and DNS server arguments are not needed by the
 * JVM resolver.
 */
public class DDSDnsClient {

    public static String dds_get_host_by_name(String host, int retries, int timeoutSeconds, String dnsServer) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
