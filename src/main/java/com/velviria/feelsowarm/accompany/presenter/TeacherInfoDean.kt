package com.velviria.feelsowarm.accompany.presenter

import com.velviria.feelsowarm.listen_component.bean.TeacherClassifyModel

/**
 * 导师详情
 */
data class TeacherInfoDean(val chattingRoomId: Int = 0,//聊天室id
                           val id: String = "",//用户id
                           val userName: String = "",//导师名称
                           val covers: List<String> = mutableListOf(),//导师封面列表
                           val teacherClassifyModels: List<TeacherClassifyModel> = mutableListOf(),//分类的下标和名称
                           val age: String = "",//导师年龄
                           val gender: Int = 0,//导师性别
                           val city: String = "",//导师城市
                           val introduction: String = "",//导师介绍
                           val price: Int = 0,//导师价格
                           val duration: Int = 5,//时长
                           val expireTime: Int = 0,//过期时间
                           val serverTime: Int = 0//服务器时间
)
