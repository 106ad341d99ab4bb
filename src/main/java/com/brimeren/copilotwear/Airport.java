/*
 * Immutable holder for one airport row built by DataSQL.getAirports: country code, oaci, name and
 * coordinates, read back through getters only.
 */
package com.brimeren.copilotwear;

public class Airport {
    private String country;
    private String oaci;
    private String name;
    private Double longitude;
    private Double latitude;

    /**
     * Longitude comes before latitude, and callers must keep that order, as DataSQL.getAirports
     * does.
     */
    public Airport(String country, String oaci, String name, Double longitude, Double latitude)
    {

        this.country = country;
        this.oaci = oaci;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getCountry()
    {
        return country;
    }
    public String getOaci()
    {
        return oaci;
    }
    public String getName()
    {
        return name;
    }
    public Double getLongitude()
    {
        return longitude;
    }
    public Double getLatitude() {return latitude;}
}
