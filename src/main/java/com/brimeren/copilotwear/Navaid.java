/*
 * Holds one navaid record: country, names, frequency and type as text, and coordinates as boxed
 * Doubles, all set once in the constructor and read through getters with no setters.
 */
package com.brimeren.copilotwear;

public class Navaid {
    private String country; //FR
    private String name; //TONGA
    private String namecode; //LYA
    private String frequency; //113.8
    private String type; //VOR/DME
    /**
     * Boxed, so a coordinate can be null, and unboxing a null one throws.
     */
    private Double latitude;
    private Double longitude;

    public Navaid(String country, String name, String namecode, String frequency, String type, Double latitude, Double longitude) {
        this.country = country;
        this.name = name;
        this.namecode = namecode;
        this.frequency = frequency;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public String getNamecode() {
        return namecode;
    }

    public String getType() {
        return type;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }
}
