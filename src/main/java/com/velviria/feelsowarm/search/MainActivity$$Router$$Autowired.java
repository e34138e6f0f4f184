/*
 * Copies the "openFrom" string extra from the activity's intent into MainActivity.openFrom when
 * inject is called. The JsonService created on each call is only stored and is not used for this
 * field.
 */
package com.velviria.feelsowarm.search;

import com.luojilab.component.componentlib.router.ISyringe;
import com.luojilab.component.componentlib.service.JsonService;

public class MainActivity$$Router$$Autowired implements ISyringe {
    private JsonService jsonService;

    @Override
    public void inject(Object target) {
        jsonService = JsonService.Factory.getInstance().create();
        // The target must be a MainActivity; any other object makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) target;
        activity.openFrom = activity.getIntent().getStringExtra("openFrom");
    }
}
