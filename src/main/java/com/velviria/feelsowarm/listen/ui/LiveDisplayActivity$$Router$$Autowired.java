/*
 * Injects routing values into a LiveDisplayActivity: inject casts the target and copies the
 * launching intent's "openClass" string extra into its fragmentClassName field.
 */
package com.velviria.feelsowarm.listen.ui;

import com.luojilab.component.componentlib.router.ISyringe;
import com.luojilab.component.componentlib.service.JsonService;

public class LiveDisplayActivity$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance().create();
    LiveDisplayActivity substitute = (LiveDisplayActivity)target;
    substitute.fragmentClassName = substitute.getIntent().getStringExtra("openClass");
  }
}
