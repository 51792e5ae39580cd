/*
 * Holds the four text fields of one merchant row, set by the public constructor and read by
 * Merchant_Adapter through the getters.
 */
package com.selnovik.netfix.modul.modul_Merchant.function;

public class Merchant_List {
    private String company_merchant;
    private String code_merchant;
    private String name_merchant;
    private String address_merchant;

    /**
     * Private no-argument constructor, so instances always come from the four-value constructor.
     */
    private Merchant_List(){

    }
    /**
     * The second argument, id_merchant, is stored as code_merchant and returned by
     * getCode_merchant.
     */
    public Merchant_List(String company_merchant,String id_merchant,String name_merchant,String address_merchant){
        this.company_merchant = company_merchant;
        this.code_merchant = id_merchant;
        this.name_merchant = name_merchant;
        this.address_merchant = address_merchant;
    }

    public String getCompany_merchant() {
        return company_merchant;
    }

    public String getCode_merchant() {
        return code_merchant;
    }

    public String getName_merchant() {
        return name_merchant;
    }

    public String getAddress_merchant() {
        return address_merchant;
    }
}
