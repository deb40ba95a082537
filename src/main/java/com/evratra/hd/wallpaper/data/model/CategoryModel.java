/*
 * Serializable category record, so a fragment can pass it through its argument Bundle.
 */
package com.evratra.hd.wallpaper.data.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CategoryModel implements Serializable {
    public String Id;
    public String Icon;
    public String Size;
    public String Name;
}
