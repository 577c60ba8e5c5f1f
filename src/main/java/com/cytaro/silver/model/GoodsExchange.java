/*
 * Holds one exchange record: its id, the user and goods ids, the goods name, an int exchangePrice,
 * a long exchangeTime, four person contact strings and a description. None of the shown parsers
 * fills it, and no method checks a field. Each field starts at zero or null and changes only
 * through its setter.
 */
package com.cytaro.silver.model;

public class GoodsExchange {
    private int id;
    private int userId;
    private int goodsId;
    private String goodsName;
    /**
     * Stored as given, with no check against the goods' own expPrice or rmbPrice.
     */
    private int exchangePrice;
    private long exchangeTime;
    /**
     * The person fields are free text, and nothing here validates the phone or mail format.
     */
    private String personName;
    private String personPhone;
    private String personMail;
    private String personAddress;
    private String exchangeDescription;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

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

    public int getExchangePrice() {
        return exchangePrice;
    }

    public void setExchangePrice(int exchangePrice) {
        this.exchangePrice = exchangePrice;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public void setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
    }

    public String getPersonMail() {
        return personMail;
    }

    public void setPersonMail(String personMail) {
        this.personMail = personMail;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
