// Replacement for the unserved library DDComponent (luojilab router-annotation): marks a field that
// the generated "$$Router$$Autowired" injector fills from the intent extras.
package com.luojilab.router.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Autowired {

    /**
     * The extra's key; empty means the field's own name.
     */
    String name() default "";
}
