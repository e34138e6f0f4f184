/*
 * Holds a single name; the no-arg constructor leaves it null until setName is called.
 */
package com.velviria.feelsowarm.base.bean;

public class UpdateGuardNameModel {
    private String name;

    public UpdateGuardNameModel (String name) {
        this.name = name;
    }

    public UpdateGuardNameModel () {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
