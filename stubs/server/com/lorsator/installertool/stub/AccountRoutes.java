/*
 * Registers the account-side handlers on the shared CloudStub when constructed; each handler takes
 * the request's decoded params and reads or writes the stub's accounts, tokens, verification codes
 * and files while the stub's request lock is held. Several handlers report a failure as ok with a
 * false flag and a numeric reason instead of refuse(). A token that checkUser issues is what
 * confirmPrivacy checks for the same account. A code that sendCode stores is removed only when
 * verifyCode matches it. Uploads keep the part's bytes through keepFile, under a name built from
 * fileName.
 */
package com.lorsator.installertool.stub;

import static com.lorsator.installertool.stub.CloudStub.map;
import static com.lorsator.installertool.stub.CloudStub.ok;
import static com.lorsator.installertool.stub.CloudStub.refuse;

import com.lorsator.installertool.stub.CloudStub.Account;
import com.lorsator.installertool.stub.CloudStub.Dc;
import com.lorsator.installertool.stub.CloudStub.Ecu;
import com.lorsator.installertool.stub.CloudStub.StorageDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the cloud stand-in: the account routes. Login and privacy agreement, the update check, installer
 * self-registration (e-mail code, license and logo uploads), installer and company info, company logo, password
 * change, end-user deletion, and the storage side's login and device list.
 */
final class AccountRoutes {
    private final CloudStub s;
    private final Random random = new Random();

    AccountRoutes(CloudStub s) {
        this.s = s;
        s.route("/api/app/version/getLatestVersion", p -> s.latestApk == null ? refuse() : ok(s.latestApk));
        s.route("/api/view/registration/user/checkUser", this::checkUser);
        s.route("/api/register/user/confirmDataPrivacyAgreement", this::confirmPrivacy);
        s.route("/api/register/installer/sendInstallerApplicationVerifyCode", this::sendCode);
        s.route("/api/register/installer/verifyInstallerApplicationVerifyCode", this::verifyCode);
        s.route("/api/register/installer/addInstallerLicense", p -> p.get("license") == null ? ok(map("upload", false))
                : ok(map("upload", true, "licensePath", s.keepFile("license", "license", fileName(p, "license")))));
        s.route("/api/register/installer/addInstallerLogo", p -> p.get("logo") == null ? ok(map("upload", false))
                : ok(map("upload", true, "logoPath", s.keepFile("logo", "logo", fileName(p, "logo")))));
        s.route("/api/register/installer/addIntegratorsApplicationInfo", this::register);
        s.route("/api/view/registration/installer/getInstallerInfo", p -> {
            Account a = s.byId(p.get("installerId"));
            return a == null || a.userGrade == 0 ? refuse() : ok(s.fullUser(a));
        });
        s.route("/api/register/installer/editIntegratorsLevelInfo", this::editCompany);
        s.route("/api/register/installer/editInstallerLogo", p -> {
            Account a = s.byId(p.get("installerId"));
            if (a == null || a.userGrade == 0 || p.get("logo") == null) {
                return refuse();
            }
            s.files.remove(String.valueOf(a.company.get("logoPath")));
            a.company.put("logoPath", s.keepFile("logo", "logo", fileName(p, "logo")));
            return ok(s.fullUser(a));
        });
        s.route("/api/register/installer/deleteInstallerLogo", p -> {
            Account a = s.byId(p.get("installerId"));
            if (a == null || a.userGrade == 0) {
                return refuse();
            }
            Object old = a.company.remove("logoPath");
            s.files.remove(String.valueOf(old));
            return ok(map("delete", old != null));
        });
        s.route("/api/register/user/resetPasswordWithOldPassword", this::resetPassword);
        s.route("/api/register/user/deleteUserInfo", this::deleteUser);
        s.route("/api/storage/userLogin", p -> {
            Account a = s.accounts.get(p.get("username"));
            if (a == null || !a.password.equals(p.get("password"))) {
                return refuse();
            }
            return ok(map("flag", a.flag, "installerFlag", a.userGrade == 0 ? "0" : "1", "userId", a.id,
                    "systemId", a.systemId));
        });
        s.route("/api/storage/getStorageDevices", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (StorageDevice d : s.storageDevices) {
                if (d.systemId != null && d.systemId.equals(p.get("systemId"))) {
                    list.add(map("deviceId", d.deviceId, "ip", d.ip, "model", d.model, "timezone", d.timezone));
                }
            }
            return ok(list);
        });
    }

    private Object checkUser(Map<String, String> p) {
        Account a = s.accounts.get(p.get("username"));
        if (a == null || !a.password.equals(p.get("password"))) {
            return refuse();
        }
        String token = CloudStub.newId();
        s.tokens.put(token, a.id);
        Map<String, Object> data = s.fullUser(a);
        data.put("access_token", token);
        return ok(data);
    }

    private Object confirmPrivacy(Map<String, String> p) {
        Account a = s.byId(p.get("userId"));
        if (a == null || !a.id.equals(s.tokens.get(p.get("access_token")))) {
            return refuse();
        }
        a.dataPrivacyAgreement = 1;
        return ok(map("confirm", true));
    }

    /** reason 1: the address is not one or an account already has it. */
    private Object sendCode(Map<String, String> p) {
        String email = p.get("email");
        boolean taken = false;
        for (Account a : s.accounts.values()) {
            taken |= email != null && email.equalsIgnoreCase(String.valueOf(a.fields.get("email")));
        }
        if (email == null || !email.contains("@") || taken) {
            return ok(map("send", false, "reason", 1));
        }
        s.verifyCodes.put(email, String.format("%06d", random.nextInt(1000000)));
        return ok(map("send", true));
    }

    private Object verifyCode(Map<String, String> p) {
        String code = s.verifyCodes.get(p.get("email"));
        boolean match = code != null && code.equals(p.get("verifyCode"));
        if (match) {
            s.verifyCodes.remove(p.get("email"));
        }
        return ok(map("verify", match ? 1 : 0));
    }

    /** Adds the installer account at once (the wizard's agreement step counts as the privacy agreement). */
    private Object register(Map<String, String> p) {
        Map<String, Object> user = s.jsonMap(p.get("userInfo"));
        Map<String, Object> company = s.jsonMap(p.get("integratorsLevelInfo"));
        String userName = CloudStub.text(user.get("userName"));
        if (userName == null || userName.isEmpty() || user.get("password") == null || s.accounts.containsKey(userName)) {
            return ok(map("add", false));
        }
        Account a = s.addInstaller(userName, CloudStub.text(user.get("password")), CloudStub.text(company.get("parentId")));
        a.userGrade = user.get("user_grade") == null ? 1 : Integer.parseInt(CloudStub.text(user.get("user_grade")));
        String[][] names = {{"firstname", "firstName"}, {"lastname", "lastName"}, {"email", "email"},
                {"user_tel", "user_tel"}, {"default_module", "default_module"}, {"register_way", "register_way"},
                {"register_tool", "register_tool"}};
        for (String[] n : names) {
            if (user.get(n[0]) != null) {
                a.fields.put(n[1], CloudStub.text(user.get(n[0])));
            }
        }
        for (Map.Entry<String, Object> e : company.entrySet()) {
            a.company.put(e.getKey(), CloudStub.text(e.getValue()));
        }
        return ok(map("add", true, "userId", a.id));
    }

    /** Takes every field the form sent, except the company's id and creation time. */
    private Object editCompany(Map<String, String> p) {
        Map<String, Object> info = s.jsonMap(p.get("integratorsLevelInfo"));
        Account a = s.byId(info.get("id") != null ? CloudStub.text(info.get("id")) : p.get("operateId"));
        if (a == null || a.userGrade == 0) {
            return refuse();
        }
        for (Map.Entry<String, Object> e : info.entrySet()) {
            if (e.getValue() != null && !"id".equals(e.getKey()) && !"create_datetime".equals(e.getKey())) {
                a.company.put(e.getKey(), CloudStub.text(e.getValue()));
            }
        }
        return ok(s.fullUser(a));
    }

    /** reason 1: the new password is the old one; 2: the old password is wrong; 3: no such account or no new password. */
    private Object resetPassword(Map<String, String> p) {
        Account a = s.byId(p.get("userId"));
        String fresh = p.get("newPassword");
        int reason = a == null || fresh == null || fresh.isEmpty() ? 3
                : !a.password.equals(p.get("oldPassword")) ? 2 : a.password.equals(fresh) ? 1 : 0;
        if (reason != 0) {
            return ok(map("reset", false, "reason", reason));
        }
        a.password = p.get("newPassword");
        return ok(map("reset", true));
    }

    /**
     * Removes the account with its ECUs, DCs, views and readings. reason 0: accounts still hang below it;
     * 1: no such account; 2: the operator is neither the account nor above it.
     */
    private Object deleteUser(Map<String, String> p) {
        Account u = s.byId(p.get("userId"));
        if (u == null) {
            return ok(map("delete", false, "reason", 1));
        }
        boolean allowed = u.id.equals(p.get("operateId"));
        for (Account up = s.byId(u.parentId); up != null && !allowed; up = s.byId(up.parentId)) {
            allowed = up.id.equals(p.get("operateId"));
        }
        if (!allowed) {
            return ok(map("delete", false, "reason", 2));
        }
        if (!s.children(u.id, -1).isEmpty()) {
            return ok(map("delete", false, "reason", 0));
        }
        s.accounts.remove(u.userName);
        s.tokens.values().removeIf(u.id::equals);
        s.views.values().removeIf(v -> u.id.equals(v.userId));
        for (Ecu e : s.ecusOf(u.id)) {
            for (Dc d : s.dcsOf(e.id)) {
                s.dcs.remove(d.id);
                s.readings.removeIf(r -> r.device.equals(d.id));
            }
            s.ecus.remove(e.id);
            s.readings.removeIf(r -> r.device.equals(e.id) || r.device.startsWith(e.id + "/"));
        }
        for (String picture : u.pictures) {
            s.files.remove(picture);
        }
        return ok(map("delete", true));
    }

    /** The file name of an upload part: from a file part, else the path sent as text or the "logoName" param. */
    private static String fileName(Map<String, String> p, String part) {
        String v = p.get(part);
        if (v != null && v.startsWith("file:")) {
            return v.substring(5, v.lastIndexOf(':'));
        }
        return p.get("logoName") != null ? p.get("logoName") : v == null ? null : v.substring(v.lastIndexOf('/') + 1);
    }
}
