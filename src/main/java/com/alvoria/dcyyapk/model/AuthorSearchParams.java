/*
 * Serializable holder for the inputs of an author search: name, user type, id and a limit on how
 * many records to show. It carries no logic beyond accessors and a toString. The no-argument
 * constructor leaves the strings null and recordViewLimit at 0.
 */
package com.alvoria.dcyyapk.model;

import java.io.Serializable;

/**
 * Author search parameters
 */
public class AuthorSearchParams implements Serializable {

    /**
     * The fixed serial version keeps serialized instances readable while the class shape stays
     * compatible. Changing fields without care can make older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String authorName;      // Author name
    private String userType;        // User type
    private int recordViewLimit;    // Record display limitation
    private String authorId;        // Author ID

    public AuthorSearchParams() {
    }

    public AuthorSearchParams(String authorName, String userType, int recordViewLimit,String authorId) {
        this.authorName = authorName;
        this.userType = userType;
        this.recordViewLimit = recordViewLimit;
        this.authorId = authorId;
    }

    // Getters
    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getRecordViewLimit() {
        return recordViewLimit;
    }

    public String getUserType() {
        return userType;
    }

    // Setters
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setRecordViewLimit(int recordViewLimit) {
        this.recordViewLimit = recordViewLimit;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside quotes. For example, name "x", type "y", limit 5 and
        // a null id give AuthorSearchParams{authorName='x', userType='y', recordViewLimit=5,
        // authorId='null'}.
        return "AuthorSearchParams{" +
                "authorName='" + authorName + '\'' +
                ", userType='" + userType + '\'' +
                ", recordViewLimit=" + recordViewLimit +
                ", authorId='" + authorId + '\'' +
                '}';
    }
}
