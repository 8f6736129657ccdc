/*
 * Carries one menu or section entry: text fields for its name, icon, link, image, titles and tags,
 * plus the grid layout values that AsymmetricItem asks for. rowSpan and columnSpan start at 1, so
 * an item that sets neither takes one cell. The class is Serializable and, through AsymmetricItem,
 * Parcelable, but the two keep different fields: serialization covers every field, while
 * writeToParcel writes only the three layout ints.
 */
package com.lordedex.pharmacy.bean;

import android.os.Parcel;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the home sections and the mine menu, as the gateway sends it. It is an AsymmetricItem
 * because MineFragment shows it in an AsymmetricGridView.
 */
public class UserInfo implements Serializable, AsymmetricItem {
    private String name;
    private String icon;
    private String policy;
    private String img;
    private String title;
    private String sub_title;
    private ArrayList<String> tags;
    /**
     * A plain index set by the caller; it is parcelled along with the two spans.
     */
    private int position;
    // 默认占一行一列
    private int rowSpan = 1;
    private int columnSpan = 1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is columnSpan, rowSpan, position, and a reader must take them back in that
        // order; the text fields are not written, so they are lost when the item is parcelled.
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }
}
