package com.garrilin.streannott.model.content;

/**
 * A row of the cellular data settings list: its title and whether its switch is on.
 */
public class CellularDataItem {

    private String name;
    private boolean checked;

    public CellularDataItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
