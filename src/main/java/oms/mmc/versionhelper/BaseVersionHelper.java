/*
 * Empty common base type for version helpers; it declares no members.
 */
package oms.mmc.versionhelper;

public class BaseVersionHelper {
}
