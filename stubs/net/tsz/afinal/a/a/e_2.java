// Stand-in for the afinal library's table annotation (obfuscated name e_2), which no registry
// serves. a() is the table name; FinalDb (b_2) reads it at runtime.
package net.tsz.afinal.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface e_2 {
	String a();
}
