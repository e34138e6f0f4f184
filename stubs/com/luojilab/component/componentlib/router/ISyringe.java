// Replacement for the unserved library DDComponent (luojilab componentlib): the injector interface
// of the generated "<Target>$$Router$$Autowired" classes.
package com.luojilab.component.componentlib.router;

public interface ISyringe {

    /**
     * Fills the target's @Autowired fields (from its intent extras for an Activity).
     */
    void inject(Object target);
}
