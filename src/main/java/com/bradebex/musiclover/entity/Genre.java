/*
 * Plain holder of a genre's name and code, filled through its setters. It carries no Gson
 * annotations and is not Serializable.
 */
package com.bradebex.musiclover.entity;

/**
 * A genre's display name and its "soundcloud:genres:<name>" code.
 */
public class Genre {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
