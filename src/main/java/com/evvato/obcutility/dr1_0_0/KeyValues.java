package com.evvato.obcutility.dr1_0_0;

import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * @brief Key Values class.
 *
 * Key Values class provides a persistance for a list of string key/value pairs.
 *
 */
public class KeyValues {

/**
 * Holds only String values, since add is the only writer; the String casts in the getters rely on
 * that.
 */
private HashMap map;


// ================================================================================================
// CONSTRUCTOR
// ================================================================================================

public KeyValues() {
  map = new HashMap();
}


/**
 * Sets a String key with a String value.
 * @param key - String key
 * @param value - String value
 */
public void add(String key, String value) {
  map.put(key, value);
}

/**
 * Removes a key from the KeyValue collection.
 * @param key The key to be removed.
 */
public void remove(String key) {
  map.remove(key);
}

/**
 * Checks to see if there is a key/value pair matched for the key
 * @param key The key to be checked for.
 * @return True if matched.
 */
public boolean contains(String key) {
  return map.containsKey(key);
}


/**
 * Gets the string associated with the key. If there is no string, it returns an empty string.
 * @param key The key used to find the value.
 * @return The String value or an empty string if no key matched.
 */
public String get(String key) {
  // A missing key and a key stored with a null value both give the empty string.
  String value = (String)map.get(key);
  String str = "";

  if (value != null)
    str = value;

  return str;
}


/**
 * Gets the string associated with the key and converts it to a Integer number. If there is no
 * string, it returns a zero number.
 * @param key The key used to find the value.
 * @return The Integer with the value or 0 if there is no key/value pair.
 */
public Integer getInt(String key) {
  Integer number = new Integer(0);

  // Unlike get and getBoolean, a null key is rejected here instead of simply missing.
  if (key == null)
    throw new InvalidParameterException("Invalid key");

  String value = (String)map.get(key);
  if (value != null && !value.equals("")) {
    // Any parse failure yields 0, so "12.5" or "abc" both return 0, the same as a missing key.
    try {
      number = new Integer(value);
    }
    catch(Exception e){
      number = new Integer(0);
    }
  }

  return number;
}



/**
 * Gets the string associated with the key and converts it to a Double number. If there is no
 * string, it returns a zero number.
 * @param key The key used to find the value.
 * @return The Double with the value or 0 if there is no key/value pair.
 */
public Double getDouble(String key) {
  Double number = new Double(0.0);

  if (key == null)
    throw new InvalidParameterException("Invalid key");

  String value = (String)map.get(key);
  if (value != null && !value.equals("")) {
    // Accepts the Double string forms, so "1e3" gives 1000.0; anything unparsable yields 0.0.
    try {
      number = new Double(value);
    }
    catch(Exception e) {
      number = new Double(0.0);
    }
  }

  return number;
}


/**
 * Helper function that will get the string associated with the key and convert it to a boolean.
 * If there is no value will return false.
 * @param key The key used to find the value.
 * @return The boolean value of the string (true or false).
 */
public boolean getBoolean(String key) {
  String value = (String)map.get(key);

  if (value == null || value.equals(""))
    return false;

  // Only "true", in any case, is true; "1" or "yes" return false.
  return value.equalsIgnoreCase("true");
}


} // end class
