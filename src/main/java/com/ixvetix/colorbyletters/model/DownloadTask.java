/*
 * Plain record of a url with a primitive task id, an int isGroup flag and a boxed id that may be
 * null. It has no logic and no no-argument constructor, so every instance is built with all four
 * values.
 */
package com.ixvetix.colorbyletters.model;

public class DownloadTask {
    private Long id;
    private String url;
    private long taskId;
    private int isGroup;

    public DownloadTask(Long id,String url,long taskId,int isGroup){
        this.id=id;
        this.url=url;
        this.taskId=taskId;
        this.isGroup=isGroup;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
