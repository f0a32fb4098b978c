/*
 * Drives DDS.init under Robolectric with a product id, alias, API key and the two asset zips. The
 * init and auth callbacks are pushed into two queues, and the tests poll those queues with
 * timeouts. Every start first meets the licence check's refusal (070602). Tests that go further
 * then publish local_auth.finish success and check init status, whether each node is running, and
 * the extracted files. The status values asserted are 0 while waiting behind the check, 1 when the
 * start ends without the kernel, and 2 when it is ready. storage fakes free space before each test
 * and release tears down the DDS singleton after it. The last test adds a local sign-in server and
 * redeems codes with code verifiers.
 */
package com.quavador.dui.dds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.quavador.dui.BaseNode;
import com.quavador.dui.dds.auth.AuthInfo;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;
import com.quavador.dui.oauth.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus2.BusManager;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.daemon.NodeManager;
import standin.SignInServer;

/**
 * The SDK's start: DDS.init -> Agent, dds Bootloader (resources, nodes), daemon -> local_auth ->
 * the licence check, whose stand-in refuses. What lies behind the check is reached by delivering
 * the authorisation's success on the bus, as the daemon's Bootloader receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DdsStartTest {
    /** product_Id of the custom.zip in assets */
    private static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    /**
     * The SDK's callbacks fill these queues; the test thread takes from them with poll timeouts,
     * so a missing callback shows up as null rather than as a hang.
     */
    private final BlockingQueue<Boolean> inits = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> auths = new LinkedBlockingQueue<>();
    /**
     * Only the sign-in test creates a server, which is why release checks for null.
     */
    private SignInServer signInServer;

    /**
     * tooLittleStorageEndsTheStartBeforeTheLicenceCheck unregisters these stats again before it
     * starts the SDK.
     */
    @Before
    public void storage() {
        // the device's free space: 1 GiB in 4 KiB blocks (Robolectric reports 0 by default)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    @After
    public void release() {
        // DDS is a singleton, so without release the next test's init would find the previous
        // test's state.
        DDS.getInstance().release();
        if (signInServer != null) {
            signInServer.stop();
        }
    }

    /**
     * All tests but resourcesOfAnotherProductKeepTheKernelDown pass PRODUCT_ID, which matches the
     * custom.zip in assets. The zip names refer to asset files.
     */
    private static DDSConfig config(String productId) {
        DDSConfig config = new DDSConfig();
        config.addConfig(DDSConfig.K_PRODUCT_ID, productId);
        config.addConfig(DDSConfig.K_ALIAS_KEY, "prod");
        config.addConfig(DDSConfig.K_API_KEY, "test-api-key");
        config.addConfig(DDSConfig.K_DUICORE_ZIP, "duicore.zip");
        config.addConfig(DDSConfig.K_CUSTOM_ZIP, "custom.zip");
        return config;
    }

    private void start(DDSConfig config) {
        // Every callback only enqueues its value; all assertions run on the test thread.
        DDS.getInstance().init(RuntimeEnvironment.getApplication(), config,
                new DDSInitListener() {
                    @Override
                    public void onInitComplete(boolean isFull) {
                        inits.add(isFull);
                    }
                },
                new DDSAuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        auths.add("success");
                    }

                    @Override
                    public void onAuthFailed(String errId, String error) {
                        // A failure is recorded as errId and message joined by one space, which is
                        // the form the tests compare against.
                        auths.add(errId + " " + error);
                    }
                });
    }

    /** What the daemon's Bootloader receives from local_auth when a device is authorised. */
    private static void deliverAuthorisationSuccess() throws Exception {
        // The message carries state success with empty errId and error strings.
        BusManager.getInstance().publishSticky("local_auth.finish",
                new JSONObject().put("state", "success").put("errId", "").put("error", ""));
    }

    @Test
    public void startReachesTheLicenceCheckWhichRefuses() throws Exception {
        start(config(PRODUCT_ID));
        assertNotNull(DDS.getInstance().getAgent());

        assertEquals("070602 Can not get valid profile", auths.poll(30, TimeUnit.SECONDS));
        // The bus method returns its answer as a string, hence "false" rather than a boolean.
        assertEquals("false", BusManager.getInstance()
                .callMethod("/local_auth/check_profile_valid").getStringResult());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The resources are already extracted under filesDir/dds before the licence check has
        // refused.
        assertTrue(new File(files, "dds/duicore/res/version.json").isFile());
        assertTrue(new File(files, "dds/custom/product.cfg").isFile());
        // the kernel waits behind the check
        assertNull(inits.poll(2, TimeUnit.SECONDS));
        // Status 0 means init has neither completed nor failed.
        assertEquals(0, DDS.getInstance().getInitStatus());
        // No node is running, including those that would be enabled once the kernel is ready.
        for (BaseNode node : NodeManager.getInstance().getNodes().values()) {
            assertFalse(node.getName(), node.isRunning());
        }
    }

    @Test
    public void behindTheLicenceCheckTheNodesStartAndTheKernelIsReady() throws Exception {
        start(config(PRODUCT_ID));
        assertEquals("070602 Can not get valid profile", auths.poll(30, TimeUnit.SECONDS));

        // The success is delivered after the refusal, and the auth listener then reports success
        // as well.
        deliverAuthorisationSuccess();
        assertEquals("success", auths.poll(30, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, inits.poll(60, TimeUnit.SECONDS));
        assertEquals(2, DDS.getInstance().getInitStatus());
        Map<String, BaseNode> nodes = NodeManager.getInstance().getNodes();
        // Seventeen nodes are registered once the kernel is ready, whether or not each one is
        // enabled.
        assertEquals(17, nodes.size());
        for (BaseNode node : nodes.values()) {
            // a node its switch turns off (local_voip without VOIP_TYPE) stays down
            assertEquals(node.getName(), NodeEnableChecker.isNodeEnabled(node.getName()), node.isRunning());
        }
        // dms must be running, independent of the enable loop above.
        assertTrue(nodes.get("dms").isRunning());
        // the Agent's calls now pass their init check
        assertNotNull(DDS.getInstance().getAgent().getDuplexMode());
    }

    @Test
    public void resourcesOfAnotherProductKeepTheKernelDown() throws Exception {
        // The extracted custom.zip belongs to PRODUCT_ID, so with any other id init completes with
        // false even after the authorisation succeeds.
        start(config("ANOTHER_PRODUCT_ID"));
        assertEquals("070602 Can not get valid profile", auths.poll(30, TimeUnit.SECONDS));

        deliverAuthorisationSuccess();
        assertEquals(Boolean.FALSE, inits.poll(60, TimeUnit.SECONDS));
        assertEquals(1, DDS.getInstance().getInitStatus());
        for (BaseNode node : NodeManager.getInstance().getNodes().values()) {
            assertFalse(node.getName(), node.isRunning());
        }
    }

    @Test
    public void tooLittleStorageEndsTheStartBeforeTheLicenceCheck() throws Exception {
        // Without the registered stats, Robolectric reports no free space. Init then fails with
        // status 1 before any auth callback arrives or any node is registered.
        ShadowStatFs.unregisterStats(Environment.getDataDirectory());
        start(config(PRODUCT_ID));

        assertEquals(Boolean.FALSE, inits.poll(30, TimeUnit.SECONDS));
        assertEquals(1, DDS.getInstance().getInitStatus());
        assertNull(auths.poll(2, TimeUnit.SECONDS));
        assertTrue(NodeManager.getInstance().getNodes().isEmpty());
    }

    @Test
    public void signInTradesTheCodeForTokensAndRefusesAWrongVerifier() throws Exception {
        signInServer = new SignInServer(7200);
        signInServer.start();
        DDSConfig config = config(PRODUCT_ID);
        // OAUTH_SERVER points the SDK's token requests at the local sign-in server.
        config.addConfig("OAUTH_SERVER", signInServer.getAddress());
        start(config);
        assertEquals("070602 Can not get valid profile", auths.poll(30, TimeUnit.SECONDS));
        deliverAuthorisationSuccess();
        assertEquals(Boolean.TRUE, inits.poll(60, TimeUnit.SECONDS));

        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        TokenListener listener = new TokenListener() {
            @Override
            public void onSuccess(TokenResult tokenResult) {
                results.add(tokenResult);
            }

            @Override
            public void onError(int errId, String error) {
                results.add(errId + " " + error);
            }
        };

        // the user signs in on the phone; the phone hands the code over
        String verifier = CommonUtil.genCodeVerifier();
        // The server issues a code bound to the challenge derived from this verifier. Redeeming
        // the code later must present the same verifier.
        String code = signInServer.signIn("client-1", "user-1", CommonUtil.genCodeChallenge(verifier));
        // setAuthCode sends the code and the verifier; the listener receives either a TokenResult
        // or "errId error".
        DDS.getInstance().getAgent().setAuthCode(authInfo("user-1", code, verifier), listener);
        Object result = results.poll(10, TimeUnit.SECONDS);
        // The result is used as the failure message, so an error string shows up in the report.
        assertTrue(String.valueOf(result), result instanceof TokenResult);
        String accessToken = ((TokenResult) result).getAccessToken();
        assertFalse(accessToken.isEmpty());
        // A successful exchange also records the auth type under local_keys.
        assertEquals("quavador_id", LocalKeysStore.getInstance().getString("/local_keys/auth_type"));
        // handed to the local_auth node through /local_auth/update_access_token
        assertEquals(accessToken, LocalKeysStore.getInstance().getString("/local_keys/auth/access_token"));

        // The second code is bound to the first verifier's challenge but redeemed with a freshly
        // generated verifier. The server therefore refuses it with 400 and wrong_code, which the
        // listener reports through onError.
        String code2 = signInServer.signIn("client-1", "user-2", CommonUtil.genCodeChallenge(verifier));
        DDS.getInstance().getAgent().setAuthCode(
                authInfo("user-2", code2, CommonUtil.genCodeVerifier()), listener);
        String refusal = String.valueOf(results.poll(10, TimeUnit.SECONDS));
        assertTrue(refusal, refusal.startsWith("400 ") && refusal.contains("wrong_code"));
    }

    /**
     * The client id must match the one passed to signIn, because each code is issued for that
     * client.
     */
    private static AuthInfo authInfo(String userId, String code, String verifier) {
        AuthInfo info = new AuthInfo();
        info.setClientId("client-1");
        info.setUserId(userId);
        info.setAuthCode(code);
        info.setCodeVerifier(verifier);
        info.setRedirectUri("http://127.0.0.1/callback");
        return info;
    }
}
