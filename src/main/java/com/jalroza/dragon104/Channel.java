/*
 * A channel row. getStreamUrl returns the url field as stored.
 */
package com.jalroza.dragon104;

public class Channel {

    public int id;
    public String name;
    public String url;
    public String logoUrl;

    public String getStreamUrl() {
        return url;
    }
}
