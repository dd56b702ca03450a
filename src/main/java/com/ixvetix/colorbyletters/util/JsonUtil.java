/*
 * Builds org.json objects from three sources (a built-in string literal, an app asset and a file)
 * and flattens one keyed table into a Java map. loadLanguageJson parses a fixed document whose
 * "category" and "group" objects map numeric keys to entries holding a default name under "def"
 * and a "zh" object of regional variants. loadLanguageData can turn an object of that shape into a
 * Map keyed by Integer. loadAsset and load follow the same read path: open a stream, decode it as
 * UTF-8, join its lines and parse, returning null on any failure. No state is kept between calls.
 */
package com.ixvetix.colorbyletters.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Parses the literal below on every call, so each caller gets a new object, and the context
     * argument is not read. The JSON holds a version number, an "order" string listing category
     * keys 1 to 6, and the two keyed tables. A parse failure is caught and the method then returns
     * null.
     */
    public static JSONObject loadLanguageJson(Context context) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{\"version\":3,\"order\":\"1,2,3,4,5,6\",\"category\":{\"1\":{\"def\":\"Animals\",\"zh\":{\"def\":\"\u52a8\u7269\",\"HK\":\"\u52d5\u7269\",\"TW\":\"\u52d5\u7269\"}},\"2\":{\"def\":\"Ocean\",\"zh\":{\"def\":\"\u6d77\u6d0b\u751f\u7269\",\"HK\":\"\u6d77\u6d0b\u751f\u7269\",\"TW\":\"\u6d77\u6d0b\u751f\u7269\"}},\"3\":{\"def\":\"Flowers\",\"zh\":{\"def\":\"\u82b1\u6735\",\"HK\":\"\u82b1\u6735\",\"TW\":\"\u82b1\u6735\"}},\"4\":{\"def\":\"Insects\",\"zh\":{\"def\":\"\u6606\u866b\",\"HK\":\"\u6606\u87f2\",\"TW\":\"\u6606\u87f2\"}},\"5\":{\"def\":\"Arts\",\"zh\":{\"def\":\"\u827a\u672f\",\"HK\":\"\u85dd\u8853\",\"TW\":\"\u85dd\u8853\"}},\"6\":{\"def\":\"Landscape\",\"zh\":{\"def\":\"\u98ce\u666f\",\"HK\":\"\u98a8\u666f\",\"TW\":\"\u98a8\u666f\"}}},\"group\":{\"0\":{\"def\":\"Free\",\"zh\":{\"def\":\"\u514d\u8d39\",\"HK\":\"\u514d\u8cbb\",\"TW\":\"\u514d\u8cbb\"}},\"1\":{\"def\":\"Beasts\",\"zh\":{\"def\":\"\u517d\u7c7b\",\"HK\":\"\u7378\u985e\",\"TW\":\"\u7378\u985e\"}},\"2\":{\"def\":\"Cats\",\"zh\":{\"def\":\"\u732b\u54aa\",\"HK\":\"\u8c93\u54aa\",\"TW\":\"\u8c93\u54aa\"}},\"3\":{\"def\":\"Dogs\",\"zh\":{\"def\":\"\u72d7\u72d7\",\"HK\":\"\u72d7\u72d7\",\"TW\":\"\u72d7\u72d7\"}},\"4\":{\"def\":\"Birds\",\"zh\":{\"def\":\"\u98de\u9e1f\",\"HK\":\"\u98db\u9ce5\",\"TW\":\"\u98db\u9ce5\"}},\"5\":{\"def\":\"Dolphins\",\"zh\":{\"def\":\"\u6d77\u8c5a\",\"HK\":\"\u6d77\u8c5a\",\"TW\":\"\u6d77\u8c5a\"}},\"6\":{\"def\":\"Fish\",\"zh\":{\"def\":\"\u9b5a\u985e\",\"HK\":\"\u9b5a\u985e\",\"TW\":\"\u9b5a\u985e\"}},\"7\":{\"def\":\"Jellyfish\",\"zh\":{\"def\":\"\u6c34\u6bcd\",\"HK\":\"\u6c34\u6bcd\",\"TW\":\"\u6c34\u6bcd\"}},\"8\":{\"def\":\"Ocean\",\"zh\":{\"def\":\"\u6d77\u6d0b\u751f\u7269\",\"HK\":\"\u6d77\u6d0b\u751f\u7269\",\"TW\":\"\u6d77\u6d0b\u751f\u7269\"}},\"9\":{\"def\":\"Flower\",\"zh\":{\"def\":\"\u82b1\u6735\",\"HK\":\"\u82b1\u6735\",\"TW\":\"\u82b1\u6735\"}},\"10\":{\"def\":\"Rose\",\"zh\":{\"def\":\"\u73ab\u7470\",\"HK\":\"\u73ab\u7470\",\"TW\":\"\u73ab\u7470\"}},\"11\":{\"def\":\"Sakura\",\"zh\":{\"def\":\"\u6a31\u82b1\",\"HK\":\"\u6afb\u82b1\",\"TW\":\"\u6afb\u82b1\"}},\"12\":{\"def\":\"Tulip\",\"zh\":{\"def\":\"\u90c1\u91d1\u9999\",\"HK\":\"\u90c1\u91d1\u9999\",\"TW\":\"\u90c1\u91d1\u9999\"}},\"13\":{\"def\":\"Bee\",\"zh\":{\"def\":\"\u871c\u8702\",\"HK\":\"\u871c\u8702\",\"TW\":\"\u871c\u8702\"}},\"14\":{\"def\":\"Butterfly\",\"zh\":{\"def\":\"\u8774\u8776\",\"HK\":\"\u8774\u8776\",\"TW\":\"\u8774\u8776\"}},\"15\":{\"def\":\"Dragonfly\",\"zh\":{\"def\":\"\u873b\u8713\",\"HK\":\"\u873b\u8713\",\"TW\":\"\u873b\u8713\"}},\"16\":{\"def\":\"Insect\",\"zh\":{\"def\":\"\u6606\u866b\",\"HK\":\"\u6606\u87f2\",\"TW\":\"\u6606\u87f2\"}},\"17\":{\"def\":\"Chinese Painting\",\"zh\":{\"def\":\"\u4e2d\u56fd\u753b\",\"HK\":\"\u4e2d\u570b\u756b\",\"TW\":\"\u4e2d\u570b\u756b\"}},\"18\":{\"def\":\"Music\",\"zh\":{\"def\":\"\u97f3\u4e50\",\"HK\":\"\u97f3\u6a02\",\"TW\":\"\u97f3\u6a02\"}},\"19\":{\"def\":\"Oil Painting\u2160\",\"zh\":{\"def\":\"\u6cb9\u753b\u2160\",\"HK\":\"\u6cb9\u756b\u2160\",\"TW\":\"\u6cb9\u756b\u2160\"}},\"20\":{\"def\":\"Oil Painting \u2161\",\"zh\":{\"def\":\"\u6cb9\u753b\u2161\",\"HK\":\"\u6cb9\u756b\u2161\",\"TW\":\"\u6cb9\u756b\u2161\"}},\"21\":{\"def\":\"Deer\",\"zh\":{\"def\":\"\u957f\u9888\u9e7f\",\"HK\":\"\u9577\u9838\u9e7f\",\"TW\":\"\u9577\u9838\u9e7f\"}},\"22\":{\"def\":\"Famous Painting\",\"zh\":{\"def\":\"\u540d\u753b\",\"HK\":\"\u540d\u756b\",\"TW\":\"\u540d\u756b\"}},\"23\":{\"def\":\"Abstract\",\"zh\":{\"def\":\"\u62bd\u8c61\",\"HK\":\"\u62bd\u8c61\",\"TW\":\"\u62bd\u8c61\"}},\"24\":{\"def\":\"Lotus\",\"zh\":{\"def\":\"\u8377\u82b1\",\"HK\":\"\u8377\u82b1\",\"TW\":\"\u8377\u82b1\"}},\"25\":{\"def\":\"Carnation\",\"zh\":{\"def\":\"\u5eb7\u4e43\u99a8\",\"HK\":\"\u5eb7\u4e43\u99a8\",\"TW\":\"\u5eb7\u4e43\u99a8\"}},\"26\":{\"def\":\"Coral Reef\",\"zh\":{\"def\":\"\u73ca\u745a\u7901\",\"HK\":\"\u73ca\u745a\u7901\",\"TW\":\"\u73ca\u745a\u7901\"}},\"27\":{\"def\":\"Grassland\",\"zh\":{\"def\":\"\u8349\u5730\",\"HK\":\"\u8349\u5730\",\"TW\":\"\u8349\u5730\"}},\"28\":{\"def\":\"Seaside\",\"zh\":{\"def\":\"\u6d77\u8fb9\",\"HK\":\"\u6d77\u908a\",\"TW\":\"\u6d77\u908a\"}},\"29\":{\"def\":\"Autumn\",\"zh\":{\"def\":\"\u79cb\u5929\",\"HK\":\"\u79cb\u5929\",\"TW\":\"\u79cb\u5929\"}},\"30\":{\"def\":\"Sunrise\",\"zh\":{\"def\":\"\u65e5\u51fa\",\"HK\":\"\u65e5\u51fa\",\"TW\":\"\u65e5\u51fa\"}},\"31\":{\"def\":\"Landscape\",\"zh\":{\"def\":\"\u5c71\u6c34\",\"HK\":\"\u5c71\u6c34\",\"TW\":\"\u5c71\u6c34\"}},\"32\":{\"def\":\"Snow\",\"zh\":{\"def\":\"\u96ea\u666f\",\"HK\":\"\u96ea\u666f\",\"TW\":\"\u96ea\u666f\"}}}}");
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Copies each entry of data into map under its key parsed as an Integer, so data must have
     * numeric keys, as "category" and "group" do. Each entry becomes a Map from field name to
     * either the string itself or, for a nested object, a Map of its values read as strings.
     * Example: "3": {"def":"Flowers","zh":{...}} becomes map.put(3, {def=Flowers, zh={def=…, HK=…,
     * TW=…}}).
     */
    public static void loadLanguageData(JSONObject data, Map map) {
        try {
            Iterator<String> category = data.keys();
            while (category.hasNext()) {
                String key = category.next();
                // getJSONObject throws JSONException when an entry is not an object, and the catch
                // below then stops the whole copy while keeping the entries already put.
                JSONObject value = data.getJSONObject(key);
                Iterator<String> flag = value.keys();
                Map<String, Object> flagMap = new HashMap<String, Object>();
                while (flag.hasNext()) {
                    String keyFlag = flag.next();
                    Object valueFlag = value.get(keyFlag);
                    // Only strings and nested objects are handled. Any other value type reaches
                    // the cast below and throws ClassCastException, which this method does not
                    // catch.
                    if (valueFlag instanceof String) {
                        flagMap.put(keyFlag, valueFlag);
                    } else {
                        Map<String, String> langMap = new HashMap<String, String>();
                        JSONObject valueLangData = (JSONObject) valueFlag;
                        Iterator<String> langKey = valueLangData.keys();
                        while (langKey.hasNext()) {
                            String keyLang = langKey.next();
                            String valueLang = valueLangData.getString(keyLang);
                            langMap.put(keyLang, valueLang);
                        }
                        flagMap.put(keyFlag, langMap);
                    }
                }
                // Integer.parseInt throws NumberFormatException for a non-numeric key such as
                // "version". That is not a JSONException, so it escapes this method, which is why
                // the root document cannot be passed here directly.
                map.put(Integer.parseInt(key), flagMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset at path, relative to the app's assets, and parses it as one JSON object. A
     * missing asset, a read error or malformed JSON is swallowed and yields null, so callers must
     * check for null.
     */
    public static JSONObject loadAsset(Context context, String path) {
        JSONObject jsonObject = null;
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bf = null;
        try {
            in = context.getAssets().open(path);
            reader = new InputStreamReader(in, "UTF-8");
            bf = new BufferedReader(reader);

            StringBuilder jsonStringBuilder = new StringBuilder();
            String lineString = null;
            // readLine drops line breaks, so the lines are joined directly. JSON needs no
            // whitespace between tokens and a string value cannot span lines, so the parsed result
            // is the same.
            while ((lineString = bf.readLine()) != null) {
                jsonStringBuilder.append(lineString);
            }
            jsonObject = new JSONObject(jsonStringBuilder.toString());
        } catch (Exception e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others. The null checks cover the case where an earlier step failed before that
            // stream was built.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Same as loadAsset, but reads from a file: a missing, unreadable or malformed file yields null.
     */
    public static JSONObject load(File file) {
        JSONObject jsonObject = null;
        FileInputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bf = null;
        try {
            in = new FileInputStream(file);
            reader = new InputStreamReader(in, "UTF-8");
            bf = new BufferedReader(reader);

            StringBuilder jsonStringBuilder = new StringBuilder();
            String lineString = null;
            while ((lineString = bf.readLine()) != null) {
                jsonStringBuilder.append(lineString);
            }
            jsonObject = new JSONObject(jsonStringBuilder.toString());
        } catch (Exception e) {
        } finally {
            // Closing follows the same pattern as loadAsset: each stream in its own try, each
            // behind a null check.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
        }
        return jsonObject;
    }
}
