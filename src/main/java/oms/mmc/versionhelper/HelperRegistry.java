/*
 * Holds a private map from string keys to helper classes, empty when constructed.
 */
package oms.mmc.versionhelper;

import java.util.HashMap;
import java.util.Map;

public class HelperRegistry {

	private Map<String, Class<? extends BaseVersionHelper>> helperClasses = new HashMap<String, Class<? extends BaseVersionHelper>>();

}
