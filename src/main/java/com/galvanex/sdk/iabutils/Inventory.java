package com.galvanex.sdk.iabutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases owned by the user, by sku, as queryInventoryAsync found them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /** Every owned purchase of the given item type ("inapp"). */
    public List<Purchase> getAllPurchase(String itemType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }
}
