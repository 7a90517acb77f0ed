/*
 * Network class whose login step contacts nothing and reports success.
 */
package com.tellerex.mall.common;

import com.leo.base.net.ILNetwork;
import com.leo.base.net.LNetwork;

public class MNetwork extends LNetwork {

    /**
     * 始终视为登录成功
     */
    @Override
    public ILNetwork.LLoginState doLogin() {
        return ILNetwork.LLoginState.SUCCESS;
    }

}
