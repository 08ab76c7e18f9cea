package c.b.a.c.h.m;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.f_2;

import java.util.List;

/**
 * Stand-in of the Google Fit session read response.
 */
public final class c_2 {

    private final List<f_2> sessions;

    public c_2(List<f_2> sessions) {
        this.sessions = sessions;
    }

    public Status d() {
        return Status.SUCCESS;
    }

    public List<f_2> c() {
        return sessions;
    }
}
