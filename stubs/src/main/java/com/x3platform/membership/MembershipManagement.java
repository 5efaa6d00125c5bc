// Stand-in for the x3platform host API (MembershipManagement), written from this project's callers.
package com.x3platform.membership;

/**
 * 人员及权限管理入口
 */
public final class MembershipManagement {

    private static final MembershipManagement INSTANCE = new MembershipManagement();

    private final AccountService accountService = new AccountService();

    private MembershipManagement() {
    }

    public static MembershipManagement getInstance() {
        return INSTANCE;
    }

    /**
     * 帐号服务
     */
    public AccountService getAccountService() {
        return accountService;
    }
}
