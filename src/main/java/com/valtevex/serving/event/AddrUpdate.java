package com.valtevex.serving.event;

/**
 * Class : AddrUpdate
 * Description :  刷新地址列表
 */
public class AddrUpdate {

}
