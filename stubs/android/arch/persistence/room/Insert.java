// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A DAO method that writes its entities; onConflict is an OnConflictStrategy. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Insert {
    int onConflict() default OnConflictStrategy.ABORT;
}
