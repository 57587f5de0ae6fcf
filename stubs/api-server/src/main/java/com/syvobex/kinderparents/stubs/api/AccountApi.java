// Stand-in for the app's backend, for local runs and tests: login, session, schools, look-up lists,
// unread counts and check-in/out.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** Account and school calls (hosts parentportal, kidsportal and app-host). */
final class AccountApi {
    private AccountApi() {}

    static void register(ApiServer s) {
        s.open("POST", "/api/user/login", AccountApi::login);
        s.open("POST", "/api/user/SendPasswordRecoveryLink", AccountApi::forgotPassword);
        s.route("PUT", "/api/user/logout", AccountApi::logout);
        s.route("PUT", "/api/user/updatedevicetoken", AccountApi::updateDeviceToken);
        s.route("GET", "/api/user/getauthorizedschool", AccountApi::schools);
        s.route("PUT", "/api/user/SwitchSchool", AccountApi::switchSchool);
        s.route("GET", "/api/state/GetAllByCountry/{countryId}",
                r -> J.arr(J.filter(r.store.list("States"), st -> J.eq(st, "CountryId", r.pp("countryId")))));
        s.route("GET", "/api/city/GetAllByState/{stateId}",
                r -> J.arr(J.filter(r.store.list("Cities"), c -> J.eq(c, "StateId", r.pp("stateId")))));
        s.route("GET", "/api/Relationship", r -> r.store.list("Relationships"));
        s.route("GET", "/api/feedingtype", r -> r.store.list("FeedingTypes"));
        s.route("GET", "/api/communication/message/parentunreadcount", AccountApi::unreadCounts);
        s.route("GET", "/api/checkinout/verify", AccountApi::verifyAccessCode);
        s.route("POST", "/api/checkinout/student/in", r -> checkInOut(r, true));
        s.route("PUT", "/api/checkinout/student/out", r -> checkInOut(r, false));
    }

    private static Object login(Req r) {
        String email = r.require("EmailID", "Please enter your email address.");
        String password = r.require("Password", "Please enter your password.");
        String role = r.param("RoleGroupID");
        JsonObject user = r.store.find("Users", "EmailID", email);
        if (user == null || !password.equals(J.str(user, "Password")) || (role != null && !role.equals("1"))) {
            throw new Req.ApiException(400, 2001, "Login", "The email address or password is incorrect.");
        }
        JsonArray schools = J.a(user, "SchoolIds");
        String schoolId = schools.size() > 0 ? schools.get(0).getAsString() : null;
        JsonObject parent = r.store.parent(J.str(user, "ParentId"));
        J.o(parent, "Parent").addProperty("LastAppUseDate", J.fmt(J.now()));
        // The token Firebase gave before sign-in comes in this header; it is recorded as UpdateToken records one.
        String token = r.header("kinderlink-notificationtoken");
        if (!J.blank(token) && !token.equals("noTokenGenerated")) recordToken(parent, token, r.header("kinderlink-devicetypeid"));
        return r.store.issueToken(J.str(user, "UserId"), J.str(user, "ParentId"), schoolId).token;
    }

    private static Object forgotPassword(Req r) {
        String email = r.require("EmailID", "Please enter your email address.");
        if (r.store.find("Users", "EmailID", email) == null) {
            throw new Req.ApiException(400, 2004, "EmailID", "We could not find an account with this email address.");
        }
        r.store.list("PasswordRecoveryRequests").add(J.obj("EmailID", email.trim(), "RequestedAt", J.fmt(J.now())));
        return true;
    }

    private static Object logout(Req r) {
        r.store.revoke(r.session.token);
        return true;
    }

    private static Object updateDeviceToken(Req r) {
        recordToken(r.parent(), r.require("NotificationToken", "The notification token is missing."), r.param("DeviceTypeId"));
        return true;
    }

    private static void recordToken(JsonObject parent, String token, String deviceTypeId) {
        JsonArray tokens = J.a(parent, "DeviceTokens");
        JsonObject existing = J.first(tokens, t -> J.eq(t, "NotificationToken", token));
        if (existing == null) {
            existing = J.obj("NotificationToken", token);
            tokens.add(existing);
        }
        existing.addProperty("DeviceTypeId", deviceTypeId);
        existing.addProperty("UpdatedAt", J.fmt(J.now()));
    }

    private static JsonObject userOf(Req r) {
        return r.store.find("Users", "UserId", r.session.userId);
    }

    private static Object schools(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (var id : J.a(userOf(r), "SchoolIds")) {
            JsonObject school = r.store.find("Schools", "SchoolId", id.getAsString());
            if (school == null) continue;
            JsonObject copy = school.deepCopy();
            copy.addProperty("CurrentDateTime", J.fmt(J.now()));
            out.add(copy);
        }
        return J.arr(out);
    }

    private static Object switchSchool(Req r) {
        String schoolId = r.require("SchoolId", "Please select a school.");
        boolean allowed = false;
        for (var id : J.a(userOf(r), "SchoolIds")) allowed |= id.getAsString().equalsIgnoreCase(schoolId);
        if (!allowed) throw Req.ApiException.invalid("SchoolId", "You do not have access to this school.");
        return r.store.issueToken(r.session.userId, r.session.parentId, schoolId).token;
    }

    // ---- unread counts, derived from the state ----

    private static Object unreadCounts(Req r) {
        JsonObject parent = r.parent();
        int media = 0, reports = 0, permissions = 0;
        JsonArray perStudent = new JsonArray();
        for (JsonObject st : r.store.familyStudents(r.familyId())) {
            String id = J.str(st, "StudentId");
            int m = GalleryApi.unseenMedia(r.store, parent, id).size();
            int rep = ReportsApi.pendingReports(r.store, id).size();
            int perm = FamilyApi.pendingForms(r.store, id).size();
            media += m;
            reports += rep;
            permissions += perm;
            perStudent.add(J.obj("StudentId", id, "Media", m, "Report", rep, "Permission", perm, "StudentItemsTotal", m + rep + perm));
        }
        return J.obj("MessageUnreadCount", MessagesApi.unreadMessages(r.store, parent),
                "MediaUnreadCount", media, "ReportUnreadCount", reports, "PermissionsUnreadCount", permissions,
                "StudentsUnreadCount", perStudent);
    }

    // ---- check-in / check-out at the centre ----

    private static Object verifyAccessCode(Req r) {
        String code = r.require("AccessCode", "Please enter your access code.");
        JsonObject parent = r.parent();
        String own = J.str(J.o(parent, "Parent"), "AccessCode");
        if (own == null || !own.equals(code.trim())) {
            throw Req.ApiException.invalid("AccessCode", "The access code is not valid.");
        }
        JsonArray students = new JsonArray();
        for (JsonObject st : r.store.familyStudents(r.familyId())) {
            JsonObject d = J.o(st, "StudentDetail");
            students.add(J.obj("StudentId", J.str(st, "StudentId"), "ProfileId", J.str(d, "ProfileId"),
                    "FullName", r.store.fullName(d), "IsOut", J.bool(st, "IsOut"), "LockOuts", new JsonArray(),
                    "ProfileMedia", J.obj("FileName", null, "MediaEntityTypeId", 1, "MediaId", J.str(d, "ProfileMediaId"),
                            "ThumbnailUrl", J.str(J.o(d, "ProfileMedia"), "ThumbnailUrl"), "Url", J.str(J.o(d, "ProfileMedia"), "Url"))));
        }
        JsonObject profile = J.o(parent, "Profile");
        return J.obj("IsVerified", true, "Pickup", null, "Staff", null,
                "Parent", J.obj("FullName", r.store.fullName(profile), "LedgerBalance", FamilyApi.ledgerBalance(r.store, J.str(parent, "LedgerId")),
                        "ParentId", J.str(parent, "ParentId"), "ProfileId", J.str(profile, "ProfileId"),
                        "ProfileMedia", profile.get("ProfileMedia"), "Students", students));
    }

    private static Object checkInOut(Req r, boolean in) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        boolean out = J.bool(st, "IsOut");
        String name = r.store.fullName(J.o(st, "StudentDetail"));
        if (in && !out) throw Req.ApiException.invalid("StudentId", name + " is already checked in.");
        if (!in && out) throw Req.ApiException.invalid("StudentId", name + " is already checked out.");
        st.addProperty("IsOut", !in);
        r.store.list("CheckInOutLog").add(J.obj("StudentId", J.str(st, "StudentId"), "ParentId", r.session.parentId,
                "SchoolId", r.header("kinderlink-schoolid"), "Action", in ? "In" : "Out", "DateTime", J.fmt(J.now())));
        if (!in) return null;
        JsonObject data = FamilyApi.homeStudentDetail(st);
        data.addProperty("IsFamilyActive", true);
        data.addProperty("IsPotential", false);
        JsonObject week = J.o(st, "StudentWeekDayDetail");
        String today = FamilyApi.weekKey(java.time.LocalDate.now().getDayOfWeek());
        data.addProperty("UnScheduleMessage", week == null || J.bool(week, today) ? null
                : name + " is not scheduled to attend today. The centre has been notified of this check-in.");
        return data;
    }
}
