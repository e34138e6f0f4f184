/*
 * Empty model with no fields; create just returns a new instance.
 */
package com.velviria.feelsowarm.base.bean;

public class AccompanyFinishCallModel {

    public static AccompanyFinishCallModel create() {
        return new AccompanyFinishCallModel();
    }

}
