/*
 * A cell model for an icon, storing a vector drawable resource and a color as ints, with chainable
 * setters. The no-argument constructor sets the text to "tbIcon", so every cell built that way
 * shares that string as its id and filter keyword, whatever icon it holds. The constructor that
 * takes text leaves the icon and the color at 0.
 */
package com.nortatra.uwanjani.adapters.table.models;

public class TableRowIcon extends TableRow {

    private int vectorIcon;
    private int vectorColor;

    public int getVectorIcon() {
        return vectorIcon;
    }

    public TableRowIcon setVectorIcon(int vectorIcon) {
        this.vectorIcon = vectorIcon;
        return this;
    }

    public int getVectorColor() {
        return vectorColor;
    }

    public TableRowIcon setVectorColor(int vectorColor) {
        this.vectorColor = vectorColor;
        return this;
    }

    public TableRowIcon() {
        super("tbIcon");
    }

    /**
     * Calls this() first so the text is set to "tbIcon" before the icon and the color are stored.
     */
    public TableRowIcon(int vectorIcon, int vectorColor) {
        this();
        this.vectorIcon = vectorIcon;
        this.vectorColor = vectorColor;
    }

    public TableRowIcon(String text) {
        super(text);
    }

    @Override
    public String getFilterableKeyword() {
        return text;
    }

    @Override
    public String getId() {
        return text;
    }

    @Override
    public Object getContent() {
        return null;
    }
}
