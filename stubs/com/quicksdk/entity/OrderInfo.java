// Stand-in for QuickSDK's order (not rebuilt): keeps what the game sets, as a map.
package com.quicksdk.entity;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap here, so toString lists the fields in the order set.
 */
public class OrderInfo extends LinkedHashMap<String, Object> {
    public void setCpOrderID(String value) { put("cpOrderID", value); }
    public void setGoodsName(String value) { put("goodsName", value); }
    public void setCount(int value) { put("count", value); }
    public void setAmount(double value) { put("amount", value); }
    public void setGoodsID(String value) { put("goodsID", value); }
    public void setGoodsDesc(String value) { put("goodsDesc", value); }
    public void setPrice(double value) { put("price", value); }
    public void setExtrasParams(String value) { put("extrasParams", value); }

    public String getCpOrderID() {
        return (String) get("cpOrderID");
    }
}
