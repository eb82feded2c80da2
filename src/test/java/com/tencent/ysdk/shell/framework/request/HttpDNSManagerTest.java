/*
 * Checks that HttpDNSManager.getHttpDns swaps a URL's host for its resolved address, and gives the
 * input back unchanged when it cannot. The application context is set up before the manager is
 * fetched.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpDNSManagerTest {

    @Test
    public void httpDnsAnswersTheAddressOrTheInput() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        HttpDNSManager dns = HttpDNSManager.getInstance();

        assertEquals("http://127.0.0.1:18089/conf/get?scene=1",
                dns.getHttpDns("http://localhost:18089/conf/get?scene=1"));
        // Text that is not a URL, and a host in the reserved .invalid domain that can never
        // resolve, both come back exactly as given.
        assertEquals("not a url", dns.getHttpDns("not a url"));
        assertEquals("http://no-such-host.invalid/x", dns.getHttpDns("http://no-such-host.invalid/x"));
    }
}
