/*
 * Holds one store product's type, id, title, description and price strings.
 */
package com.bd.mylibrary;

public class SkuItem {

    public String skuType;
    public String productId;
    public String title;
    public String desc;
    public String formatPrice;
    public String priceCurrencyCode;
    public String price;
}
