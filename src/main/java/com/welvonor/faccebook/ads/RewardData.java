package com.welvonor.faccebook.ads;

/**
 * 包装后端提供的奖励数据：用户Id和货币。
 */
public class RewardData {
    private String userId;
    private String currency;

    /**
     * 使用用户Id和货币创建实例。
     *
     * @param userId 用户Id
     * @param currency 货币
     */
    public RewardData(String userId, String  currency) {
        // Both values are stored as given. Neither is checked for null.
        this.userId = userId;
        this.currency = currency;
    }

    /**
     * 获取货币
     *
     * @return 这个奖励的货币
     */
    public String  getCurrency() {
        return currency;
    }


    /**
     * 获取用户Id
     *
     * @return 奖励对应的用户Id
     */
    public String  getUserID() {
        return userId;
    }
}
