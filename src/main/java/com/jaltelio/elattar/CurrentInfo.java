/*
 * Keeps app-wide static state shared between screens: server addresses, customer and vendor
 * details, the selected sub-category and order details.
 */
package com.jaltelio.elattar;

import java.util.ArrayList;

public class CurrentInfo {
    /**
     * Ends in a query separator so callers append parameters such as type=... directly.
     */
    public static String sServerName = "https://shop-server.example/dammarket.aspx?";
    public static String sServerNamePure = "https://shop-server.example/";
    public static int CustomerID = 0;

    public static int vendorID = 1;
    public static String vendorName = "";
    public static ArrayList IDs = new ArrayList();
    public static ArrayList Names = new ArrayList();

    public static int SubActivityID = 0;


    public static ArrayList<OrderDetailModel> Details = new ArrayList<OrderDetailModel>();



}
