/*
 * Empty common base type for the WeChat sport actions.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

public abstract class WeChatAction {
}
