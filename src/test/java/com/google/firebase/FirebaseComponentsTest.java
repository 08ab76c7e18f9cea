/*
 * Builds the heartbeat and user-agent components through ComponentRuntime and checks what they
 * report. The application Context is registered first as a dependency the other components can
 * resolve. The heartbeat test works through the FirebaseAppHeartBeat SharedPreferences store and
 * back-dates its day stamps. The user-agent test checks that versions from library components and
 * from the global registrar are joined by spaces.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The heartbeat and user-agent components, created by firebase-components' runtime as Firebase
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseComponentsTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, computed in long because of the
     * 24L.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Prepends a component that supplies the Robolectric Context, so components that need
     * Context.class can resolve it; Runnable::run as the executor makes work run on the calling
     * thread.
     */
    private ComponentRuntime runtime(Component<?>... components) {
        Component<?>[] all = new Component<?>[components.length + 1];
        all[0] = Component.of(context, Context.class);
        System.arraycopy(components, 0, all, 1, components.length);
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), all);
    }

    @Test
    public void heartbeatDueForTagGlobalBothOrNone() {
        HeartBeatInfo heartbeat = runtime(DefaultHeartBeatInfo.component(),
                Component.intoSet(new HeartBeatConsumer() { }, HeartBeatConsumer.class)).get(HeartBeatInfo.class);
        SharedPreferences store = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);

        // On a clean store the first fire-x call reports COMBINED and an immediate second call
        // reports NONE; fire-y then gets SDK only, since the global beat was just sent.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-x"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartbeat.getHeartBeatCode("fire-x"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("fire-y"));

        long now = System.currentTimeMillis();
        // Back-dates the global stamp by a full day and fire-x's by one minute less than a day, so
        // only the global beat is due again.
        store.edit().putLong("fire-global", now - DAY).putLong("fire-tag-fire-x", now - DAY + 60_000).apply();
        assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, heartbeat.getHeartBeatCode("fire-x"));
    }

    @Test
    public void userAgentJoinsLibraryVersionsAndRegisteredOnes() {
        UserAgentPublisher userAgent = runtime(DefaultUserAgentPublisher.component(),
                LibraryVersionComponent.create("fire-x", "1.0"),
                LibraryVersionComponent.fromContext("fire-pkg", Context::getPackageName))
                .get(UserAgentPublisher.class);

        String agent = userAgent.getUserAgent();
        // Exactly two space-separated entries, one per library version component; the agent itself
        // serves as the failure message.
        assertEquals(agent, 2, agent.split(" ").length);
        assertEquals(true, agent.contains("fire-x/1.0") && agent.contains("fire-pkg/jp.or.dalnedor.mnote"));

        // A version registered later with the global registrar appears on the next call, after the
        // existing entries.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("fire-z", "2.1");
        assertEquals(agent + " fire-z/2.1", userAgent.getUserAgent());
    }
}
