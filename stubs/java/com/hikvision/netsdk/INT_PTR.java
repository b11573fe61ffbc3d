// Stand-in for Hikvision's HCNetSDK (a camera device, not available here): an int passed by reference.
package com.hikvision.netsdk;

public class INT_PTR {
    public int iValue;
}
