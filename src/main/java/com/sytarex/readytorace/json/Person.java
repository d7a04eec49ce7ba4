/*
 * Holds one standings JSON entry, with every value kept as text.
 */
package com.sytarex.readytorace.json;

public class Person {
    public String rank;
    public String name;
    public String country;
    public String points;
}
