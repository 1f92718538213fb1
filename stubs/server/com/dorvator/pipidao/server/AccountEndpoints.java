package com.dorvator.pipidao.server;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;

/**
 * Replacement backend, account area: login.
 * {@code login} (phone, password) → {"realuts": {USERID, USERFACE, PETNAME, SIGNATURES}} or {"realuts": "9"}.
 */
final class AccountEndpoints {

    static void register() {
        ReplacementServer.on("login", null, params -> {
            State.Row user = ReplacementServer.state.find("users", "USERTEL", params.get("phone"));
            if (user == null || !user.s("PASSWORD").equals(params.get("password"))) {
                return realuts("9");
            }
            return realuts(user.pick("USERID:ID", "USERFACE", "PETNAME", "SIGNATURES"));
        });
    }
}
