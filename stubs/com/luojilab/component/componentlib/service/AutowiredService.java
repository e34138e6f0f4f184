// Replacement for the unserved library DDComponent (luojilab componentlib): fills @Autowired fields
// through the generated "<TargetClass>$$Router$$Autowired" injector classes.
package com.luojilab.component.componentlib.service;

import android.util.Log;

import com.luojilab.component.componentlib.router.ISyringe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface AutowiredService {

    /**
     * Loads "<class of instance>$$Router$$Autowired" by reflection and calls its inject(instance).
     * A class without an injector is remembered and skipped afterwards.
     */
    void autowire(Object instance);

    class Factory {

        private static final Factory INSTANCE = new Factory();

        private static final AutowiredService SERVICE = new Syringes();

        private Factory() {
        }

        public static Factory getInstance() {
            return INSTANCE;
        }

        public AutowiredService create() {
            return SERVICE;
        }
    }

    /**
     * The injectors by target class name, and the names that have none.
     */
    final class Syringes implements AutowiredService {

        private static final String SUFFIX = "$$Router$$Autowired";

        private final Map<String, ISyringe> cache = new HashMap<>();
        private final Set<String> without = new HashSet<>();

        @Override
        public synchronized void autowire(Object instance) {
            if (instance == null) {
                return;
            }
            String className = instance.getClass().getName();
            if (without.contains(className)) {
                return;
            }
            ISyringe syringe = cache.get(className);
            if (syringe == null) {
                try {
                    Class<?> injector = Class.forName(className + SUFFIX, true, instance.getClass().getClassLoader());
                    syringe = (ISyringe) injector.getConstructor().newInstance();
                } catch (Exception e) {
                    Log.w("AutowiredService", "no injector for " + className, e);
                    without.add(className);
                    return;
                }
                cache.put(className, syringe);
            }
            syringe.inject(instance);
        }
    }
}
