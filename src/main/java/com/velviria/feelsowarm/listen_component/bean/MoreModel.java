package com.velviria.feelsowarm.listen_component.bean;

/**
 * One cell of a room's "more" menu. A toggle cell has a second label (selectName) shown while it
 * is selected.
 */
public class MoreModel {

    private final int id;
    private final String name;
    private final String selectName;
    private final int icon;
    private boolean select;

    public MoreModel(int id, String name, int icon) {
        this(id, name, name, icon);
    }

    public MoreModel(int id, String name, String selectName, int icon) {
        this.id = id;
        this.name = name;
        this.selectName = selectName;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectName() {
        return selectName;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
