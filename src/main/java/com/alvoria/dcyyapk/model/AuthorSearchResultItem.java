/*
 * Mutable holder for one stamp or route on an author's page. It is created empty and filled
 * through setters. type names the kind of object held in data, so a caller casting data should
 * check type first. The object fields stay null until set, and likes stays 0.
 */
package com.alvoria.dcyyapk.model;

import java.util.Date;

/**
 * One stamp or route on an author's page
 */
public class AuthorSearchResultItem {

    private String id;              // Stamp or route ID
    private String type;            // "stamp" or "route"
    private String title;           // Title
    private String authorName;      // Author name
    private String coverImage;      // Cover image URL, "" for none
    private int likes;              // Likes
    /**
     * Declared as Object, so the compiler does not check this value against type.
     */
    private Object data;            // StampInfoNew or RouteShareNew
    private Date createTime;        // Creation time

    /**
     * Leaves every field unset; nothing is validated when the fields are filled.
     */
    public AuthorSearchResultItem() {
    }

    // Getters
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getLikes() {
        return likes;
    }

    public Object getData() {
        return data;
    }

    public Date getCreateTime() {
        return createTime;
    }

    // Setters
    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
