package com.google.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.m.e_2;
import com.google.firebase.m.f_2;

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

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    private ComponentRuntime runtime(Component<?>... components) {
        Component<?>[] all = new Component<?>[components.length + 1];
        all[0] = Component.of(context, Context.class);
        System.arraycopy(components, 0, all, 1, components.length);
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), all);
    }

    @Test
    public void heartbeatDueForTagGlobalBothOrNone() {
        f_2 heartbeat = runtime(com.google.firebase.m.d_2.b(),
                Component.intoSet(new e_2() { }, e_2.class)).get(f_2.class);
        SharedPreferences store = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);

        assertEquals(f_2.a_2.COMBINED, heartbeat.a("fire-x"));
        assertEquals(f_2.a_2.NONE, heartbeat.a("fire-x"));
        assertEquals(f_2.a_2.SDK, heartbeat.a("fire-y"));

        long now = System.currentTimeMillis();
        store.edit().putLong("fire-global", now - DAY).putLong("fire-tag-fire-x", now - DAY + 60_000).apply();
        assertEquals(f_2.a_2.GLOBAL, heartbeat.a("fire-x"));
    }

    @Test
    public void userAgentJoinsLibraryVersionsAndRegisteredOnes() {
        com.google.firebase.p.i userAgent = runtime(com.google.firebase.p.c_2.b(),
                com.google.firebase.p.h.a("fire-x", "1.0"),
                com.google.firebase.p.h.b("fire-pkg", Context::getPackageName))
                .get(com.google.firebase.p.i.class);

        String agent = userAgent.a();
        assertEquals(agent, 2, agent.split(" ").length);
        assertEquals(true, agent.contains("fire-x/1.0") && agent.contains("fire-pkg/jp.or.dalnedor.mnote"));

        com.google.firebase.p.d_2.a().c("fire-z", "2.1");
        assertEquals(agent + " fire-z/2.1", userAgent.a());
    }
}
