/*
 * Holds one lookup-table filter's descriptive strings, its LUT and fallback file locations, and
 * its int settings kind, blend and strength, as plain getters and setters.
 */
package com.netease.loftercam.entity.filters;

public class LutFilter {
    private String name;

    private String tag;

    private String url;

    private String source;

    private String label;

    private String lutPath;
    private String fallbackPath;
    private int kind;

    private int blend;
    private int strength;

    public String getLabel() {
        return label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getLutPath() {
        return lutPath;
    }

    public String getUrl() {
        return url;
    }

    public int getStrength() {
        return strength;
    }

    public int getBlend() {
        return blend;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public String getFallbackPath() {
        return fallbackPath;
    }

    /**
     * Returns url cut before its first '?', so "lut.png?v=3" gives "lut.png"; with no '?', or a
     * '?' at index 0, it returns null.
     */
    private String getLocalData(String url) {
        int idx = url.indexOf("?");
        if (idx > 0) {
            return url.substring(0, idx);
        } else {
            return null;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getKind() {
        return kind;
    }

    public void setLutPath(String path) {
        this.lutPath = path;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setRevision(long revision) {

    }

    public void setTimestamp(long timestamp) {

    }

    public void setBlend(int blend) {
        this.blend = blend;
    }

    /**
     * Calls getLocalData, so a null url throws NullPointerException here, while setLutPath accepts
     * null without complaint.
     */
    public void setUrl(String url) {
        this.url = url;
        getLocalData(this.url);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like setUrl, this runs getLocalData, so a null path throws NullPointerException and nothing
     * is derived from the result.
     */
    public void setFallbackPath(String path) {
        this.fallbackPath = path;
        getLocalData(this.fallbackPath);
    }
}
