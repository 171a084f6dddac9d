package com.valtevex.serving.event;

/**
 * Class : UpdateOrderEvent
 * Description :  更新订单
 */
public class UpdateOrderEvent {
}
