package com.fenvozo.stovesdkcore.iab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.Platform;
import standin.StandInServer;

/** Billing test set-up: the store stand-ins bound, the game started on a market, a member logged in with a character. */
final class Shop {
    /**
     * Play SKUs are the package name plus a suffix; the game's item ids ("gem_100") are different
     * strings.
     */
    static final String GEMS = Platform.PACKAGE + ".gem100", PASS = Platform.PACKAGE + ".monthlypass",
            REWARD = Platform.PACKAGE + ".gem_ooap_100.rew";
    /** The store's signing key; its public half is the game's in-app billing key. */
    static final KeyPair KEYS;
    /**
     * These are set by open() and shared by all tests in the JVM; each call to open() replaces
     * them.
     */
    static Platform.Member member;
    static Platform.Character character;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The key pair is generated once when the class loads, and every test uses it; open()
            // gives its public half to the server each time.
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so they are wrapped here.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Shop() {
    }

    /** Starts the game on the market, logs a new member in (api 1, account type 10) and sets a character (api 7). */
    static GameHost open(String marketType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBillingService.reset();
        IapPlugin.reset();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new StandInBillingService(app));
        // The key and the market are set on the server before the game starts at the next step.
        StandInServer.setInAppBillingKey(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
        StandInServer.start(new File("stubs/patch")).platform.marketType = marketType;

        GameHost host = GameHost.start("0 {}");
        host.await(0);
        host.call(2, "{}"); // an earlier test method's member logs out (the SDK's state outlives it)
        // Each call gets a fresh address.
        String email = "buyer" + System.nanoTime() + "@example.com";
        member = host.server.platform.addMember(1, email, "secret1");
        // The service terms are marked as agreed, so this login needs no agreeTerms step.
        member.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        character = host.server.platform.addCharacter(member.memberNo, "w1", "Hero");
        // Invoked directly because the login opens a screen, which is awaited next.
        StoveSdk.getInstance().invoke(host.activity, 1, new JSONObject().put("account_type", 10).put("email", email).put("password", "secret1"));
        host.screen(StoveActivity.class);
        host.await(1);
        setCharacter(host);
        return host;
    }

    static JSONObject setCharacter(GameHost host) throws Exception {
        return host.call(7, "{character_no:" + character.nicknameNo + ",character_name:'Hero',world_id:'w1'}");
    }

    /** Invokes api 5 as the game does and opens the purchase screen the SDK starts. */
    static StoveActivity buy(GameHost host, String itemId, String payload) throws Exception {
        StoveSdk.getInstance().invoke(host.activity, 5, new JSONObject().put("item_id", itemId).put("payload", payload));
        return host.screen(StoveActivity.class);
    }

    /** Waits for the Play purchase screen the SDK started and returns its intent (the store's answer). */
    static Intent playScreen() {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        GameHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                "the Play purchase screen");
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts.
        return next[0];
    }

    /** A Play purchase JSON signed with the store's key, as the store's answer carries it. */
    static Intent signed(Intent answer, String purchaseJson) throws Exception {
        // Signed with the private half of the key; the game verifies the signature with the public
        // half sent at open().
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
        return new Intent(answer).putExtra("INAPP_PURCHASE_DATA", purchaseJson)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** The SKUs Play lists as owned (bought and not consumed). */
    static List<String> owned() throws Exception {
        List<String> skus = new StandInBillingService(RuntimeEnvironment.getApplication())
                .getPurchases(3, Platform.PACKAGE, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        // The list is null when Play lists nothing, so callers always get a list.
        return skus == null ? new ArrayList<>() : skus;
    }

    /** Waits until Play no longer lists the SKU as owned (the SDK consumed it). */
    static void awaitConsumed(String sku) {
        GameHost.idleUntil(() -> {
            try {
                return !owned().contains(sku);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }, sku + " consumed");
    }

    /** The server's state of an order. */
    static String state(GameHost host, String orderId) {
        // The server's threads change the platform, so reads lock on it. An unknown order id gives
        // a NullPointerException.
        synchronized (host.server.platform) {
            return host.server.platform.orders.get(orderId).state;
        }
    }

    /** The id of the server's newest order. */
    static String lastOrder(GameHost host) {
        synchronized (host.server.platform) {
            String last = null;
            // This returns the newest order only if the map iterates in insertion order.
            for (String id : host.server.platform.orders.keySet()) {
                last = id;
            }
            return last;
        }
    }
}
