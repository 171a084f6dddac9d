package com.valtevex.serving.event;

/**
 * Class : AddrGetList
 * Description :  获取地址列表
 */
public class AddrGetList {

}
