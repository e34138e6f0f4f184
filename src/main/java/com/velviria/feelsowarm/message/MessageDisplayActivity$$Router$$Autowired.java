/*
 * Fills the openFrom field of the MessageDisplayActivity passed to inject from the launching
 * intent's openFrom string extra, and creates a JsonService instance on each call.
 */
package com.velviria.feelsowarm.message;

import com.luojilab.component.componentlib.router.ISyringe;
import com.luojilab.component.componentlib.service.JsonService;

public class MessageDisplayActivity$$Router$$Autowired implements ISyringe {

    private JsonService jsonService;

    @Override
    public void inject(Object target) {
        jsonService = JsonService.Factory.getInstance().create();
        MessageDisplayActivity substitute = (MessageDisplayActivity) target;
        substitute.openFrom = substitute.getIntent().getStringExtra("openFrom");
    }

}
