/*
 * Gson fills one schedule JSON entry into these fields; SerializedName maps the snake_case keys,
 * and "class" goes into _class.
 */
package com.sytarex.readytorace.json;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class Event {
    public String track;

    @SerializedName("class")
    public String _class;

    @SerializedName("session_type")
    public String sessionType;

    @SerializedName("session_num")
    public int sessionNum;

    @SerializedName("session_time")
    public DateTime sessionTime;
}
