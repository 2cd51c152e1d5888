// Stand-in for Kotlin's class reference: the class that a window-layout value has.
package kotlin.jvm.internal;

public final class d_2 {
    public final Class<?> a;

    public d_2(Class<?> a) {
        this.a = a;
    }
}
