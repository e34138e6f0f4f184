/*
 * HTTP response whose `data` is one nested child-comment bean. It lets a single posted reply be
 * read back in the same shape as entries in a comment list.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

public class CommentResponeModel extends HttpBaseModel implements Serializable {

    private static final long serialVersionUID = -7560484575772132340L;

    private CommentModel.CommentBean.ChildrenBean.CommentChildBean data;

    public CommentModel.CommentBean.ChildrenBean.CommentChildBean getData() {
        return data;
    }

    public void setData(CommentModel.CommentBean.ChildrenBean.CommentChildBean data) {
        this.data = data;
    }

}
