/*
 * Converts between JSON, maps and plain Java objects, and reads JSON values leniently. The
 * reflective methods walk the object's superclasses first and its own class last. They copy only
 * fields whose type they recognise: String, int/Integer, and on the JSON read path also float and
 * long. Readers match keys case-insensitively through findKeyIgnoreCase. Most failures are printed
 * and then skipped, and the method returns a default instead of throwing. The encrypt and decrypt
 * helpers split one shared encodeKey string into a 16-character key and IV, and the two paths must
 * agree on which end is which.
 */
package app.api;

import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.TextHelper;

public abstract class JsonBeanUtil {
    /**
     * Returns null rather than an empty array for a null or empty list; each element is serialised
     * through toJsonObject's field rules.
     */
    public static JSONArray toJsonArray(ArrayList arrayList) {
        if (arrayList == null || arrayList.size() == 0)
            return null;

        JSONArray jsonArray = new JSONArray();
        for (Object obj : arrayList) {
            jsonArray.put(toJsonObject(obj));
        }
        return jsonArray;
    }

    public static JSONObject mapToJsonObject(Map srcMap) {
        JSONObject json = new JSONObject();
        Set keys = srcMap.keySet();
        // A key that is not a String throws ClassCastException in the cast, which is caught, so
        // that entry is dropped. A null srcMap fails at keySet, which is outside the try, so the
        // exception reaches the caller.
        for (Object key : keys) {
            try {
                json.put((String) key, srcMap.get(key));
            }
            catch (JSONException exx) {
                exx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return json;
    }

    public static String mapToJsonString(Map srcMap) {
        return mapToJsonObject(srcMap).toString();
    }

    public static HashMap parseStringToMap(String srcString) {
        // Unparseable input gives a null JSONObject, which jsonObjectToMap turns into an empty
        // map.
        JSONObject json = parseJsonObject(srcString);
        return jsonObjectToMap(json);
    }

    public static HashMap jsonObjectToMap(JSONObject json) {
        HashMap map = new HashMap();

        if (json == null)
            return map;

        Iterator itr = json.keys();

        while (itr.hasNext()) {
            String key = (String) itr.next();
            try {
                Object value = json.get(key);
                // Only String and Integer values are kept, as strings. For
                // {"a":"x","b":5,"c":true,"d":{}} the map is {a:"x", b:"5"}; booleans, longs,
                // doubles, nested values and JSON null are dropped.
                if (value.getClass() == String.class || value.getClass() == Integer.class)
                    map.put(key, FormatUtils.nullToEmpty(String.valueOf(value)));
            } catch (JSONException exx) {
                exx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return map;
    }

    public static void populateFromJsonString(String jsonString, Object refObj) {
        JSONObject json = parseJsonObject(jsonString);
        populateFromJsonObject(json, refObj);
    }

    public static void populateFromMap(HashMap map, Object refObj) {
        Class subClass = refObj.getClass();
        Class superClass = null;
        Field[] fields = null;

        //  Superclass fields
        List superClasses = getSuperclasses(subClass);
        // The concrete class goes last, so its declared fields are handled after every inherited
        // level.
        superClasses.add(subClass);
        for (Object clazz : superClasses) {
            superClass = (Class) clazz;
            fields = superClass.getDeclaredFields();
            // getDeclaredFields includes static fields too. A failed set, such as on a final
            // static field, is printed and that field is skipped.
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    if (field.getType() == String.class) {
                        // Each String field is overwritten whether or not the map has its key; a
                        // missing key passes null to FormatUtils.nullToEmpty. A non-String map
                        // value throws ClassCastException, which is caught, so that field is left
                        // as it was.
                        field.set(refObj, FormatUtils.nullToEmpty((String)map.get(field.getName())));
                    } else if (field.getType() == Integer.class || field.getType().toString().equals("int")) {
                        field.set(refObj, FormatUtils.parseInt(FormatUtils.nullToEmpty((String)map.get(field.getName()))));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void populateFromJsonObject(JSONObject srcJson, Object refObj) {
        // A null refObj is not checked and throws at getClass below.
        if (srcJson == null) return;

        Class subClass = refObj.getClass();
        Class superClass = null;
        Field[] fields = null;

        //  Superclass fields
        List superClasses = getSuperclasses(subClass);
        superClasses.add(subClass);
        for (Object clazz : superClasses) {
            superClass = (Class) clazz;
            fields = superClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    if (field.getType() == String.class) {
                        // isNull is true both for an absent key and for an explicit JSON null, so
                        // the two cases behave the same. findKeyIgnoreCase lets field "userName"
                        // match "USERNAME" or "UserName".
                        if (!srcJson.isNull(findKeyIgnoreCase(srcJson, field.getName())))
                            field.set(refObj, getString(srcJson, field.getName()));
                        else {
                            // An existing non-null String value survives a missing key; only a
                            // null field is replaced with "".
                            if (field.get(refObj) == null)
                                field.set(refObj, "");
                        }
                    } else if (field.getType() == Integer.class || field.getType().toString().equals("int")) {
                        // Numeric fields are left untouched when the key is missing. The value is
                        // read as text and parsed by FormatUtils.
                        if (!srcJson.isNull(findKeyIgnoreCase(srcJson, field.getName())))
                            field.set(refObj, FormatUtils.parseInt(getString(srcJson, field.getName())));
                    } else if (field.getType() == Float.class || field.getType().toString().equals("float")) {
                        if (!srcJson.isNull(findKeyIgnoreCase(srcJson, field.getName())))
                            field.set(refObj, FormatUtils.parseFloat(getString(srcJson, field.getName())));
                    } else if (field.getType() == Long.class || field.getType().toString().equals("long")) {
                        if (!srcJson.isNull(findKeyIgnoreCase(srcJson, field.getName())))
                            field.set(refObj, FormatUtils.parseLong(getString(srcJson, field.getName())));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static JSONObject toJsonObject(Object refObj) {
        if (refObj == null) return null;

        JSONObject json = new JSONObject();

        Class subClass = refObj.getClass();
        Class superClass = null;
        Field[] fields = null;

        //  Superclass fields
        List superClasses = getSuperclasses(subClass);
        superClasses.add(subClass);
        for (Object clazz : superClasses) {
            superClass = (Class) clazz;
            fields = superClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    // Only String and int/Integer fields are written, so float and long fields
                    // read by populateFromJsonObject do not appear in the output. A subclass field
                    // with the same name as an inherited one overwrites it, because the subclass
                    // is processed last. In org.json, putting a null value removes the key instead
                    // of storing null.
                    if (field.getType() == String.class || field.getType() == Integer.class || field.getType().toString().equals("int")) {
                        json.put(field.getName(), field.get(refObj));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException exx) {
                    exx.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return json;
    }

    public static String toJsonString(Object refObj) {
        JSONObject json = toJsonObject(refObj);
        // A null object gives "" rather than "null" or "{}".
        return (json == null) ? "" : json.toString();
    }

    public static HashMap toStringMap(Object refObj) {
        if (refObj == null) return null;

        HashMap keyVal = new HashMap();

        Class subClass = refObj.getClass();
        Class superClass = null;
        Field[] fields = null;

        //  Superclass fields
        List superClasses = getSuperclasses(subClass);
        superClasses.add(subClass);
        for (Object clazz : superClasses) {
            superClass = (Class) clazz;
            fields = superClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    if (field.getType() == String.class || field.getType() == Integer.class || field.getType().toString().equals("int")) {
                        // String.valueOf turns a null field into the four-character string "null",
                        // not an empty string or a missing entry.
                        keyVal.put(field.getName(), String.valueOf(field.get(refObj)));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return keyVal;
    }

    public static String buildOrderProductsJson(int project_id, AddOrderBean oab) {
        JSONArray items = new JSONArray();
        int ct = oab.products.size();
        // If a put fails, the exception skips items.put, so that product is left out of the array
        // while the rest are still encoded.
        for (int ii = 0; ii < ct; ii++) {
            JSONObject item = new JSONObject();
            try {
                item.put("id", oab.products.get(ii).id);
                item.put("product_id", oab.products.get(ii).product_id);
                // buy_count and purpose are sent as the string "1" for every product, whatever the
                // bean holds.
                item.put("buy_count", "1");
                item.put("purpose", "1");
                item.put("project_id", project_id);
                item.put("order_source", oab.products.get(ii).order_source);
                item.put("buyer_type", oab.products.get(ii).buyer_type);
                // When buy_level is true, the level id, price and beans are sent. Otherwise the
                // fixed level 24 is sent with the normal price and beans.
                if (oab.products.get(ii).buy_level) {
                    item.put("buy_level", oab.products.get(ii).level_id);
                    item.put("buy_price", oab.products.get(ii).level_price);
                    item.put("buy_beans", oab.products.get(ii).level_bean);
                } else {
                    item.put("buy_level", 24);
                    item.put("buy_price", oab.products.get(ii).normal_price);
                    item.put("buy_beans", oab.products.get(ii).normal_bean);
                }
                items.put(item);
            } catch (JSONException exx) {
                exx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The JSON array text is Base64-encoded by TextHelper before it is returned.
        return TextHelper.encodeBase64String(items.toString());
    }

    public static void appendJsonObject(JSONArray jsonArray, JSONObject jsonObject) {
        if (jsonArray == null || jsonObject == null) return;

        try {
            // Putting at index length() appends to the end of the array.
            jsonArray.put(jsonArray.length(), jsonObject);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static JSONObject decryptToJsonObject(JSONObject srcJsonObject, String fieldName, String encodeKey, boolean fromEncrypt) {
        String tmp = decryptField(srcJsonObject, fieldName, encodeKey, fromEncrypt);
        // A missing field, a short key or a decryption result without braces all give null from
        // parseJsonObject.
        return parseJsonObject(tmp);
    }

    public static int getIntAt(JSONArray jsonArray, int index) {
        try {
            // Only JSONException is caught, so a null array throws NullPointerException to the
            // caller.
            return jsonArray.getInt(index);
        } catch (JSONException exx) {
            exx.printStackTrace();
            return 0;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return getIntOrDefault(json, key, 0);
    }

    public static int getIntOrDefault(JSONObject json, String key, int defVal) {
        int val = defVal;
        try {
            key = findKeyIgnoreCase(json, key);
            if (json != null && !json.isNull(key)) {
                // The value is fetched as text and parsed by FormatUtils, so a quoted number such
                // as "42" is read the same way as 42.
                val = FormatUtils.parseInt(json.getString(key));
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray jsonArray = new JSONArray();
        try {
            key = findKeyIgnoreCase(json, key);
            // A missing key, a JSON null or a null json gives a new empty array, so callers can
            // iterate without a null check.
            jsonArray = ((json != null) && !json.isNull(key)) ? json.getJSONArray(key) : new JSONArray();
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray;
    }

    public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
        JSONObject json = new JSONObject();
        try {
            // A non-object element fails the cast with ClassCastException, which is caught, and
            // the empty object is returned.
            json = (JSONObject) jsonArray.get(index);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            key = findKeyIgnoreCase(json, key);
            jsonObject = ((json != null) && !json.isNull(key)) ? json.getJSONObject(key) : new JSONObject();
        } catch (Exception ex) {}
        return jsonObject;
    }

    public static JSONArray parseJsonArray(String srcString) {
        JSONArray jsonArray = null;
        try {
            String nodeArray = null;
            // Only the text from the first '[' to the last ']' is parsed, so surrounding text is
            // ignored. A null srcString throws NullPointerException here, which is caught, and
            // null is returned.
            int lb = srcString.indexOf("[");
            int rb = srcString.lastIndexOf("]");
            if (lb != -1 && rb != -1 && rb > lb) {
                nodeArray = srcString.substring(lb, rb + 1);
                jsonArray = new JSONArray(nodeArray);
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray;
    }

    public static JSONObject parseJsonObject(String srcString) {
        String tmp = FormatUtils.nullToEmpty(srcString);
        JSONObject jsonObject = null;
        try {
            String nodeObject = null;
            // Trimming to the first '{' and last '}' lets wrapped responses such as
            // callback({...}) parse. Input without a brace pair gives null, not an empty object.
            int lb = tmp.indexOf("{");
            int rb = tmp.lastIndexOf("}");
            if (lb != -1 && rb != -1 && rb > lb) {
                nodeObject = tmp.substring(lb, rb + 1);
                jsonObject = new JSONObject(nodeObject);
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static String findKeyIgnoreCase(JSONObject json, String key) {
        if (json == null) return key;
        // The exact upper-case form is tried first, then lower case, then a scan. If JSON has both
        // "ID" and "id", "ID" wins. With no match the original key is returned, so callers' isNull
        // check then reports it missing.
        if (!json.isNull(key.toUpperCase())) return key.toUpperCase();
        if (!json.isNull(key.toLowerCase())) return key.toLowerCase();
        Iterator itr = json.keys();
        while (itr.hasNext()) {
            String testKey = (String)itr.next();
            if (testKey.toLowerCase().equals(key.toLowerCase()))
                return testKey;
        }
        return key;
    }

    public static String getStringAt(JSONArray jsonArray, int index) {
        try {
            // The element's toString is returned, so a number 5 gives "5" and a nested object
            // gives its JSON text.
            return jsonArray.get(index).toString();
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getString(JSONObject json, String key) {
        return getStringOrDefault(json, key, "");
    }

    public static String getStringOrDefault(JSONObject json, String key, String defVal) {
        String val = defVal;
        try {
            key = findKeyIgnoreCase(json, key);
            // A missing key or JSON null yields defVal; a present value is passed through
            // FormatUtils.nullToEmpty.
            if (json != null && !json.isNull(key)) {
                val = FormatUtils.nullToEmpty(json.getString(key));
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    public static String decryptField(JSONObject srcJson, String fieldName, String encodeKey, boolean fromEncrypt) {
        // Keys shorter than 16 characters give "" without reading the field.
        if (encodeKey.length() < 16) return "";
        String tmp = getString(srcJson, fieldName);
        if (tmp.length() == 0) return tmp;
        // fromEncrypt swaps which 16-character end of encodeKey serves as key and which as IV
        String key = (fromEncrypt ? encodeKey.substring(encodeKey.length() - 16, encodeKey.length()) : encodeKey.substring(0, 16)); 
        String iv = (fromEncrypt ? encodeKey.substring(0, 16) : encodeKey.substring(encodeKey.length() - 16, encodeKey.length())); 
        return FormatUtils.nullToEmpty(Base64Codec.decrypt(tmp, key, iv));
    }

    public static String getDecodedString(JSONObject json, String key) {
        // A missing key passes "" to TextHelper.decodeBase64.
        return TextHelper.decodeBase64(getString(json, key));
    }

    public static ArrayList getSuperclasses(Class clazz) {
        ArrayList superClasses = new ArrayList();
        Class superClass = clazz.getSuperclass();
        // The list runs from the direct superclass outward and excludes Object. Interfaces and
        // primitives have a null superclass, so they give an empty list. Callers append to the
        // returned list, so it must stay mutable.
        while (superClass != null && !superClass.getName().equals("java.lang.Object")) {
            superClasses.add(superClass);
            superClass = superClass.getSuperclass();
        }
        return superClasses;
    }

    public static void putObject(JSONObject json, String key, Object value) {
        // Null arguments are ignored silently, so a null value never removes an existing key.
        if (json == null || key == null || value == null) return;
        try {
            json.put(key, value);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        if (json == null || key == null || value == null) return;
        try {
            json.put(key, value);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void putJsonArray(JSONObject json, String key, JSONArray value) {
        if (json == null || key == null || value == null) return;
        try {
            json.put(key, value);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void putJsonObject(JSONObject json, String key, JSONObject value) {
        if (json == null || key == null || value == null) return;
        try {
            json.put(key, value);
        } catch (JSONException exx) {
            exx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String encryptMapToString(HashMap params, String encodeKey) {
        // The map is serialised before the key length is checked, so a null params map throws even
        // when encodeKey is too short.
        String strParams = mapToJsonString(params);

        if (encodeKey.length() < 16) return "";
        String encKey = encodeKey.substring(0, 16);
        // The first 16 characters are the key and the last 16 the IV; decryptField with
        // fromEncrypt false splits the key the same way.
        String encIv = encodeKey.substring(encodeKey.length() - 16, encodeKey.length());

        return Base64Codec.encrypt(strParams, encKey, encIv);
    }
}
