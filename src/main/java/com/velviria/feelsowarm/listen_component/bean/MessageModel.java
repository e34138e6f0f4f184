/*
 * Empty subclass of BaseMessageModel that adds only an explicit no-argument constructor.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.bean.BaseMessageModel;

public class MessageModel extends BaseMessageModel {


    public MessageModel() {

    }


}
