// Stand-in for the Paper API: a named profile value.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
    public String getName() { return name; }
    public String getValue() { return value; }
}
