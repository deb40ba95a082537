/*
 * Serializable wallpaper record that the repositories parse from JSON and that the favorites and
 * history stores write back as JSON arrays.
 */
package com.evratra.hd.wallpaper.data.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class WallpaperModel implements Serializable {
    /**
     * A fixed id stops Java serialization from deriving a new one when the fields change.
     */
    private static final long serialVersionUID = -684566261115726026L;

    /**
     * Favorites and history match records by this field alone.
     */
    public String Id;
    public String Title;
    public String Owner;
    public String OwnerUsername;
    public String OwnerPageUrl;
    public String OwnerPictureUrl;
    public String PictureId;
    public float Ratio;
    public String PublishDate;
    public int License;
    public String Hits;
    public String Tags;
    public boolean Active;
}
