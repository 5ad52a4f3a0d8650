/*
 * One order line: item id, name, quantity, unit price and total.
 */
package com.jaltelio.elattar;

public class OrderDetailModel {
    int ItemID;
    String Name;
    int Quantity;
    float PriceOne;
    float PriceTotal;

}
