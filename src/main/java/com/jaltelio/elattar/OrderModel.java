/*
 * One order's header fields, shipping cost and lines; Details starts as an empty list.
 */
package com.jaltelio.elattar;

import java.util.ArrayList;

public class OrderModel {
    int ID;
    String VendorName;
    String OrderDate;
    String isConfirmed;
    String Notes;
    float Shipping;
    ArrayList<OrderDetailModel> Details = new ArrayList<>();



}
