// Replacement for the unserved library DDComponent (luojilab router-annotation): marks an Activity
// as the target of a UIRouter path. Kept at run time, since UIRouter reads it by reflection.
package com.luojilab.router.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RouteNode {

    /**
     * The path under the module's host, starting with "/", e.g. "/main" for "NL://search/main".
     */
    String path();

    /**
     * What the page is, for people.
     */
    String desc() default "";
}
