/*
 * Holds one page of user request data together with an overall user count. Both fields are read
 * and written directly, with no validation.
 */
package com.lorsator.installertool.po.list;

/**
 *      供创建请求的总表格
 */

public class FullPageUserModel {

    private PageUserModel list;

    private int userCount;

    public PageUserModel getList ( ) {
        return list;
    }

    public int getUserCount ( ) {
        return userCount;
    }

    public void setList ( PageUserModel list ) {
        this.list = list;
    }

    public void setUserCount ( int userCount ) {
        this.userCount = userCount;
    }
}
