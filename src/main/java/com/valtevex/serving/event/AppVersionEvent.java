package com.valtevex.serving.event;

/**
 * Class : AppVersionEvent
 * Description :  APP版本信息
 */
public class AppVersionEvent {
}
