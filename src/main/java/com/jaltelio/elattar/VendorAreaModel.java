/*
 * Holds the display fields for one vendor that VendorAdapter binds into each list row.
 */
package com.jaltelio.elattar;

class VendorAreaModel {
    String VendorName;
    String VendorNotes ;
    int ID;
    float AreaLowLimit;
    int VendorMinItems ;
}
