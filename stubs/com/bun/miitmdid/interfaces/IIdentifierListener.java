// Stand-in for the MSA OAID SDK (a device service no registry serves): the id callback.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener
{
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
