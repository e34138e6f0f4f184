// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An index of an entity's table. */
@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface Index {
    String[] value();

    String name() default "";

    boolean unique() default false;
}
