package com.bradebex.musiclover.scentity;

import java.io.Serializable;

/**
 * Base of the stored entities: the row id of its table.
 */
public class CommonEntity implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
