package com.evratra.hd.wallpaper.data.model;

/**
 * Public fields without defaults; any field left unset stays null.
 */
@SuppressWarnings("unused")
public class CategoryModel {
    public String Id;
    public String Icon;
    public String Size;
    public String Name;
}
