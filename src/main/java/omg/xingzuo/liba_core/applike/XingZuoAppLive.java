/*
 * Registers a ConstellationServiceImpl with the component router when the module's application
 * lifecycle is created, and removes it on stop. Both calls use the simple name of the
 * XingZuoService interface as the key, so callers must look the service up under that same string.
 */
package omg.xingzuo.liba_core.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;

import omg.xingzuo.liba_core.service.ConstellationServiceImpl;

public class XingZuoAppLive implements IApplicationLike {
    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        router.addService(XingZuoService.class.getSimpleName(), new ConstellationServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(XingZuoService.class.getSimpleName());
    }
}
