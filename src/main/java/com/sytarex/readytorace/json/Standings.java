/*
 * Gson target where the JSON "standings" array fills persons, which starts as an empty list.
 */
package com.sytarex.readytorace.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Standings {
    @SerializedName("standings")
    public List<Person> persons = new ArrayList<>();
}
