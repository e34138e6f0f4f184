/*
 * Sets NcoinDisplayActivity's openFrom field from the "openFrom" string extra of the intent that
 * launched it. inject casts its argument, so it must be given that activity.
 */
package com.velviria.feelsowarm.ncoin.activity;

import com.luojilab.component.componentlib.router.ISyringe;
import com.luojilab.component.componentlib.service.JsonService;

public class NcoinDisplayActivity$$Router$$Autowired implements ISyringe {
  private JsonService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = JsonService.Factory.getInstance().create();
    NcoinDisplayActivity substitute = (NcoinDisplayActivity) target;
    // Stays null when the intent carries no "openFrom" extra.
    substitute.openFrom = substitute.getIntent().getStringExtra("openFrom");
  }
}
