// Stand-in for afinal's obfuscated core Arrays class c_2 (no registry serves afinal): a(T...)
// returns the given items as a List.
package net.tsz.afinal.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {

    public static <T> List<T> a(T... array) {
        return new ArrayList<T>(Arrays.asList(array));
    }
}
