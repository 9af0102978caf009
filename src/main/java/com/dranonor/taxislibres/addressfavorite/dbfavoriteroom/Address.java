package com.dranonor.taxislibres.addressfavorite.dbfavoriteroom;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A saved address: home, work, a named favourite, or one of the frequent sites (name
 * "frecuent_sites", with the date it was last picked).
 */
@Entity(tableName = "address_table")
public class Address {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String address;
    public Double latitude;
    public Double longitude;
    public Date date;
    public String city;

    public Address(String name, String address, Double latitude, Double longitude, Date date, String city) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.city = city;
    }
}
