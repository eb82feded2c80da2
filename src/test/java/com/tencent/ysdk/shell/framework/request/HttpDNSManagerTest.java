package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpDNSManagerTest {

    @Test
    public void httpDnsAnswersTheAddressOrTheInput() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        HttpDNSManager dns = HttpDNSManager.getInstance();
        String ip = null;
        for (InetAddress address : InetAddress.getAllByName("localhost")) {
            if (ip == null && address instanceof Inet4Address) {
                ip = address.getHostAddress();
            }
        }

        assertEquals("http://" + ip, dns.getHttpDns("http://localhost:18089/conf/get"));
        assertEquals("not a url", dns.getHttpDns("not a url"));
        assertEquals("http://no-such-host.invalid/x", dns.getHttpDns("http://no-such-host.invalid/x"));
    }
}
