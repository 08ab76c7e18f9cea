package c.b.a.c.n;

/**
 * Stand-in of the Play services task waiting: the result of a task.
 */
public final class l {

    private l() {
    }

    public static <T> T a(i<T> task) {
        return task.result();
    }
}
