package com.weltevel.binovation.data;

public class BinProduct {
    public Long _id;
    public long BinID;          // references Bin
    public long ProductID;      // references Product
}
