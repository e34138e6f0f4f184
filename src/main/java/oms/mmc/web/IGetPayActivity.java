package oms.mmc.web;

/**
 * Implemented by a web screen that wants JS pay calls to open its own pay activity instead of
 * MMCPayActivity.
 */
public interface IGetPayActivity {

    Class<?> getPayActClass();
}
