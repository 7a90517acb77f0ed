// Stand-in for the com.leo.base app framework (not served anywhere): the network layer's contract.
package com.leo.base.net;

import com.leo.base.entity.LReqEntity;

import java.io.IOException;

public interface ILNetwork {

    enum LLoginState {
        SUCCESS, ERROR, NONE
    }

    /** Why a request gave no message: one state for each failure callback of the handlers. */
    enum LReqResultState {
        NETWORK_EXC, PARSE_EXC, LOGIN_ERROR, LOGIN_NONE, OTHER_EXC, STOP
    }

    /** Logs in again when a reply says the login is gone. */
    LLoginState doLogin();

    /** Sends the request and returns the reply's body. */
    String request(LReqEntity entity) throws IOException;
}
