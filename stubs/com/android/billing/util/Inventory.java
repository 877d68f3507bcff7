package com.android.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing helper library: the purchases a billing query found owned.
 */
public class Inventory {
    /**
     * A plain list, so one sku can appear twice; the library keys purchases by sku.
     */
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
