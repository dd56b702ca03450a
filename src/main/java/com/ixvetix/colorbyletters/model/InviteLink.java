/*
 * Record of a link with a name and a uid string, plus a boxed id. The only constructor takes all
 * four values in the order id, link, name, uid, so no empty instance can be made.
 */
package com.ixvetix.colorbyletters.model;

public class InviteLink {

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    private Long id;
    private String link;
    private String name;
    private String uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InviteLink(Long id,String link,String name,String uid){
        this.id=id;
        this.link=link;
        this.name=name;
        this.uid=uid;
    }
}
