/*
 * Holds a category id and its groups, and converts to the model category by copying only the id
 * into its unique id; the groups are not carried over.
 */
package com.ixvetix.colorbyletters.bean;

import java.util.List;

public class Category {

  private List<Group> groups;

  private int id;

  public List<Group> getGroups() {
    return groups;
  }

  public void setGroups(List<Group> groups) {
    this.groups = groups;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public com.ixvetix.colorbyletters.model.Category getModel() {
    com.ixvetix.colorbyletters.model.Category category = new com.ixvetix.colorbyletters.model.Category();
    category.setUniqueid(id);
    return category;
  }

}
