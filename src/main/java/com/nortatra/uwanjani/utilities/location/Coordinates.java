/*
 * Plain mutable holder for a latitude and longitude pair, fields public.
 */
package com.nortatra.uwanjani.utilities.location;

public class Coordinates {
    public double latitude;
    public double longitude;


    public Coordinates() {

    }


}
