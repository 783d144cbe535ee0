package com.my.peiyinapp.bl.bizinterface.model;

import java.io.Serializable;

/**
 * A product of the charge screen. productType "1" is a VIP plan, others SVIP; "4" is priced per
 * month; an id holding "upsvip" is the upgrade from VIP to SVIP.
 */
public class ChargeInfo implements Serializable {
    public String productId;
    public String name;
    public String promotionPrice;
    public String price;
    public String quantity;
    public String productType;

    public String getProductId() {
        return productId;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProductType() {
        return productType;
    }
}
