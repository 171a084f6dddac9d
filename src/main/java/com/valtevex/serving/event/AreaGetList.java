package com.valtevex.serving.event;

/**
 * Class : AreaGetList
 * Description :  获取地区列表
 */
public class AreaGetList {
}
