/*
 * Pairs a vendor's display name with its numeric ID and has no behavior of its own.
 */
package com.jaltelio.elattar;

class VendorModel {
    String VendorName;
    int ID;
}
