/*
 * Event carrying a list of addresses; the no-argument constructor leaves the list null, and a
 * given list is kept as passed.
 */
package com.weltevel.binovation.events;

import com.weltevel.binovation.data.Address;

import java.util.List;

public class AddressesFound
{
    private List<Address> mAddresses;

    public AddressesFound()
    {
    }

    public AddressesFound( List<Address> addresses )
    {
        mAddresses = addresses;
    }

    public List<Address> getAddresses()
    {
        return mAddresses;
    }
}
