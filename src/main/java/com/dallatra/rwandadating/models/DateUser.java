/*
 * Holds a user's name, location and about text for display; the fields start null and are exposed
 * through getters only.
 */
package com.dallatra.rwandadating.models;

/**
 * A user as the cards show them, read from a Users document.
 */
public class DateUser {

    private String name, location, about_u;

    public DateUser() {
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getAbout_u() {
        return about_u;
    }
}
