// Stand-in for the MSA OAID SDK's IIdentifierListener: receives whether the device gives out ids.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
