/*
 * Category record whose display name is looked up at call time in the shared
 * AppStaticField.category table, not taken from the stored name field.
 */
package com.ixvetix.colorbyletters.model;

import android.content.Context;

import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;

import java.util.Map;

public class Category {
    private Long id;
    private String name;
    private Integer uniqueid;

    public Category() {
    }

    public Category(Long id,String name,Integer uniqueid){
        this.id=id;
        this.name=name;
        this.uniqueid=uniqueid;
    }

    /**
     * Resolution order: id 0 gives the free string; no table entry for uniqueid gives the other
     * string; otherwise the entry under AppStaticField.language is used as is if it is a String,
     * or read by AppStaticField.country with its own "def" as fallback if it is a map; no language
     * entry falls back to the table entry's top-level "def".
     */
    public String getLocalName(Context context) {
        String category;
        // Comparing the Long id with 0 unboxes it, so id must be non-null here.
        if(id==0) category=context.getString(R.string.free_);
        else{
            Map map=AppStaticField.category.get(uniqueid);
            if(map==null) category=context.getString(R.string.other);
            else{
                Object localized=map.get(AppStaticField.language);
                if(localized==null) category=(String)map.get("def");
                else if(localized instanceof String) {
                    category = (String)localized;
                }else{
                    category = (String)((Map)localized).get(AppStaticField.country);
                    if(category==null){
                        category = (String)((Map)localized).get("def");
                    }
                }
            }
        }
        return category;
    }

    public Integer getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(Integer uniqueid) {
        this.uniqueid = uniqueid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name=name;
    }
    public String getCoverPath(){
        return "file:///android_asset/cover/"+id+".png";
    }
}
