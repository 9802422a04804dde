/*
 * Holds an id pair and a map from names to strings, so each typed setter turns its value into text
 * and the matching getter parses it back. Objects and lists go through Json as JSON text. Read a
 * name with the same type it was set with, since a getter can only parse what that string holds.
 */
package com.rr.util;

import com.rr.res.Json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class for serialising data using Json.
 */
public class DataMap
{

    private int                 uniqueId;
    private int                 typeId;
    private final Map<String, String>  data;
    

    /**
     * Keeps the given map itself rather than a copy, so later changes through either reference
     * show in both.
     */
    public DataMap(int uniqueId, int typeId, Map<String, String> data)
    {
        this.uniqueId = uniqueId;
        this.typeId = typeId;
        this.data = data;
    }


    public DataMap(int uniqueId, int typeId)
    {
        this.uniqueId = uniqueId;
        this.typeId = typeId;
        data = new HashMap<String, String>();
    }
    

    public void setUniqueID(int id)
    {
        uniqueId = id;
    }


    public void setTypeID(int id)
    {
        typeId = id;
    }


    public void setString(String name, String value)
    {
        data.put(name, value);
    }


    public void setInt(String name, int value)
    {
        data.put(name, Integer.toString(value));
    }


    public void setShort(String name, short value)
    {
        data.put(name, Short.toString(value));
    }


    public void setFloat(String name, float value)
    {
        data.put(name, Float.toString(value));
    }


    public void setBoolean(String name, boolean value)
    {
        data.put(name, Boolean.toString(value));
    }


    public void setObject(String name, Object object)
    {
        data.put(name, Json.toJSON(object));
    }


    public String getString(String name)
    {
        return data.get(name);
    }


    /**
     * Throws NumberFormatException when the name is missing or holds text from another setter, for
     * example the "1.5" that setFloat writes.
     */
    public int getInt(String name)
    {
        return Integer.parseInt(data.get(name));
    }


    public short getShort(String name)
    {
        return Short.parseShort(data.get(name));
    }


    public float getFloat(String name)
    {
        return Float.parseFloat(data.get(name));
    }


    public boolean getBoolean(String name)
    {
        // Unlike the numeric getters, a missing name gives false instead of an exception, because
        // parseBoolean treats null as false and accepts only "true", in any case, as true.
        return Boolean.parseBoolean(data.get(name));
    }


    /**
     * Any exception from Json.fromJson is printed and turned into null, so a null result can also
     * mean the parse failed.
     */
    public <T> T getObject(String name, Class<T> objectType)
    {
        try {
            return Json.fromJson(data.get(name), objectType);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    
    public <T> List<T> getList(String name, Class<T> genericType)
    {
        return Json.fromJSONList(data.get(name), genericType);
    }


    public int getUniqueId()
    {
        return uniqueId;
    }


    public int getTypeId()
    {
        return typeId;
    }


    /**
     * Returns the live map, so edits made through it change this DataMap.
     */
    public Map<String, String> getDataMap()
    {
        return data;
    }
}
