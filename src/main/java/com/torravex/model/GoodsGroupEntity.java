/*
 * Holds one goods group as a plain bean, with no checks: id, name, remark, a type code and a show
 * flag.
 */
package com.torravex.model;

/**
 * A goods group of the shop; type 1 is a custom group.
 */
public class GoodsGroupEntity {

    private int id;
    private String name;
    private String remark;
    /**
     * Only type 1 has a meaning given here; other codes are stored unchanged.
     */
    private int type;
    /**
     * False until set; the accessors are isShow and setShow, named for a boolean called show.
     */
    private boolean isShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
