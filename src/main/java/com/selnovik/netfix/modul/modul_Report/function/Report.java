/*
 * Immutable row of report data (ids, date, merchant name and address, status code and late flag)
 * that the list adapter reads through getters to fill one list item. Fields are set once by the
 * public constructor and have no setters.
 */
package com.selnovik.netfix.modul.modul_Report.function;

public class Report {
    private String time_maintenance;
    private String id;
    private String date;
    private String id_merchant;
    private String name_merchant;
    private String address_merchant;
    private String status;
    private String isLate;


    /**
     * Being private, this keeps outside code from building a Report without passing every field.
     */
    private Report(){}

    public Report(String id,String date,String id_merchant,String name_merchant, String address_merchant,String status,String isLate){
        this.id =id;
        this.date=date;
        this.id_merchant=id_merchant;
        this.name_merchant=name_merchant;
        this.address_merchant=address_merchant;
        this.status=status;
        this.isLate=isLate;
    }


    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getId_merchant() {
        return id_merchant;
    }
    public String getName_merchant() {
        return name_merchant;
    }

    public String getAddress_merchant() {
        return address_merchant;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Read by the adapter, where "f" picks the success colour and any other value the warning
     * colour.
     */
    public String getIsLate(){
        return isLate;
    }

}
