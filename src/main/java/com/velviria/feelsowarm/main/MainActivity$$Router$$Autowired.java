/*
 * Router-generated injector that copies the "from" string extra of a MainActivity's launching
 * intent into that activity's public from field. inject expects the target to be a MainActivity.
 */
package com.velviria.feelsowarm.main;

import com.luojilab.component.componentlib.router.ISyringe;
import com.luojilab.component.componentlib.service.JsonService;

/**
 * Generated Code!!!
 */
public class MainActivity$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance().create();
    MainActivity substitute = (MainActivity)target;
    // Field autowired
    substitute.from = substitute.getIntent().getStringExtra("from");
    
  }
}
