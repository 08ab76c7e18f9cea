package c.b.a.c.n;

/**
 * Stand-in of the Play services task success listener.
 */
public interface f_2<T> {
    void a(T result);
}
