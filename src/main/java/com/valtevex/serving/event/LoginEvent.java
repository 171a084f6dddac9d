package com.valtevex.serving.event;

/**
 * Class : LoginEvent
 * Description :  登录成功事件. Handlers re-read LocalUserInfo, so the type is not kept.
 */
public class LoginEvent {

    /**
     * LoginActivity passes 1 after a password login.
     */
    public LoginEvent(int type) {
    }
}
