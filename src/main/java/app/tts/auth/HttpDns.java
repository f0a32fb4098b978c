/*
 * okhttp resolver used when USE_SYSTEM_DNS is off: names go through the SDK's own DNS client
 * (NetHelper), and the system resolver answers when that one finds nothing.
 */
package app.tts.auth;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import app.dns.NetHelper;
import okhttp3.Dns;

public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = NetHelper.resolveHost(hostname);
        if (TextUtils.isEmpty(ip)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        return Arrays.asList(InetAddress.getAllByName(ip));
    }
}
