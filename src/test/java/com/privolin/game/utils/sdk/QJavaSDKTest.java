/*
 * Checks QJavaSDK's static calls on platform 12 against the DragonSDK stub. Each test sets up Q2
 * and signs in, then reads account answers through GoogleStoreTest.lastTold and the SDK calls from
 * the stub's log.
 */
package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.privolin.game.q2.Q2;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QJavaSDKTest {
    Q2 q2;

    /**
     * True only when a message logged under the DragonSDK tag equals call exactly.
     */
    static boolean sdkGot(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DragonSDK")) {
            if (item.msg.equals(call)) return true;
        }
        return false;
    }

    @Before
    public void start() {
        q2 = Robolectric.buildActivity(Q2.class).setup().get();
        // Platform 12 is the DragonSDK-backed QYLTSDK, and the stub answers this login at once
        // with a guest account.
        QJavaSDK.login(12);
    }

    @Test
    public void loginIsToldAndKeepsTheAccount() throws Exception {
        assertEquals("[\"login\",0]", GoogleStoreTest.lastTold("onAccountNotify").toString());
        assertTrue(sdkGot("login"));
        // 36 is the length of a UUID string, which the stub uses for both openid and token. The
        // uid starts at 1 and the time is in seconds.
        assertEquals(36, QJavaSDK.getOpenId().length());
        assertEquals(36, QJavaSDK.getAccessToken().length());
        assertTrue(QJavaSDK.getUid() > 0);
        assertTrue(Math.abs(QJavaSDK.getTime() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void loginOnAPlatformWithoutJavaSdkDoesNothing() throws Exception {
        Field hasInit = QJavaSDK.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        QJavaSDK.pJavaSDKInterface = null;
        try {
            // With no interface set, login and binduser on platform 10 must only record the
            // platform and must not throw.
            QJavaSDK.login(10);
            QJavaSDK.binduser(10);
            assertEquals(10, QJavaSDK.pPlatform);
        } finally {
            hasInit.set(null, false);
        }
    }

    @Test
    public void binduserIsToldAndKeepsTheNewAccount() throws Exception {
        String before = QJavaSDK.getOpenId();
        QJavaSDK.binduser(12);
        assertEquals("[\"binduser\",0]", GoogleStoreTest.lastTold("onAccountNotify").toString());
        assertTrue(sdkGot("bindUser"));
        // The stub makes a new UUID on every bind, so the open id changes.
        assertNotEquals(before, QJavaSDK.getOpenId());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        QJavaSDK.logout();
        assertEquals("[\"logout\",0]", GoogleStoreTest.lastTold("onAccountNotify").toString());
        assertEquals("", QJavaSDK.getOpenId());
        assertEquals("", QJavaSDK.getAccessToken());
        assertEquals(0, QJavaSDK.getUid());
        assertEquals(0, QJavaSDK.getTime());
    }

    @Test
    public void payHandsTheOrderToTheSdk() {
        QJavaSDK.pay(7, "o1", "gem", "Gems", 6.0f, "cb");
        // The float amount 6.0f is logged as 6.0.
        assertTrue(sdkGot("pay uid=7 order=o1 product=gem title=Gems amount=6.0 info=cb"));
    }

    @Test
    public void createRoleUsesZone0AndTheRoleIdAsText() {
        QJavaSDK.createRole(42, "hero");
        // The int role id reaches the SDK as "42", and the zone as "0".
        assertTrue(sdkGot("createRole zone=0 role=42 name=hero"));
    }

    @Test
    public void currencyIsCny() {
        assertEquals("CNY", QJavaSDK.getCurrency());
    }

    @Test
    public void exitGameEndsTheActivity() {
        QJavaSDK.exitGame();
        // The stub's exit answers 0, so QYLTSDK finishes the activity.
        assertTrue(q2.isFinishing());
    }
}
