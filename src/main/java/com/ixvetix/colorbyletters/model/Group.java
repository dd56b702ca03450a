/*
 * Group record holding price, size, cover and an int enable value, plus two name resolvers. Both
 * resolvers read the shared AppStaticField.group table keyed by uniqueid instead of the stored
 * name field. getDefaultName takes the table's "def" entry, while getLocalName picks an entry for
 * the current language and country.
 */
package com.ixvetix.colorbyletters.model;

import android.content.Context;

import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;

import java.util.Map;

public class Group {
    private Long id;
    private String name;
    private String cover;
    private int price;
    private int size;
    private int enable;
    private Integer uniqueid;
    private Integer firebaseVersion;
    private Integer date;

    public Group() {
    }

    public Group(Long id,String name,String cover,int price,int size,int enable,Integer uniqueid,Integer firebaseVersion,Integer date){
        this.id=id;
        this.name =name;
        this.cover=cover;
        this.price=price;
        this.size=size;
        this.enable=enable;
        this.uniqueid=uniqueid;
        this.firebaseVersion=firebaseVersion;
        this.date=date;
    }

    /**
     * Falls back to the literal "Other" only when the table has no entry for uniqueid. An entry
     * without a "def" key yields null, not "Other".
     */
    public String getDefaultName() {
        String group="Other";
        Map map=AppStaticField.group.get(uniqueid);
        if(map!=null)
            group=(String)map.get("def");
        return group;
    }
    public String getName(){
        return name;
    }


    /**
     * Same order as Category.getLocalName without the id 0 case. A missing entry gives the other
     * string, and a String under the current language is used directly. A map under the language
     * is read by country, then by its own "def", and no language entry falls back to the top-level
     * "def". Example: if the language maps to a map holding only "def", every country gets that
     * map's "def".
     */
    public String getLocalName(Context context) {
        String group;
        Map map=AppStaticField.group.get(uniqueid);
        if(map==null) group=context.getString(R.string.other);
        else{
            Object localized=map.get(AppStaticField.language);
            if(localized==null) group=(String)map.get("def");
            else if(localized instanceof String) {
                group = (String)localized;
            }else{
                group = (String)((Map)localized).get(AppStaticField.country);
                if(group==null){
                    group = (String)((Map)localized).get("def");
                }
            }
        }
        return group;
    }

    public Integer getFirebaseVersion() {
        return firebaseVersion;
    }

    public void setFirebaseVersion(Integer firebaseVersion) {
        this.firebaseVersion = firebaseVersion;
    }

    public Integer getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(Integer uniqueid) {
        this.uniqueid = uniqueid;
    }

    /**
     * Returns the raw int, not a boolean; callers test the value themselves.
     */
    public int isEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }
}
