// Replacement for the unserved library DDComponent (luojilab componentlib): the service registry
// through which components reach each other's services by name.
package com.luojilab.component.componentlib.router;

import java.util.HashMap;
import java.util.Map;

/**
 * Services are kept by name (the callers use the interface's simple name). Adding under a name that
 * is already taken replaces the old service; looking up an unknown name gives null.
 */
public class Router {

    private static volatile Router instance;

    private final Map<String, Object> services = new HashMap<>();

    private Router() {
    }

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    public synchronized void addService(String serviceName, Object serviceImpl) {
        if (serviceName == null || serviceImpl == null) {
            return;
        }
        services.put(serviceName, serviceImpl);
    }

    public synchronized Object getService(String serviceName) {
        if (serviceName == null) {
            return null;
        }
        return services.get(serviceName);
    }

    public synchronized void removeService(String serviceName) {
        if (serviceName == null) {
            return;
        }
        services.remove(serviceName);
    }
}
