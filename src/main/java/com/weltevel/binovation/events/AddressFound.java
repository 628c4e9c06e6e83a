/*
 * Event carrying one Address; the no-argument constructor leaves getAddress returning null.
 */
package com.weltevel.binovation.events;

import com.weltevel.binovation.data.Address;

public class AddressFound
{
    private Address mAddress;

    public AddressFound()
    {
    }

    public AddressFound( Address address )
    {
        mAddress = address;
    }

    public Address getAddress()
    {
        return mAddress;
    }
}
