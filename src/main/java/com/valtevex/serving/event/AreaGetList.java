package com.valtevex.serving.event;

/**
 * Class : AreaGetList
 * Description :  获取地址列表
 */
public class AreaGetList {
}
