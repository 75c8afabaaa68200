package com.lorsator.installertool.po.enuminfo;

/**
 * Grade of the logged-in account, as InstallerUtils.getUserGrade works it out from the login
 * grade and role ids. The code is the list type ListPager works with (FormUtils.buildDefaultGroups):
 * 1 = end-user list only, 2 = installer list with drill-down to its end users; 0 and 3 have no
 * list of their own.
 */
public enum UserGradeEnum {
    INSTALLER(1),
    DISTRIBUTOR(2),
    /**
     * Installer employees share the installer's code 1, so they get the end-user list only.
     */
    INSTALLER_EMPLOYEES(1),
    SERVICE(3),
    /**
     * Both administrator grades share code 0, so the code alone can't tell the grades apart.
     */
    SUPER_ADMINISTRATOR(0),
    SYSTEM_ADMINISTRATOR(0);

    private final int code;

    UserGradeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
