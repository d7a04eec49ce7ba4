/*
 * A Gson deserializer that turns a JSON string field into a Joda DateTime.
 */
package com.sytarex.readytorace.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Reads an ISO 8601 string such as "2027-04-30T15:00:00-04:00" into a Joda DateTime.
 */
public class DateTimeTypeConverter implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Joda parses the ISO text itself; text it can't parse throws an IllegalArgumentException
        // rather than giving null.
        return new DateTime(json.getAsString());
    }
}
