/*
 * Immutable holder for one job row: seven strings are set once through the public constructor and
 * read back through matching getters, with no parsing or checks, so any value, null included, is
 * stored exactly as passed.
 */
package com.selnovik.netfix.modul.modul_Job.function;

public class joblist {
    private String id;
    private String date;
    private String type_schedule;
    private String name_merchant;
    private String address_merchant;
    private String time_maintenance;
    private String status;

    /**
     * Private no-argument constructor, so outside code can only create a joblist by supplying all
     * seven values.
     */
    private joblist(){

    }
    public joblist(String id,String date,String type_schedule,String name_merchant,String address_merchant,String time_maintenance,String status){
        this.id = id;
        this.date = date;
        this.type_schedule = type_schedule;
        this.name_merchant = name_merchant;
        this.address_merchant = address_merchant;
        this.time_maintenance = time_maintenance;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getType_schedule() {
        return type_schedule;
    }

    public String getName_merchant() {
        return name_merchant;
    }

    public String getAddress_merchant() {
        return address_merchant;
    }

    public String getTime_maintenance() {
        return time_maintenance;
    }

    public String getStatus() {
        return status;
    }
}
