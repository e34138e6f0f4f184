/*
 * Holds one static, mutable map from string keys to long values.
 */
package com.velviria.feelsowarm.listen_component.util;

import java.util.HashMap;

public class TimestampCache {

    public static HashMap<String, Long> cooldowns = new HashMap<>();

}
