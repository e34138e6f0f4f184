/*
 * Holds one viewpoint item: the side it takes, support and oppose counts, the reader's support
 * status, join count, timestamps and the id of the next viewpoint. getObjType fixes its type code
 * at 5, which the parent's getItemType caches for list display.
 */
package com.velviria.feelsowarm.base.bean.DetailModel;

/**
 * 包名：com.velviria.feelsowarm.base.bean.DetailModel
 *
 * 功能描述：观点的bean
 *
 */
public class ViewPointModel extends PublicItemBaseModel {

    private static final long serialVersionUID = -3933459963111750247L;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SUPPORT = 1;
    public static final int TYPE_OPPOSE = -1;

    private int judge_id;

    /** 选边 */
    private int side;

    /** 支持此观点的数量 */
    private int support_num;

    /** 反对此观点的数量 */
    private int oppose_num;

    /** 支持状态 */
    private int support_status;

    /** 观点创建时间 */
    private String created_at;

    /** 参加讨论人数 */
    private int join_num;

    /** 观点内容 */
    private String signature;

    /** 更新时间 */
    private String updated_at;

    /** 下一个观点id */
    private int next_id;

    /** 支持状态 */
    public int getSupportStatus() {
        return support_status;
    }

    /**
     * Returns this, typed as ViewPointModel, so calls can be chained.
     */
    public ViewPointModel setSupportStatus(int status) {
        this.support_status = status;
        return this;
    }

    public int getJudge_id() {
        return judge_id;
    }

    public void setJudge_id(int judge_id) {
        this.judge_id = judge_id;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getSupportNum() {
        return support_num;
    }

    public void setSupport_num(int support_num) {
        this.support_num = support_num;
    }

    public int getOpposeNum() {
        return oppose_num;
    }

    public void setOppose_num(int oppose_num) {
        this.oppose_num = oppose_num;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getNext_id() {
        return next_id;
    }

    public void setNext_id(int next_id) {
        this.next_id = next_id;
    }

    @Override
    public String toString() {
        // Lists id from the parent plus this class's own fields, quoting the strings; parent
        // fields such as title and content are left out, and a null string prints as null inside
        // the quotes.
        return "ViewPointModel{" +
                "id=" + getId() +
                ", judge_id=" + judge_id +
                ", side=" + side +
                ", support_num=" + support_num +
                ", oppose_num=" + oppose_num +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", join_num=" + join_num +
                ", signature='" + signature + '\'' +
                ", next_id=" + next_id +
                ", support_status=" + support_status +
                '}';
    }

    /**
     * Fixed at 5 regardless of mType, so setObjType does not change the type this item reports.
     */
    @Override
    public int getObjType() {
        return 5;
    }
}
