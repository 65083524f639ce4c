// Stand-in for the afinal library's primary-key annotation (obfuscated name a_2), which no
// registry serves. a() is the column name; FinalDb (b_2) reads it at runtime.
package net.tsz.afinal.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface a_2 {
	String a() default "";
}
