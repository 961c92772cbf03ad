/*
 * Robolectric tests for Iap against a fake billing service, InAppBillingService, registered as the
 * "com.android.vending" package. Iap reports to Unity through printed
 * "GooglePlayIAPListener.<callback>: <json>" lines, captured from System.out and waited for with
 * await, since callbacks may arrive on other threads. Each test makes an RSA key pair: Iap gets
 * the public half and tests sign purchase data with the private half or a different key, to pass
 * or fail verification on purpose. Purchases go through BuyActivity, whose onActivityResult is
 * driven with request code 1001 and crafted result intents.
 */
package com.zallarix.unity.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.syrario.myz.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IapTest {
    /**
     * Iap binds with this action; bindStore uses it both for the service's filter and for the bind
     * intent.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Application app;
    private UnityPlayerActivity unity;
    /**
     * 1024-bit RSA pair: its public key, Base64 encoded, initialises Iap, and its private key
     * signs purchase data.
     */
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** Installs the store as a device would have it, answering through the given binder. */
    private void bindStore(IBinder store) throws Exception {
        // Registers the service component under the store package and adds the BIND filter so the
        // intent resolves. bindService for that intent then returns the given binder.
        // queryListsNothingAndConsumeReportsEachItemInOrder calls this again with another store
        // before re-initialising.
        ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), name, store);
    }

    private Iap newIap() throws Exception {
        // The binder comes from a real InAppBillingService set up by Robolectric, so the default
        // store answers.
        bindStore(Robolectric.setupService(InAppBillingService.class).onBind(new Intent(BIND)));
        // NO_WRAP keeps the encoded key on one line.
        Iap iap = Iap.New(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        await("GooglePlayIAPListener.OnInitSucceed: Init Succeed");
        return iap;
    }

    /** Runs the main looper until Unity has been sent the line (messages may come from other threads). */
    private void await(String line) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds at
        // most; if the line never appears the assertion fails and prints the whole output.
        for (int i = 0; i < 1000 && !out.toString().contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(out.toString(), out.toString().contains(line));
    }

    /** Starts the BuyActivity that Iap.Buy asked for, which launches the purchase from itself. */
    private ActivityController<BuyActivity> startBuyActivity(Iap iap, String sku, String order) {
        // Buy asks the Unity activity to start BuyActivity; Robolectric only records that start,
        // so the test builds the activity from the recorded intent.
        iap.Buy(sku, order);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuyActivity.class, intent).setup();
    }

    private String sign(PrivateKey key, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, then Base64 without line breaks. A signature from the
        // test's own private key is expected to be accepted, and one from another key refused.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void setupSucceedsWithTheStoreAndFailsWithoutIt() throws Exception {
        // An empty key is refused at once with code 2 and "pubKey is null", so no await is needed.
        Iap.New("");
        assertTrue(out.toString().contains("GooglePlayIAPListener.OnResultCallback: {\"code\":2,\"msg\":\"pubKey is null\"}"));
        Iap.New("key");
        // With no store bound yet, init fails with code -3.
        await("GooglePlayIAPListener.OnInitError: {\"code\":-3,\"msg\":\"GP init error:not install client!\"}");
        bindStore(new InAppBillingService.Store(app) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        });
        // The store now answers 3 from isBillingSupported, which is expected to give init error -2
        // quoting response 3.
        Iap.New("key");
        await("GooglePlayIAPListener.OnInitError: {\"code\":-2,\"msg\":\"v3 not support:BillingResult: Billing unavailable (response: 3)\"}");
        // A full store initialises, and Destory is expected to unbind exactly one service
        // connection.
        newIap().Destory();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void cancelledPurchaseReachesUnityAndTheScreenCloses() throws Exception {
        ActivityController<BuyActivity> buy = startBuyActivity(newIap(), "gem", "order-1");
        // Android starts the store's purchase screen and hands its result back to BuyActivity.
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The store's purchase screen is run from the recorded intent, and its result code and
        // intent are handed to BuyActivity with request code 1001. The test then expects
        // BuyActivity to finish, Unity to get OnBuyCanceled true, and a close with code 0.
        ShadowActivity store = shadowOf(Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, screen).setup().get());
        shadowOf(buy.get()).callOnActivityResult(1001, store.getResultCode(), store.getResultIntent());
        assertTrue(buy.get().isFinishing());
        buy.destroy();
        await("GooglePlayIAPListener.OnBuyCanceled: true");
        await("GooglePlayIAPListener.OnCloseBuyActivityFinish: {\"code\":0,\"msg\":\"close \"}");
    }

    @Test
    public void purchaseWithAWrongPayloadOrSignatureIsRefused() throws Exception {
        Iap iap = newIap();
        // Purchase data whose developerPayload "order-0" differs from the "order-1" the buy is
        // started with. It is signed with the right key, so only the payload mismatch is tested;
        // error code -6 is expected.
        String otherPayload = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"tok\",\"purchaseState\":0,\"developerPayload\":\"order-0\"}";
        ActivityController<BuyActivity> buy = startBuyActivity(iap, "gem", "order-1");
        shadowOf(buy.get()).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", otherPayload).putExtra("INAPP_DATA_SIGNATURE", sign(keys.getPrivate(), otherPayload)));
        await("GooglePlayIAPListener.OnBuyError: {\"code\":-6,");

        // The payload now matches "order-2" but the signature comes from a new key, so error -4
        // with resultCode=-1003 is expected, and no success line may appear at any point.
        String rightPayload = otherPayload.replace("order-0", "order-2");
        PrivateKey otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        buy = startBuyActivity(iap, "gem", "order-2");
        shadowOf(buy.get()).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", rightPayload).putExtra("INAPP_DATA_SIGNATURE", sign(otherKey, rightPayload)));
        await("GooglePlayIAPListener.OnBuyError: {\"code\":-4,\"msg\":\"GP buy error: resultCode=-1003,");
        assertFalse(out.toString().contains("OnBuySucceed"));
    }

    @Test
    public void skuDetailsAreListed() throws Exception {
        // Details are expected in the order asked, starting with "gem" and the price fields the
        // default store returns, then "coin".
        newIap().GetSkuDetails(new String[] {"gem", "coin"});
        await("GooglePlayIAPListener.OnGetSkuDetailsSucceed: {\"list\":[{\"sku\":\"gem\",\"title\":\"gem\",\"price\":\"$0.99\","
                + "\"price_currency_code\":\"USD\",\"description\":\"gem\",\"price_amount_micros\":990000},{\"sku\":\"coin\",");
    }

    @Test
    public void queryListsNothingAndConsumeReportsEachItemInOrder() throws Exception {
        Iap iap = newIap();
        // The default store owns nothing, so both the sku query and QueryAll are expected to list
        // nothing; out.reset between them keeps the second await from matching the first line.
        iap.Query(new String[] {"gem"});
        await("GooglePlayIAPListener.OnQueryCallback: {\"list\":[]}");
        out.reset();
        iap.QueryAll();
        await("GooglePlayIAPListener.OnQueryCallback: {\"list\":[]}");

        // The store answers "not owned" (counted as consumed) but for one token that a test's own store fails.
        bindStore(new InAppBillingService.Store(app) {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                // Any token but "t2" gets the default answer; "t2" gets 6.
                return purchaseToken.equals("t2") ? 6 : super.consumePurchase(apiVersion, packageName, purchaseToken);
            }
        });
        // Destory then InitSDK binds again, so the store just installed is the one used for the
        // consume below.
        iap.Destory();
        iap.InitSDK(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        await("GooglePlayIAPListener.OnInitSucceed");
        // Skus and tokens are paired by index. The result is expected to list "coin"/"t2" as
        // failed and "gem"/"t1" and "star"/"t3" as succeeded, each in input order.
        iap.Consume(new String[] {"gem", "coin", "star"}, new String[] {"t1", "t2", "t3"});
        await("GooglePlayIAPListener.OnConsumeResult: {\"failed\":[{\"sku\":\"coin\",\"token\":\"t2\"}],"
                + "\"succeed\":[{\"sku\":\"gem\",\"token\":\"t1\"},{\"sku\":\"star\",\"token\":\"t3\"}]}");
    }
}
