// Stand-in for the obfuscated image loader's failure reason b_2 (no registry serves it): b() is
// the error that made a load fail.
package com.b.a.b.a;

public class b_2 {

    private final Throwable cause;

    public b_2(Throwable cause) {
        this.cause = cause;
    }

    public Throwable b() {
        return cause;
    }
}
