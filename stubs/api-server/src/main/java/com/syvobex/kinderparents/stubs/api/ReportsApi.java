// Stand-in for the app's backend, for local runs and tests: daily reports, observation / boo-boo gram /
// accident / incident reports, parent approval and the pending-report list.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/** Report calls (host parentportal). ReportTypeId: 1 boo-boo gram, 2 accident, 3 incident, 4 observation. */
final class ReportsApi {
    private ReportsApi() {}

    private static final String[] ENTITY_NAMES = {null, "Illness", "Accident", "Incident", "Observation"};
    private static final int[] NOTIFICATION_TYPES = {0, 57, 8, 9, 10};

    static void register(ApiServer s) {
        s.route("GET", "/api/dailytales", ReportsApi::dailyTales);
        s.route("GET", "/api/dailytales/getdatelist", ReportsApi::dailyTaleDates);
        s.route("GET", "/api/booboogramreport/getbystudent/{studentId}", r -> list(r, 1));
        s.route("GET", "/api/accidentreport/getbystudent/{studentId}", r -> list(r, 2));
        s.route("GET", "/api/observationreport/getbystudent/{studentId}", r -> list(r, 4));
        s.route("GET", "/api/booboogramreport/{reportId}", r -> detail(r, 1));
        s.route("GET", "/api/accidentreport/{reportId}", r -> detail(r, 2));
        s.route("GET", "/api/incidentreport/{reportId}", r -> detail(r, 3));
        s.route("GET", "/api/observationreport/{reportId}", r -> detail(r, 4));
        s.route("PUT", "/api/report/ParentAcceptance", ReportsApi::approve);
        s.route("GET", "/api/pendingtask/family/detail", ReportsApi::pendingTasks);
    }

    // ---- daily reports ----

    private static List<JsonObject> talesOf(Req r, String studentId) {
        boolean generatedOnly = r.flag("IsGenerated");
        return J.filter(r.store.list("DailyTales"), t -> J.eq(t, "StudentId", studentId) && (!generatedOnly || J.bool(t, "IsGenerated")));
    }

    private static Object dailyTales(Req r) {
        JsonObject st = r.ownStudent(r.require("studentId", "Please select a student."));
        String studentId = J.str(st, "StudentId");
        LocalDate asked = J.parseDate(r.param("StartDate"));
        boolean last = "true".equalsIgnoreCase(r.param("IsLastDailyTale"));
        List<JsonObject> tales = talesOf(r, studentId);
        LocalDate day = asked;
        if (last) {
            LocalDate limit = asked == null ? LocalDate.now() : asked;
            day = null;
            for (JsonObject t : tales) {
                LocalDate d = J.parseDate(J.str(t, "Date"));
                if (d != null && !d.isAfter(limit) && (day == null || d.isAfter(day))) day = d;
            }
        }
        JsonArray out = new JsonArray();
        if (day == null) return out;
        JsonObject d = J.o(st, "StudentDetail");
        for (JsonObject t : tales) {
            LocalDate date = J.parseDate(J.str(t, "Date"));
            if (!day.equals(date)) continue;
            JsonObject copy = t.deepCopy();
            copy.addProperty("StudentName", r.store.fullName(d));
            copy.addProperty("ClassroomId", J.str(d, "ClassroomId"));
            copy.addProperty("ClassroomName", J.str(d, "ClassroomName"));
            JsonObject note = MessagesApi.dropOffNote(r.store, studentId, date);
            if (note != null) copy.add("DropOffNote", note);
            out.add(copy);
        }
        return out;
    }

    private static Object dailyTaleDates(Req r) {
        JsonObject st = r.ownStudent(r.require("studentId", "Please select a student."));
        LocalDate from = J.parseDate(r.param("StartDate"));
        LocalDate to = J.parseDate(r.param("EndDate"));
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (JsonObject t : talesOf(r, J.str(st, "StudentId"))) {
            LocalDate d = J.parseDate(J.str(t, "Date"));
            if (d == null || !J.inRange(d, from, to)) continue;
            dates.add(d);
        }
        JsonArray out = new JsonArray();
        for (LocalDate d : dates.descendingSet()) out.add(J.obj("Date", J.fmt(d)));
        return out;
    }

    // ---- incident-type reports ----

    private static List<JsonObject> reportsOf(Store store, String studentId, int type) {
        return J.filter(store.list("Reports"), x -> J.eq(x, "StudentId", studentId) && !J.bool(x, "IsVoid")
                && (type == 0 || (int) J.num(x, "ReportTypeId") == type));
    }

    /** Reports of a student still waiting for the parent's acknowledgement. */
    static List<JsonObject> pendingReports(Store store, String studentId) {
        return J.filter(J.arr(reportsOf(store, studentId, 0)), x -> !J.bool(x, "IsApprovedByParent"));
    }

    private static String when(JsonObject x) {
        LocalDate d = J.parseDate(J.str(x, "DateOfAccident"));
        String t = J.normTime(J.str(x, "When"));
        return d == null ? null : d + "T" + (t == null ? "00:00:00" : t);
    }

    private static Object list(Req r, int type) {
        JsonObject st = r.ownStudent(r.pp("studentId"));
        LocalDate from = J.parseDate(r.param("From"));
        LocalDate to = J.parseDate(r.param("To"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject x : reportsOf(r.store, J.str(st, "StudentId"), type)) {
            LocalDate d = J.parseDate(J.str(x, "DateOfAccident"));
            if (d == null || !J.inRange(d, from, to)) continue;
            StringBuilder by = new StringBuilder();
            String byId = null;
            for (JsonObject e : J.objects(J.a(x, "ReportedBy"))) {
                by.append(by.length() == 0 ? "" : ", ").append(J.str(e, "EmployeeName"));
                if (byId == null) byId = J.str(e, "UserId");
            }
            items.add(J.obj("ReportId", J.str(x, "ReportId"), "StudentId", J.str(x, "StudentId"), "ClassroomId", J.str(x, "ClassroomId"),
                    "ClassroomName", J.str(x, "ClassroomName"), "When", when(x), "DateofObservation", J.str(x, "DateOfAccident"),
                    "Where", J.str(x, "Where"), "PlaceName", J.str(x, "PlaceName"), "Comment", J.str(x, "Comment"),
                    "IsApprovedByParent", J.bool(x, "IsApprovedByParent"), "IsCompleted", true, "IsEditable", false,
                    "IsVoid", false, "VoidComment", null, "ReportedById", byId,
                    "ReportedBy", by.toString(), "EmployeeId", J.str(x, "EmployeeId")));
        }
        items.sort(Comparator.comparing((JsonObject o) -> Store.nz(J.str(o, "When"))).reversed());
        return FamilyApi.page(items, r);
    }

    private static JsonObject familyReport(Req r, String reportId) {
        JsonObject x = r.store.find("Reports", "ReportId", reportId);
        JsonObject st = x == null ? null : r.store.student(J.str(x, "StudentId"));
        if (st == null || !J.eq(st, "FamilyId", r.familyId()) || J.bool(x, "IsVoid")) throw Req.ApiException.invalid("ReportId", "Report not found.");
        return x;
    }

    private static Object detail(Req r, int type) {
        JsonObject x = familyReport(r, r.pp("reportId"));
        if ((int) J.num(x, "ReportTypeId") != type) throw Req.ApiException.invalid("ReportId", "Report not found.");
        JsonObject st = r.store.student(J.str(x, "StudentId"));
        JsonObject d = J.o(st, "StudentDetail");
        JsonObject out = x.deepCopy();
        out.addProperty("StudentName", r.store.fullName(d));
        out.add("ProfileMedia", Store.copy(d.get("ProfileMedia")));
        out.addProperty("When", J.normTime(J.str(x, "When")));
        return out;
    }

    private static Object approve(Req r) {
        JsonObject x = familyReport(r, r.require("reportid", "The report is missing."));
        if (!J.bool(r.body(), "IsApprovedByParent")) throw Req.ApiException.invalid("IsApprovedByParent", "Please confirm that you have read the report.");
        if (J.bool(x, "IsApprovedByParent")) throw Req.ApiException.invalid("reportid", "This report has already been acknowledged.");
        String when = J.normDate(r.param("ParentApproveDatetime"));
        JsonObject parent = r.parent();
        x.addProperty("IsApprovedByParent", true);
        x.addProperty("ApprovedByParentId", r.session.parentId);
        x.addProperty("ParentName", r.store.fullName(J.o(parent, "Profile")));
        x.addProperty("ParentApproveDatetime", when == null ? J.fmt(J.now()) : when);
        return true;
    }

    private static Object pendingTasks(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject st : r.store.familyStudents(r.familyId())) {
            for (JsonObject x : pendingReports(r.store, J.str(st, "StudentId"))) {
                int type = (int) J.num(x, "ReportTypeId");
                items.add(J.obj("FamilyId", J.str(st, "FamilyId"), "StudentId", J.str(st, "StudentId"),
                        "MemberName", r.store.fullName(J.o(st, "StudentDetail")), "EmployeeId", null,
                        "PendingTaskTypeId", 1, "PendingTaskSubTypeId", NOTIFICATION_TYPES[type],
                        "EntityId", J.str(x, "ReportId"), "EntityName", ENTITY_NAMES[type],
                        "Description", J.str(x, "Comment"), "Date", J.str(x, "ReportedDate"),
                        "IsApprovedByAdmin", J.bool(x, "IsApprovedByAdmin"), "IsApprovedByTeacher", J.bool(x, "IsApprovedByTeacher"),
                        "IsApprovedByParent", false, "UpdatedDateTime", J.str(x, "ReportedDate")));
            }
        }
        return FamilyApi.page(items, r);
    }
}
