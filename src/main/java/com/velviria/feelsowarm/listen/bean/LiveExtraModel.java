/*
 * Backend extension data, currently carrying only an operation-role code.
 */
package com.velviria.feelsowarm.listen.bean;

/**
 * 后端扩展字段
 */

public class LiveExtraModel {

    private int operationRole;

    public int getOperationRole() {
        return operationRole;
    }

    public void setOperationRole(int operationRole) {
        this.operationRole = operationRole;
    }
}
