/*
 * Wraps the skill catalogue response. Its list field holds the SkillModel entries, each of which
 * carries its own attributes.
 */
package com.velviria.feelsowarm.accompany.model;

import java.io.Serializable;
import java.util.List;

public class CategoryLabelModel implements Serializable{

    private static final long serialVersionUID = -3529945861371631395L;
    
    private List<SkillModel> list;

    public List<SkillModel> getList() {
        return list;
    }

    public void setList(List<SkillModel> list) {
        this.list = list;
    }

}
