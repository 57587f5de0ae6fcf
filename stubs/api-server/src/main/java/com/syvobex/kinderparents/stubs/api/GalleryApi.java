// Stand-in for the app's backend, for local runs and tests: photos and videos, parent actions on them,
// lesson plans (today's activities included) and lunch menus.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Gallery, lesson plan and lunch calls (hosts parentportal and kidsportal). */
final class GalleryApi {
    private GalleryApi() {}

    private static final String[] ACTION_NAMES = {null, "Like", "Facebook", "Twitter", "Instagram"};

    static void register(ApiServer s) {
        s.route("GET", "/api/parent/getactivityandphotosstudent", GalleryApi::activitiesAndPhotos);
        s.route("GET", "/api/studentgallery/getallapprovedmediaonlybystudent", GalleryApi::photos);
        s.route("GET", "/api/studentgallery/getparentactionsbystudentdmedia",
                r -> J.o(mediaItem(r.store, familyMedia(r, r.require("StudentMediaId", "Please select a photo.")), r.parent()), "StudentDetails"));
        s.route("PUT", "/api/studentgallery/parentaction", GalleryApi::parentAction);
        s.route("GET", "/api/studentgallery/medianotificationdetails", GalleryApi::newMediaNotice);
        s.route("PUT", "/api/studentgallery/mediaseen", GalleryApi::mediaSeen);
        s.route("GET", "/api/lessonplan/schedule/getwithstudentmedia", GalleryApi::lessonPlans);
        s.route("GET", "/api/lunchschedule", GalleryApi::lunchMenus);
    }

    // ---- media ----

    private static LocalDate capturedDate(JsonObject m) {
        return J.parseDate(J.str(m, "MediaCapturedTime"));
    }

    private static List<JsonObject> approvedMedia(Store store, String studentId) {
        List<JsonObject> out = J.filter(store.list("Media"), m -> J.bool(m, "IsApproved") && J.eq(m, "StudentId", studentId));
        out.sort(Comparator.comparing((JsonObject m) -> Store.nz(J.str(m, "MediaCapturedTime"))).reversed());
        return out;
    }

    /** Approved media of a student that this parent has not opened yet. */
    static List<JsonObject> unseenMedia(Store store, JsonObject parent, String studentId) {
        String parentId = J.str(parent, "ParentId");
        return J.filter(J.arr(approvedMedia(store, studentId)), m -> J.str(J.o(m, "SeenBy"), parentId) == null);
    }

    private static JsonObject familyMedia(Req r, String studentMediaId) {
        JsonObject m = r.store.find("Media", "StudentMediaId", studentMediaId);
        JsonObject st = m == null ? null : r.store.student(J.str(m, "StudentId"));
        if (st == null || !J.eq(st, "FamilyId", r.familyId()) || !J.bool(m, "IsApproved")) {
            throw Req.ApiException.invalid("StudentMediaId", "Photo not found.");
        }
        return m;
    }

    private static JsonArray actionsOf(JsonObject media, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.a(J.o(media, "Actions"), parentId)) {
            int id = e.getAsInt();
            out.add(J.obj("StudentMediaActionId", id, "Name", id > 0 && id < ACTION_NAMES.length ? ACTION_NAMES[id] : "Action"));
        }
        return out;
    }

    /** Delivery, seen and action details of every parent of the student, the viewer first. */
    private static JsonArray parentDetails(Store store, JsonObject media, JsonObject viewer) {
        JsonObject st = store.student(J.str(media, "StudentId"));
        List<JsonObject> parents = store.familyParents(J.str(st, "FamilyId"));
        parents.sort(Comparator.comparing(p -> J.eq(p, "ParentId", J.str(viewer, "ParentId")) ? 0 : 1));
        JsonArray out = new JsonArray();
        for (JsonObject p : parents) {
            String parentId = J.str(p, "ParentId");
            String seen = J.str(J.o(media, "SeenBy"), parentId);
            out.add(J.obj("ParentId", parentId, "ParentName", store.fullName(J.o(p, "Profile")),
                    "RelationshipId", p.get("RelationshipId"), "RelationshipName", J.str(p, "RelationshipName"),
                    "DeliveredDateTime", J.str(media, "MediaCapturedTime"), "SeenDateTime", seen == null ? "" : seen,
                    "ParentActions", actionsOf(media, parentId)));
        }
        return out;
    }

    /** The SourceDataItem / MediaDetailItem shape of one media record, as seen by {@code viewer}. */
    static JsonObject mediaItem(Store store, JsonObject m, JsonObject viewer) {
        JsonArray own = actionsOf(m, J.str(viewer, "ParentId"));
        JsonObject details = J.obj("ParentActions", own, "ActionTaken", own.deepCopy(),
                "StudentTaggedMedia", Store.copy(m.get("StudentTaggedMedia")), "ParentDetails", parentDetails(store, m, viewer));
        return J.obj("StudentMediaId", J.str(m, "StudentMediaId"), "Media", Store.copy(m.get("Media")),
                "MediaCapturedTime", J.str(m, "MediaCapturedTime"), "Caption", J.str(m, "Caption"),
                "ClassroomId", J.str(m, "ClassroomId"), "StudentDetails", details, "ActionTaken", own.deepCopy());
    }

    static JsonArray latestMedia(Store store, JsonObject viewer, String studentId, int max) {
        JsonArray out = new JsonArray();
        for (JsonObject m : approvedMedia(store, studentId)) {
            if (out.size() == max) break;
            out.add(mediaItem(store, m, viewer));
        }
        return out;
    }

    private static Object photos(Req r) {
        JsonObject st = r.ownStudent(r.require("studentId", "Please select a student."));
        LocalDate from = J.parseDate(r.param("StartDate"));
        LocalDate to = J.parseDate(r.param("EndDate"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : approvedMedia(r.store, J.str(st, "StudentId"))) {
            LocalDate d = capturedDate(m);
            if (!J.inRange(d, from, to)) continue;
            items.add(mediaItem(r.store, m, r.parent()));
        }
        return FamilyApi.page(items, r);
    }

    private static Object parentAction(Req r) {
        JsonObject m = familyMedia(r, r.require("StudentMediaId", "Please select a photo."));
        int action;
        try {
            action = Integer.parseInt(r.require("StudentMediaActionId", "The action is missing."));
        } catch (NumberFormatException e) {
            action = -1;
        }
        if (action < 1 || action >= ACTION_NAMES.length) throw Req.ApiException.invalid("StudentMediaActionId", "Unknown action.");
        boolean on = J.bool(r.body(), "Flag");
        JsonObject actions = J.o(m, "Actions");
        if (actions == null) m.add("Actions", actions = new JsonObject());
        JsonArray list = J.a(actions, r.session.parentId);
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).getAsInt() == action) list.remove(i);
        if (on) list.add(action);
        return mediaItem(r.store, m, r.parent());
    }

    private static Object newMediaNotice(Req r) {
        JsonObject parent = r.parent();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject st : r.store.familyStudents(r.familyId())) {
            for (JsonObject m : unseenMedia(r.store, parent, J.str(st, "StudentId"))) {
                JsonObject room = r.store.classroom(J.str(m, "ClassroomId"));
                items.add(J.obj("StudentMediaId", J.str(m, "StudentMediaId"), "MediaTypeId", J.o(m, "Media").get("MediaTypeId"),
                        "StudentId", J.str(st, "StudentId"), "StudentName", r.store.fullName(J.o(st, "StudentDetail")),
                        "FamilyId", J.str(st, "FamilyId"), "ClassroomId", J.str(m, "ClassroomId"),
                        "ClassroomName", J.str(room, "ClassroomName"), "Date", J.str(m, "MediaCapturedTime")));
            }
        }
        return FamilyApi.page(items, r);
    }

    private static Object mediaSeen(Req r) {
        JsonArray ids = r.array("StudentMediaIds");
        if (ids.size() == 0) throw Req.ApiException.invalid("StudentMediaIds", "No photos were given.");
        List<JsonObject> media = new ArrayList<>();
        for (JsonElement e : ids) media.add(familyMedia(r, e.getAsString()));
        int marked = 0;
        for (JsonObject m : media) {
            JsonObject seen = J.o(m, "SeenBy");
            if (seen == null) m.add("SeenBy", seen = new JsonObject());
            if (!seen.has(r.session.parentId)) {
                seen.addProperty(r.session.parentId, J.fmt(J.now()));
                marked++;
            }
        }
        return marked;
    }

    // ---- lesson plans ----

    private static List<JsonObject> plansOn(Store store, String classroomId, LocalDate date) {
        int dow = date.getDayOfWeek().getValue();
        List<JsonObject> out = J.filter(store.list("LessonPlans"), p -> {
            if (!J.eq(p, "ClassroomId", classroomId)) return false;
            for (JsonElement d : J.a(p, "Days")) if (d.getAsInt() == dow) return true;
            return false;
        });
        out.sort(Comparator.comparing(p -> Store.nz(J.str(p, "StartTime"))));
        return out;
    }

    private static String scheduleId(JsonObject plan, LocalDate date) {
        return J.str(plan, "LessonPlanId") + "-" + date.toString().replace("-", "");
    }

    private static List<JsonObject> photosOf(Store store, JsonObject plan, LocalDate date, String studentId) {
        return J.filter(J.arr(approvedMedia(store, studentId)),
                m -> J.eq(m, "LessonPlanId", J.str(plan, "LessonPlanId")) && date.equals(capturedDate(m)));
    }

    private static JsonObject scheduleLog(JsonObject plan, LocalDate date) {
        JsonObject log = J.o(plan, "ScheduleLogDetail") == null ? new JsonObject() : J.o(plan, "ScheduleLogDetail").deepCopy();
        log.addProperty("LessonPlanScheduleId", scheduleId(plan, date));
        log.addProperty("LessonPlanScheduleLogId", "log-" + scheduleId(plan, date));
        return log;
    }

    /** Activities of one day with full date-times, as the home screen reads them. */
    private static JsonArray activities(Store store, JsonObject st, LocalDate date, JsonObject viewer) {
        JsonObject d = J.o(st, "StudentDetail");
        JsonArray out = new JsonArray();
        for (JsonObject plan : plansOn(store, J.str(d, "ClassroomId"), date)) {
            JsonArray photos = new JsonArray();
            for (JsonObject m : photosOf(store, plan, date, J.str(st, "StudentId"))) photos.add(mediaItem(store, m, viewer));
            out.add(J.obj("StartTime", date + "T" + J.str(plan, "StartTime"), "EndTime", date + "T" + J.str(plan, "EndTime"),
                    "ClassroomName", J.str(d, "ClassroomName"), "ActivityDetail", Store.copy(plan.get("ActivityDetail")),
                    "ScheduleLogDetail", scheduleLog(plan, date), "Photos", photos));
        }
        return out;
    }

    /** Today, or the coming Monday at the weekend (the home screen then shows Monday's activities). */
    private static LocalDate homeDay() {
        LocalDate d = LocalDate.now();
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.plusDays(1);
        return d;
    }

    static JsonObject homeLessonPlan(Store store, JsonObject st, JsonObject viewer) {
        LocalDate day = homeDay();
        JsonObject d = J.o(st, "StudentDetail");
        String dayName = day.getDayOfWeek().name();
        return J.obj("Activities", activities(store, st, day, viewer), "Day", dayName.charAt(0) + dayName.substring(1).toLowerCase(),
                "Date", J.fmt(day), "StudentId", J.str(st, "StudentId"), "ClassroomId", J.str(d, "ClassroomId"));
    }

    private static Object activitiesAndPhotos(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        JsonObject o = new JsonObject();
        if (r.flag("IsNeedTodayLessonPlan")) o.add("Activities", activities(r.store, st, homeDay(), r.parent()));
        if (r.flag("IsNeedMedia")) o.add("MediaDetail", latestMedia(r.store, r.parent(), J.str(st, "StudentId"), 9));
        return o;
    }

    private static LocalDate[] range(Req r) {
        LocalDate from = J.parseDate(r.param("StartDate"));
        LocalDate to = J.parseDate(r.param("EndDate"));
        if (from == null) throw Req.ApiException.invalid("StartDate", "Please select a start date.");
        if (to == null) to = from;
        if (to.isBefore(from)) throw Req.ApiException.invalid("EndDate", "The end date must not be before the start date.");
        if (to.isAfter(from.plusDays(62))) to = from.plusDays(62);
        return new LocalDate[] {from, to};
    }

    private static Object lessonPlans(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        LocalDate[] range = range(r);
        JsonObject d = J.o(st, "StudentDetail");
        JsonArray out = new JsonArray();
        for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
            for (JsonObject plan : plansOn(r.store, J.str(d, "ClassroomId"), day)) {
                JsonArray photos = new JsonArray();
                for (JsonObject m : photosOf(r.store, plan, day, J.str(st, "StudentId"))) {
                    photos.add(J.obj("StudentMediaId", J.str(m, "StudentMediaId"), "MediaCapturedTime", J.str(m, "MediaCapturedTime"),
                            "Media", Store.copy(m.get("Media")), "ParentDetails", parentDetails(r.store, m, r.parent())));
                }
                out.add(J.obj("ClassroomId", J.str(d, "ClassroomId"), "StartDate", J.fmt(day),
                        "StartTime", J.str(plan, "StartTime"), "EndTime", J.str(plan, "EndTime"),
                        "ActivityDetail", Store.copy(plan.get("ActivityDetail")), "ScheduleLogDetail", scheduleLog(plan, day),
                        "Photos", photos));
            }
        }
        return out;
    }

    // ---- lunch ----

    private static Object lunchMenus(Req r) {
        LocalDate[] range = range(r);
        boolean detail = r.flag("IsDetailNeeded");
        List<JsonObject> days = J.filter(r.store.list("LunchMenus"), m -> {
            LocalDate d = J.parseDate(J.str(m, "StartDate"));
            return d != null && !d.isBefore(range[0]) && !d.isAfter(range[1]);
        });
        days.sort(Comparator.comparing(m -> J.str(m, "StartDate")));
        JsonArray out = new JsonArray();
        for (JsonObject day : days) {
            JsonObject copy = day.deepCopy();
            if (!detail) for (JsonObject c : J.objects(J.a(copy, "LunchMenuCalendars"))) J.o(c, "LunchDetail").remove("MenuItems");
            out.add(copy);
        }
        return out;
    }
}
