/*
 * Holds three public, initially empty raw lists for callers to fill and read.
 */
package app.form.adapter;

import java.util.ArrayList;

public class SelectionLists {
    public ArrayList items = new ArrayList<>();
    public ArrayList selected = new ArrayList<>();
    public ArrayList extras = new ArrayList<>();
}
