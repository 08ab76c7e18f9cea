package c.b.a.c.h;

import com.google.android.gms.fitness.data.History;

/**
 * Stand-in of the Google Fit sessions client, answered from the in-memory History.
 */
public final class k {

    k() {
    }

    public c.b.a.c.n.i<c.b.a.c.h.m.c_2> p(c.b.a.c.h.l.b_2 request) {
        return new c.b.a.c.n.i<>(new c.b.a.c.h.m.c_2(History.sessions(request.start, request.end)));
    }
}
