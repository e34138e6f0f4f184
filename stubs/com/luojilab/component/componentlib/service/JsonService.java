// Replacement for the unserved library DDComponent (luojilab componentlib): the JSON service the
// generated "$$Router$$Autowired" injectors take from its factory.
package com.luojilab.component.componentlib.service;

/**
 * The generated injectors of this app fill only String fields, so they ask the factory for the
 * service but call nothing on it.
 */
public interface JsonService {

    class Factory {

        private static final Factory INSTANCE = new Factory();

        private static final JsonService SERVICE = new JsonService() {
        };

        private Factory() {
        }

        public static Factory getInstance() {
            return INSTANCE;
        }

        public JsonService create() {
            return SERVICE;
        }
    }
}
