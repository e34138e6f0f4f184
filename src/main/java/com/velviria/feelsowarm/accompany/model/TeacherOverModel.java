/*
 * Session summary for a teacher: end time, total duration, company and reward income, and order
 * person count, on top of the HttpBaseModel fields.
 */
package com.velviria.feelsowarm.accompany.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

public class TeacherOverModel extends HttpBaseModel implements Serializable {
    private long over_time;		// 结束时间
    private int total_duration;
    private int company_income;
    private int reward_income;	// 打赏收益
    private int order_person;

    public long getOver_time() {
        // Returns the stored value multiplied by 1000, for example 1500 becomes 1500000, as a
        // value in milliseconds. The multiplication is done in long.
        return over_time * 1000;
    }

    /**
     * Despite its name, this setter writes over_time without scaling. A value set here and then
     * read through getOver_time comes back 1000 times larger.
     */
    public void setEnd_time(long end_time) {
        this.over_time = end_time;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public int getCompany_income() {
        return company_income;
    }

    public void setCompany_income(int company_income) {
        this.company_income = company_income;
    }

    public int getReward_income() {
        return reward_income;
    }

    public void setReward_income(int reward_income) {
        this.reward_income = reward_income;
    }

    public int getOrder_person() {
        return order_person;
    }

    public void setOrder_person(int order_person) {
        this.order_person = order_person;
    }
}
