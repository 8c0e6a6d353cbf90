/*
 * Wraps one YCItem, filled by Gson from a JSON object whose key is "item".
 */
package com.android.yesicity.model;

public class YCItemDetail {

    private YCItem item;
    public YCItem getItem() {
        return item;
    }

    public void setItem(YCItem item) {
        this.item = item;
    }
    
}
