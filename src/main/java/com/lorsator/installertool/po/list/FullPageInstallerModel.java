/*
 * Pairs one page of installer request data with an overall installer count. Both values are set
 * and read directly, with no checks or derived values.
 */
package com.lorsator.installertool.po.list;

/**
 *      供创建请求的总表格
 */

public class FullPageInstallerModel {
    private int installerCount;

    public int getInstallerCount ( ) {
        return installerCount;
    }

    public PageInstallerModel getList ( ) {
        return list;
    }

    public void setInstallerCount ( int installerCount ) {
        this.installerCount = installerCount;
    }

    public void setList ( PageInstallerModel list ) {
        this.list = list;
    }

    private PageInstallerModel list;
}
