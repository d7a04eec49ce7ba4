/*
 * Gson target where the JSON "schedule" array fills events, an empty list until then.
 */
package com.sytarex.readytorace.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Schedule {
    @SerializedName("schedule")
    public List<Event> events = new ArrayList<>();
}
