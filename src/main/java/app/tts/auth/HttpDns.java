/*
 * okhttp resolver used when USE_SYSTEM_DNS is off. No HTTP DNS service address is configured
 * anywhere in the SDK, so names are resolved by the system resolver.
 */
package app.tts.auth;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
