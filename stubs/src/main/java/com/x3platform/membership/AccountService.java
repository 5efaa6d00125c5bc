// Stand-in for the x3platform host API (account service), written from this project's callers.
package com.x3platform.membership;

import com.x3platform.SpringContext;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号服务。帐号来自 Spring 配置：
 * x3platform.membership.accounts[i].id / name (登录名) / displayName，i 从 0 起连续编号。
 */
public class AccountService {

    private static final String PREFIX = "x3platform.membership.accounts";

    /**
     * 获取全部帐号 (按配置顺序)
     */
    public List<Account> findAll() {
        List<Account> list = new ArrayList<>();
        ApplicationContext context = SpringContext.getApplicationContext();
        if (context == null) {
            return list;
        }
        Environment env = context.getEnvironment();
        for (int i = 0; ; i++) {
            String key = PREFIX + "[" + i + "].";
            String id = env.getProperty(key + "id");
            if (id == null) {
                break;
            }
            list.add(new Account(id, env.getProperty(key + "name"), env.getProperty(key + "displayName")));
        }
        return list;
    }

    /**
     * 根据编号查找帐号，找不到时返回 null
     */
    public Account findOne(String id) {
        for (Account account : findAll()) {
            if (account.getId().equals(id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * 根据登录名查找帐号，找不到时返回 null
     */
    public Account findOneByLoginName(String loginName) {
        for (Account account : findAll()) {
            if (account.getName() != null && account.getName().equals(loginName)) {
                return account;
            }
        }
        return null;
    }
}
