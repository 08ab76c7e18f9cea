package c.b.a.c.h;

import com.google.android.gms.fitness.data.History;

import java.util.Collections;

/**
 * Stand-in of the Google Fit history client, answered from the in-memory History.
 */
public final class g {

    g() {
    }

    public c.b.a.c.n.i<c.b.a.c.h.m.a_2> p(c.b.a.c.h.l.a_2 request) {
        c.b.a.c.h.m.a_2 response;
        if (request.aggregateInput != null) {
            response = new c.b.a.c.h.m.a_2(null, null, History.dailyBuckets(
                    request.aggregateInput, request.aggregateOutput, request.start, request.end));
        } else {
            response = new c.b.a.c.h.m.a_2(request.readType,
                    History.points(request.readType, request.start, request.end),
                    Collections.emptyList());
        }
        return new c.b.a.c.n.i<>(response);
    }
}
