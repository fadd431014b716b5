/*
 * A category row read from the database, holding its id and name.
 */
package com.jalroza.dragon104;

public class Category {

    public int id;
    public String name;
}
