// Stand-in for the MSA OAID SDK (a device service no registry serves): the supplier of ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier
{
    String getOAID();
}
