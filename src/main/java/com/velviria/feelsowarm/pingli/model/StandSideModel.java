/*
 * Result of choosing a side: code carries the outcome and side holds one of SIDE_NONE, SIDE_BLUE
 * or SIDE_RED. isSuccess and isSupported each read both fields together to classify the result.
 */
package com.velviria.feelsowarm.pingli.model;

import java.io.Serializable;

public class StandSideModel implements Serializable {

    public final static int SIDE_NONE = 0;
    public final static int SIDE_BLUE = 1;
    public final static int SIDE_RED = -1;

    private static final long serialVersionUID = 8123215995361729252L;

    private int code;
    private int side;

    @Override
    public String toString() {
        return "StandSideModel{" +
                "code=" + code +
                ", side=" + side +
                '}';
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * True only when code is 1 and side is blue (1) or red (-1); for example, code 1 with side 0
     * falls out of both switches and returns false.
     */
    public boolean isSuccess() {
        switch (code) {
            case 1:
                switch (side) {
                    case 1:
                        return true;
                    case -1:
                        return true;
                }
        }

        return false;
    }


    /**
     * 是否是被支持了
     */
    public boolean isSupported() {
        // Only code 2 combined with side -1, the SIDE_RED value, counts; code 2 with side 1
        // returns false.
        switch (code) {
            case 2:
                return side == -1 ? true : false;
        }

        return false;
    }
}
