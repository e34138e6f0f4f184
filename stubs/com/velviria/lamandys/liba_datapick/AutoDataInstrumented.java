// Stand-in for the maker's analytics library (not served): marks a callback whose first line
// reports the event to AutoDataTracker.
package com.velviria.lamandys.liba_datapick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AutoDataInstrumented {
}
