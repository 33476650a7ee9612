package com.yf.lib.bluetooth.command;

import java.io.Serializable;

/**
 * 设备支持的所有指令列表
 */

public enum CommandType implements Serializable {


    //发送文件
    sendFirmware,  //固件
    /**
     * Enum is Serializable, so renaming or removing a constant breaks any stored or passed
     * serialized value.
     */
    sendFirmwareCoros,
    sendWatchFace, //表盘名
    sendAlarm, //闹钟
    sendAlarmCoros,
    sendUserInfo, //用户资料
    sendWeather, //天气
    sendWeather24H,
    sendWeather3Day,
    sendMyCard, //名片
    sendMusicInfo, //音乐
    sendEpoData, //epo


    //读取数据
    getSportOriginal, //运动原始数据
    getSportGPS, //gps数据
    getSportMinute, //每分钟数据
    getSportSum, //汇总数据
    getWatchFaceList, //获取表盘数据

    //设备配置
    configDevice,

    //设备配置(coros)
    configDeviceCorosWatch,

    //设备配置(头盔)
    configDeviceHelmet,

    getEpoInfo,
    getDeviceLog,
    setSportSum, //设置汇总数据

    setAntiDisturb, //勿扰设置
    setCorosAntiDisturb, //coros手表 设置勿扰时间
    setBackLight, //屏幕亮度
    setHighLight, //高亮时间
    setGestureLight, //抬手亮屏
    setEnhancedVibrate, //强化震动
    setVibrate,//震动

    setMessageLight, //消息亮屏
    setHeartRate, //全天候心率
    setAntiLost, //防丢器
    setSedentaryRemind, //久坐提醒设置
    setWearMode, //佩戴习惯
    switchWeather, //天气开关

    setRunningTrack, //运动轨迹开关
    setRidingTrack, //骑行轨迹开关
    setDeviceColor,
    setNightTime,
    setAutoHeartRate, //连续心率
    setVerticalDisplay,
    setSmbMac,
    syncTime,
    fixFont,


    //发送动作指令
    exitCameraMode, //退出相机拍摄模式
    toCameraView, //进入拍摄界面
    toVideoView, //进入视频界面
    toDialView, //进入表盘界面
    /**
     * Device reboots into firmware upgrade mode, so the link is expected to drop after this
     * command.
     */
    toDfuMode, //进入DFU升级模式
    restart, //重启
    reset, //一键恢复出厂设置
    resetCorosWatch,//一键恢复出厂设置
    rotateScreen, //旋转屏幕


    //发送gps位置信息
    sendGpsLocation,

    //发送通用指令
    onCameraControl, //相机拍摄截图
    onVideoControl, //点击拍摄
    onPhoneControl, //电话控制
    onFindPhone, //找手机
    onExitFindPhone, //退出找手机
    onForgetPhone, //忘记手机
    onMusicControl, //音乐控制
    onSwitchView, //发送切换界面
    onIosWakeUp, //ios同步的唤醒指令
    onBeginRunning,//开始跑步
    onRunning, //跑步
    onEndRunning, //结束跑步
    onRequestWeather, //请求天气
    onRequestPageWeather,//请求指定页天气
    onBeginRiding, //开始骑行
    onRiding, //骑行
    onEndRiding, //结束骑行
    onRefreshIncomingCall, //刷新来电时长


    onAutoSync, //自动同步开关.
    onGetEpo,
    onGetGpsLocation, //请求设备发送gps位置信息


    //配置头盔设置
    setAutoSyncSwitch, //自动同步手机开关
    setSoundsVibration, //声音震动开关
    getBatteryPower, //获取电量.
    setTaillight, //车尾灯配置（是否开启）
    setMusicEq, //音乐EQ配置
    setLanguage, //设置设备语言.
    setDataScreen, // 设置-数据页.
    getDataScreen, //获取-数据页.
    antControl, //设置ANT无线网络配置.
    getSOS, //获取SOS功能支持的能力
    runOrPause, //切换骑行暂停/继续.
    helmetSpeaker, //切换喇叭声音.


    getOTAInfo, //获取OTA升级的基础信息

    onTaillightsStateChange, //车尾灯改变指令
    postNotification, //发送标准通知
    getChargingState, //获取充电状态
    setAutoLockScreen, //自动锁屏

    unBindM1, //M1智能头盔消除绑定


    setEngine,
    exitFindPhone

}
