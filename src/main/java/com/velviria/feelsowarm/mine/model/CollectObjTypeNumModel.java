/*
 * Holds a list of per-object-type counts; each Data pairs obj_type with num, and setNum returns
 * the entry for chaining.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;
import java.util.List;

public class CollectObjTypeNumModel implements Serializable {

    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    /**
     * Data is a non-static inner class, so each instance is tied to an enclosing
     * CollectObjTypeNumModel.
     */
    public class Data {
        private int obj_type;
        private int num;

        public int getObjType() {
            return obj_type;
        }

        public int getNum() {
            return num;
        }

        public Data setNum(int num) {
            this.num = num;
            return this;
        }
    }
}
