package com.valtevex.serving.event;

/**
 * Class : LogoutEvent
 * Description :  退出登录事件
 */
public class LogoutEvent {
}
