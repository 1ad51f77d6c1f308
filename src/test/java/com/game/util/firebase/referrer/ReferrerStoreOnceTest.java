/*
 * Checks that the install referrer is stored once for the JVM: with no referrer property the query
 * fails with FEATURE_NOT_SUPPORTED and stores nothing, the first success stores its value, and
 * after that a new value in the property is neither reported nor stored.
 */
package com.game.util.firebase.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Its own class: the referrer store is kept for the life of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerStoreOnceTest {

    @After
    public void tearDown() {
        // Clears the referrer property so it does not carry into other tests in the JVM.
        System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
    }

    @Test
    public void onlyTheFirstReferrerIsQueriedAndStored() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("error referrer FEATURE_NOT_SUPPORTED", ReferrerTest.getReferrer().poll(5, TimeUnit.SECONDS));
        assertEquals("a failure stores nothing", "", ContextUtil.getReferrer());

        System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, ReferrerTest.REFERRER);
        assertEquals("success " + ReferrerTest.REFERRER, ReferrerTest.getReferrer().poll(5, TimeUnit.SECONDS));

        System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, "utm_source=other");
        // 500 ms with nothing in the queue shows no callback came at all.
        assertNull("once stored, not asked again", ReferrerTest.getReferrer().poll(500, TimeUnit.MILLISECONDS));
        assertEquals(ReferrerTest.REFERRER, ContextUtil.getReferrer());
    }
}
