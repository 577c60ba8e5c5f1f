/*
 * Holds one goods entry: an id, a name, a type, two picture strings, two prices, a sales count, an
 * inventory and two descriptions. ApiGoodsList's parser fills it from JSON keys of the same names.
 * A field still at 0 or null can therefore mean that key was missing and the parse stopped there.
 */
package com.cytaro.silver.model;

public class Goods {
    private int goodsId;
    private String goodsName;
    private int goodsType;
    private String smallPic;
    private String detailPic;
    /**
     * rmbPrice and expPrice are plain ints taken straight from the reply; no unit conversion
     * happens here.
     */
    private int rmbPrice;
    private int expPrice;
    private int beenSale;
    /**
     * inventory and beenSale are stored exactly as sent, and nothing here keeps them consistent
     * with each other.
     */
    private int inventory;
    private String goodsDescription;
    private String exchangeDescription;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public int getRmbPrice() {
        return rmbPrice;
    }

    public void setRmbPrice(int rmbPrice) {
        this.rmbPrice = rmbPrice;
    }

    public int getExpPrice() {
        return expPrice;
    }

    public void setExpPrice(int expPrice) {
        this.expPrice = expPrice;
    }

    public int getBeenSale() {
        return beenSale;
    }

    public void setBeenSale(int beenSale) {
        this.beenSale = beenSale;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
