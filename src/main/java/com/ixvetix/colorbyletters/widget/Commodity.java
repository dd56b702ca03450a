/*
 * Lists four fixed coin packs for the store, each tying a view id and image to a coin amount,
 * display strings and two SKU strings. Callers use the getters when building or handling store
 * items. The setters change the shared enum constants, so any change is seen by every user for the
 * rest of the process.
 */
package com.ixvetix.colorbyletters.widget;

import com.ixvetix.colorbyletters.R;

public enum Commodity {

    /**
     * Each constant passes the same string as sku1 and sku2.
     */
    Coins_1 (R.id.beans_store_1,R.drawable.ic_store_beans_1,3600,"3,600 gems","BUY","beans_level1","beans_level1"),
    Coins_2 (R.id.beans_store_2,R.drawable.ic_store_beans_2,8000,"8,000 gems", "BUY","beans_level2","beans_level2"),
    Coins_3 (R.id.beans_store_3,R.drawable.ic_store_beans_3,20000,"20,000 gems","BUY","beans_level3","beans_level3"),
    Coins_4 (R.id.beans_store_4,R.drawable.ic_store_beans_4,50000,"50,000 gems","BUY","beans_level4","beans_level4");



    private int id;
    private int imgRes;
    private String title;
    /**
     * No constructor argument fills this field, so it stays null until setMessage is called.
     */
    private String message;
    private String price;
    /**
     * This is also null until setDiscount is called.
     */
    private String discount;
    private int coins;
    private String sku1;
    /**
     * The constructor starts it as a copy of imgRes. After that the two fields change
     * independently through their setters.
     */
    private int imgRes2;
    private String sku2;
    /**
     * The coins argument comes before title in this order, which differs from the field order.
     */
    Commodity(int id, int imgRes, int coins, String title, String price, String sku1, String sku2) {
        this.id = id;
        this.imgRes = imgRes;
        this.imgRes2 = imgRes;
        this.coins = coins;
        this.title = title;
        this.price = price;
        this.sku1 = sku1;
        this.sku2 = sku2;
    }

    public int getImgRes2() {
        return imgRes2;
    }

    public void setImgRes2(int imgRes2) {
        this.imgRes2 = imgRes2;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getSku1() {
        return sku1;
    }

    public void setSku1(String sku1) {
        this.sku1 = sku1;
    }

    public String getSku2() {
        return sku2;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }

    public int getCoins() {
        return coins;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
