/*
 * Wraps string content for text fields. The constructors and set turn null into an empty string,
 * and equality and hashing follow the content.
 */
package com.huawei.agconnect.cloud.database;

public final class Text {
    private String mContent;

    public Text() {
        this.mContent = "";
    }

    /**
     * new Text(null) therefore equals new Text().
     */
    public Text(String content) {
        if(content == null){
            this.mContent = "";
        }
        else {
            this.mContent = content;
        }
    }

    public void set(String content) {
        if(content == null){
            this.mContent = "";
        }
        else {
            this.mContent = content;
        }
    }

    /**
     * Two Text objects are equal exactly when their content strings are equal, which matches
     * hashCode, so Text works as a map key or set element.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (!(that instanceof Text)) {
            return false;
        } else {
            Text text = (Text)that;
            return this.mContent == null ? text.mContent == null : this.mContent.equals(text.mContent);
        }
    }

    public String get() {
        return this.mContent;
    }

    @Override
    public int hashCode() {
        return this.mContent == null ? 0 : this.mContent.hashCode();
    }

    @Override
    public String toString() {
        return this.mContent;
    }
}
