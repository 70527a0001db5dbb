package com.alvoria.dcyyapk.model;

/**
 * One row of the keyword search results: a stamp, a route or an author
 */
public class KeywordSearchResultItem {

    private String id;              // Stamp, route or user ID
    private String type;            // "stamp", "route" or "author"
    private String title;           // Title
    private String content;         // Content
    private String author;          // Author name
    private String date;            // Date as yyyy-MM-dd
    private String imageUrl;        // Image URL or drawable resource ID
    private int likes;              // Likes
    private Object originalData;    // StampInfoNew, RouteShareNew or UserInfo

    public KeywordSearchResultItem() {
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

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikes() {
        return likes;
    }

    public Object getOriginalData() {
        return originalData;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setOriginalData(Object originalData) {
        this.originalData = originalData;
    }
}
