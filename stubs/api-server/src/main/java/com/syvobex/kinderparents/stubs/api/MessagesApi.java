// Stand-in for the app's backend, for local runs and tests: message threads, running-late and drop-off
// notes, vacation, medication requests and pickup contacts.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Calls of the daycare-portal host. */
final class MessagesApi {
    private MessagesApi() {}

    static void register(ApiServer s) {
        s.route("GET", "/api/communication/message/bytype", MessagesApi::threadsByType);
        s.route("GET", "/api/communication/message/{messageId}", r -> threadView(r, visibleThread(r, r.pp("messageId"))));
        s.route("PUT", "/api/communication/message/favorite", MessagesApi::toggleFavorite);
        s.route("POST", "/api/communication/message/replyto", MessagesApi::reply);
        s.route("PUT", "/api/communication/threadread", MessagesApi::markRead);
        s.route("POST", "/api/communication/messageparent", MessagesApi::newThread);
        s.route("POST", "/api/communication/runninglate", MessagesApi::runningLate);
        s.route("POST", "/api/communication/dropoffnote", MessagesApi::dropOff);
        s.route("PUT", "/api/attendance/student/outforday", MessagesApi::vacation);
        s.route("POST", "/api/medication", r -> saveMedication(r, null));
        s.route("PUT", "/api/medication", r -> saveMedication(r, r.require("MedicationDetailId", "The medication is missing.")));
        s.route("POST", "/api/medication/cancel", MessagesApi::stopMedication);
        s.route("GET", "/api/medication/getbystudent/{studentId}", MessagesApi::medications);
        s.route("GET", "/api/pickupcontact/getall/{familyId}", MessagesApi::pickupContacts);
        s.route("PUT", "/api/pickupcontact", MessagesApi::savePickupContact);
        s.route("POST", "/api/pickupcontact/authorizefamily", MessagesApi::authorizePickupContact);
    }

    private static List<JsonObject> ownStudents(Req r, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ids) if (!e.isJsonNull()) out.add(r.ownStudent(e.getAsString()));
        if (out.isEmpty()) throw Req.ApiException.invalid("StudentIds", "Please select at least one student.");
        return out;
    }

    // ---- message threads ----

    private static boolean visible(Store store, JsonObject thread, String familyId) {
        if (J.eq(thread, "FamilyId", familyId)) return true;
        for (JsonElement e : J.a(thread, "StudentIds")) if (J.eq(store.student(e.getAsString()), "FamilyId", familyId)) return true;
        return false;
    }

    private static List<JsonObject> messagesOf(JsonObject thread) {
        List<JsonObject> all = new ArrayList<>();
        all.add(thread);
        all.addAll(J.objects(J.a(thread, "Replies")));
        return all;
    }

    private static int unread(JsonObject thread, String userId) {
        int n = 0;
        for (JsonObject m : messagesOf(thread)) if (!J.eq(m, "PostedById", userId) && !J.bool(m, "IsRead")) n++;
        return n;
    }

    /** Messages in the parent's threads that were sent to them and not read yet. */
    static int unreadMessages(Store store, JsonObject parent) {
        int n = 0;
        for (JsonObject t : J.objects(store.list("Threads"))) {
            if (visible(store, t, J.str(parent, "FamilyId"))) n += unread(t, J.str(parent, "UserId"));
        }
        return n;
    }

    private static JsonObject last(JsonObject thread) {
        List<JsonObject> all = messagesOf(thread);
        return all.get(all.size() - 1);
    }

    private static JsonObject visibleThread(Req r, String messageId) {
        JsonObject t = r.store.find("Threads", "MessageId", messageId);
        if (t == null || !visible(r.store, t, r.familyId())) throw Req.ApiException.invalid("messageId", "Message not found.");
        return t;
    }

    private static Object threadsByType(Req r) {
        String type = r.param("messageTypeId");
        String userId = r.session.userId;
        List<JsonObject> threads = J.filter(r.store.list("Threads"),
                t -> visible(r.store, t, r.familyId()) && (J.blank(type) || J.eq(t, "MessageTypeId", type)));
        threads.sort(Comparator.comparing((JsonObject t) -> Store.nz(J.str(last(t), "PostedDate"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject cat : J.objects(r.store.list("MessageCategories"))) {
            List<JsonObject> items = new ArrayList<>();
            int unread = 0;
            for (JsonObject t : threads) {
                if (!J.eq(t, "MessageCategoryId", J.str(cat, "MessageCategoryId"))) continue;
                int u = unread(t, userId);
                unread += u;
                JsonObject lastMessage = last(t);
                items.add(J.obj("MessageId", J.str(t, "MessageId"), "Subject", Store.nz(J.str(t, "Subject")),
                        "MessageText", J.str(lastMessage, "MessageText"), "PostedBy", J.str(lastMessage, "PostedBy"),
                        "PostedDate", J.str(lastMessage, "PostedDate"), "IsRead", u == 0, "IsFavorite", J.bool(t, "IsFavorite"),
                        "IsCompleted", J.bool(t, "IsCompleted"), "MessageStatusId", t.get("MessageStatusId"),
                        "MessageStatusName", J.str(t, "MessageStatusName"), "IsSpecialStickyNote", J.bool(t, "IsSpecialStickyNote"),
                        "IsMaintenanceMessage", J.bool(t, "IsMaintenanceMessage")));
            }
            JsonObject paged = FamilyApi.page(items, r);
            out.add(J.obj("MessageCategoryId", J.str(cat, "MessageCategoryId"), "Name", J.str(cat, "Name"),
                    "ColorCode", J.str(cat, "ColorCode"), "UnreadCount", String.valueOf(unread), "PostCount", items.size(), "Messages", paged));
        }
        return out;
    }

    private static JsonObject messageView(JsonObject m, String userId, JsonObject thread) {
        return J.obj("MessageId", J.str(m, "MessageId"), "Subject", J.str(thread, "Subject"), "MessageText", J.str(m, "MessageText"),
                "PostedById", J.str(m, "PostedById"), "PostedBy", J.str(m, "PostedBy"), "PostedDate", J.str(m, "PostedDate"),
                "IsMessageReceived", !J.eq(m, "PostedById", userId), "IsFavorite", J.bool(m, "IsFavorite"),
                "ReadBy", J.bool(m, "IsRead") ? "Read" : null, "Attachments", Store.copy(J.a(m, "Attachments")),
                "MessageStatusId", thread.get("MessageStatusId"), "MessageStatusName", J.str(thread, "MessageStatusName"),
                "IsCompleted", J.bool(thread, "IsCompleted"), "IsSpecialStickyNote", J.bool(thread, "IsSpecialStickyNote"),
                "IsMaintenanceMessage", J.bool(thread, "IsMaintenanceMessage"), "MessageOriginId", null);
    }

    private static Object threadView(Req r, JsonObject t) {
        String userId = r.session.userId;
        JsonObject parent = r.parent();
        JsonObject staff = r.store.find("StaffUsers", "UserId", J.str(t, "StaffUserId"));
        JsonObject v = messageView(t, userId, t);
        JsonObject lastMessage = last(t);
        int unread = unread(t, userId);
        JsonArray replies = new JsonArray();
        for (JsonObject m : J.objects(J.a(t, "Replies"))) replies.add(messageView(m, userId, t));
        JsonArray staffSide = new JsonArray();
        staffSide.add(J.obj("RoleGroupId", staff == null ? 3 : staff.get("RoleGroupId"), "UserId", J.str(staff, "UserId"),
                "FullName", J.str(staff, "FullName"), "UnreadCount", unread, "IsUnread", unread > 0, "IsHide", false,
                "IsCompleted", J.bool(t, "IsCompleted"), "MessageDetails", replies));
        JsonObject profile = J.o(parent, "Profile");
        JsonArray sendUsers = new JsonArray();
        sendUsers.add(J.obj("UserId", userId, "RoleGroupId", 1, "FullName", r.store.fullName(profile),
                "FirstName", J.str(profile, "FirstName"), "MiddleName", J.str(profile, "MiddleName"),
                "LastName", J.str(profile, "LastName"), "IsRead", unread == 0));
        v.addProperty("UnReadCount", unread);
        v.addProperty("LastPostedDate", J.str(lastMessage, "PostedDate"));
        v.addProperty("LastSendDate", J.str(lastMessage, "PostedDate"));
        v.addProperty("LastPostedBy", J.str(lastMessage, "PostedBy"));
        v.addProperty("LastPostedById", J.str(lastMessage, "PostedById"));
        v.add("SendUsers", sendUsers);
        v.add("UserMessage", staffSide);
        v.add("SendToId", null);
        v.add("MessageMaintenance", null);
        v.add("MessageRunningLate", null);
        v.add("MessageDropOffNote", null);
        return v;
    }

    private static Object toggleFavorite(Req r) {
        String id = r.require("messageId", "The message is missing.");
        for (JsonObject t : J.objects(r.store.list("Threads"))) {
            if (!visible(r.store, t, r.familyId())) continue;
            for (JsonObject m : messagesOf(t)) {
                if (J.eq(m, "MessageId", id)) {
                    boolean fav = !J.bool(m, "IsFavorite");
                    m.addProperty("IsFavorite", fav);
                    return fav;
                }
            }
        }
        throw Req.ApiException.invalid("messageId", "Message not found.");
    }

    private static Object reply(Req r) {
        JsonObject t = visibleThread(r, r.require("messageId", "The message is missing."));
        String text = r.require("MessageText", "Please enter a message.");
        JsonObject reply = J.obj("MessageId", r.store.newId("msg"), "PostedById", r.session.userId,
                "PostedBy", r.parentName(), "MessageText", text, "PostedDate", J.fmt(J.now()),
                "SentToUserId", r.param("UserId"), "IsRead", false, "IsFavorite", false, "Attachments", r.array("Attachments"));
        J.a(t, "Replies").add(reply);
        return J.str(reply, "MessageId");
    }

    private static Object markRead(Req r) {
        JsonObject t = visibleThread(r, r.require("messageId", "The message is missing."));
        int n = 0;
        for (JsonObject m : messagesOf(t)) {
            if (!J.eq(m, "PostedById", r.session.userId) && !J.bool(m, "IsRead")) {
                m.addProperty("IsRead", true);
                n++;
            }
        }
        return n;
    }

    private static Object newThread(Req r) {
        String subject = r.require("Subject", "Please enter a subject.");
        String text = r.require("MessageText", "Please enter a message.");
        JsonArray ids = new JsonArray();
        for (JsonObject st : ownStudents(r, r.array("StudentIds"))) ids.add(J.str(st, "StudentId"));
        JsonObject category = J.first(r.store.list("MessageCategories"), c -> J.bool(c, "ForParentMessages"));
        JsonObject t = J.obj("MessageId", r.store.newId("msg"), "MessageTypeId", 1,
                "MessageCategoryId", J.str(category, "MessageCategoryId"), "FamilyId", r.familyId(), "StudentIds", ids,
                "Subject", subject, "MessageText", text, "PostedById", r.session.userId,
                "PostedBy", r.parentName(), "PostedDate", J.fmt(J.now()),
                "StaffUserId", J.str(r.store.settings(), "DirectorUserId"), "IsRead", false, "IsFavorite", false,
                "IsCompleted", false, "MessageStatusId", 1, "MessageStatusName", "Open", "IsSpecialStickyNote", false,
                "IsMaintenanceMessage", false, "Replies", new JsonArray());
        r.store.list("Threads").add(t);
        return J.str(t, "MessageId");
    }

    // ---- notes to the centre ----

    private static Object runningLate(Req r) {
        List<JsonObject> students = ownStudents(r, r.array("StudentIds"));
        int minutes;
        try {
            minutes = Integer.parseInt(r.require("LateMinutes", "Please select how late you will be.").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        if (minutes <= 0) throw Req.ApiException.invalid("LateMinutes", "Please select how late you will be.");
        JsonArray ids = new JsonArray();
        for (JsonObject st : students) ids.add(J.str(st, "StudentId"));
        r.store.list("RunningLateNotices").add(J.obj("Id", r.store.newId("late"), "ParentId", r.session.parentId, "StudentIds", ids,
                "LateMinutes", minutes, "Comment", r.param("Comment"), "IsCompleted", J.bool(r.body(), "IsCompleted"),
                "CreatedDate", J.fmt(J.now())));
        return true;
    }

    private static Object dropOff(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        String fed = r.param("LastFedTime");
        String diaper = r.param("LastDiaperChangeTime");
        r.store.list("DropOffNotes").add(J.obj("Id", r.store.newId("drop"), "ParentId", r.session.parentId,
                "StudentId", J.str(st, "StudentId"), "Date", J.fmt(LocalDate.now()),
                "LastFedTime", J.normTime(fed) == null ? fed : J.normTime(fed),
                "LastDiaperChangeTime", J.normTime(diaper) == null ? diaper : J.normTime(diaper),
                "Comments", r.param("Comment"), "IsCompleted", J.bool(r.body(), "IsCompleted"), "CreatedDate", J.fmt(J.now())));
        return true;
    }

    /** The latest drop-off note of a student for a day, in the daily report's DropOffNote shape. */
    static JsonObject dropOffNote(Store store, String studentId, LocalDate day) {
        JsonObject found = null;
        for (JsonObject n : J.objects(store.list("DropOffNotes"))) {
            if (J.eq(n, "StudentId", studentId) && day.equals(J.parseDate(J.str(n, "Date")))) found = n;
        }
        return found == null ? null : J.obj("LastFedTime", J.str(found, "LastFedTime"),
                "LastDiaperChangeTime", J.str(found, "LastDiaperChangeTime"), "Comments", J.str(found, "Comments"));
    }

    private static Object vacation(Req r) {
        List<JsonObject> students = ownStudents(r, r.array("StudentIds"));
        LocalDate start = J.parseDate(r.require("StartDate", "Please select the first day away."));
        LocalDate back = J.parseDate(r.require("ReturnDate", "Please select the return date."));
        if (start == null) throw Req.ApiException.invalid("StartDate", "Please select the first day away.");
        if (back == null) throw Req.ApiException.invalid("ReturnDate", "Please select the return date.");
        if (back.isBefore(start)) throw Req.ApiException.invalid("ReturnDate", "The return date must not be before the start date.");
        JsonArray ids = new JsonArray();
        for (JsonObject st : students) ids.add(J.str(st, "StudentId"));
        r.store.list("Vacations").add(J.obj("Id", r.store.newId("vac"), "ParentId", r.session.parentId, "StudentIds", ids,
                "StartDate", J.fmt(start), "ReturnDate", J.fmt(back), "Reason", r.param("Reason"), "CreatedDate", J.fmt(J.now())));
        return true;
    }

    // ---- medication ----

    private static JsonObject familyMedication(Req r, String id) {
        JsonObject m = r.store.find("Medications", "MedicationDetailId", id);
        JsonObject st = m == null ? null : r.store.student(J.str(m, "StudentId"));
        if (st == null || !J.eq(st, "FamilyId", r.familyId())) throw Req.ApiException.invalid("MedicationDetailId", "Medication not found.");
        return m;
    }

    private static boolean stopped(JsonObject m) {
        int type = (int) J.num(m, "ActionTypeId");
        return type == 3 || type == 4 || type == 5;
    }

    private static Object saveMedication(Req r, String id) {
        JsonObject m = id == null ? null : familyMedication(r, id);
        if (m != null && stopped(m)) throw Req.ApiException.invalid("MedicationDetailId", "This medication has been stopped and can no longer be changed.");
        JsonObject st = r.ownStudent(m == null ? r.require("studentId", "Please select a student.") : J.str(m, "StudentId"));
        String name = r.require("MedicationName", "Please enter the name of the medication.");
        LocalDate start = J.parseDate(r.require("StartDate", "Please select the start date."));
        LocalDate end = J.parseDate(r.require("EndDate", "Please select the end date."));
        if (start == null) throw Req.ApiException.invalid("StartDate", "Please select the start date.");
        if (end == null) throw Req.ApiException.invalid("EndDate", "Please select the end date.");
        if (end.isBefore(start)) throw Req.ApiException.invalid("EndDate", "The end date must not be before the start date.");
        if (!J.bool(r.body(), "IsAcceptTermsCondition")) throw Req.ApiException.invalid("IsAcceptTermsCondition", "Please accept the terms and conditions.");
        boolean created = m == null;
        if (created) {
            JsonObject d = J.o(st, "StudentDetail");
            m = J.obj("MedicationDetailId", r.store.newId("mdt"), "StudentId", J.str(st, "StudentId"),
                    "FirstName", J.str(d, "FirstName"), "MiddleName", J.str(d, "MiddleName"), "LastName", J.str(d, "LastName"),
                    "StudentName", r.store.fullName(d), "Gender", d.get("Gender"), "DOB", J.str(d, "DOB"),
                    "ClassroomId", J.str(d, "ClassroomId"), "ClassroomName", J.str(d, "ClassroomName"),
                    "CurrentClassroomId", J.str(d, "ClassroomId"), "CurrentClassroomName", J.str(d, "ClassroomName"),
                    "IsRequestedByParent", true, "ProfileMedia", Store.copy(d.get("ProfileMedia")),
                    "MedicationScheduleLogResponse", new JsonArray());
            r.store.list("Medications").add(m);
        }
        for (String key : new String[] {"RequestedBy", "DoctorName", "PrescriptionNo", "Dosage", "MedicationReasons",
                "MedicationReactions", "DosageInstructions", "TypeOfMedication", "StopInstructions", "AcceptedBy"}) {
            if (created || r.param(key) != null) m.addProperty(key, r.param(key));
        }
        m.addProperty("MedicationName", name);
        m.addProperty("RequestedByParentId", r.session.parentId);
        m.addProperty("StartDate", J.fmt(start));
        m.addProperty("EndDate", J.fmt(end));
        for (String key : new String[] {"TimeToGive1", "TimeToGive2", "TimeToGive3"}) m.addProperty(key, J.normTime(r.param(key)));
        m.addProperty("IsAcceptTermsCondition", true);
        String accepted = J.normDate(r.param("AcceptedDateOn"));
        m.addProperty("AcceptedDateOn", accepted == null ? J.fmt(LocalDate.now()) : accepted);
        String noteId = r.param("NoteMediaId");
        if (!J.blank(noteId) && r.store.upload(noteId) != null) {
            m.addProperty("NoteMediaId", noteId);
            m.add("NoteMedia", r.store.mediaModel(noteId));
        }
        // A new or changed request waits for the centre's approval again.
        m.addProperty("ActionTypeId", 1);
        m.addProperty("ActionTypeName", "Requested");
        m.addProperty("ActionTakenByName", r.parentName());
        m.add("ApprovedByAdminId", null);
        m.add("ApprovedBy", null);
        return J.str(m, "MedicationDetailId");
    }

    private static Object stopMedication(Req r) {
        JsonObject m = familyMedication(r, r.require("MedicationDetailId", "The medication is missing."));
        if (stopped(m)) throw Req.ApiException.invalid("MedicationDetailId", "This medication has already been stopped.");
        String note = r.param("CancelNote");
        String by = r.parentName();
        LocalDateTime now = J.now();
        m.addProperty("ActionTypeId", 3);
        m.addProperty("ActionTypeName", "Stopped by parent");
        m.addProperty("ActionTakenByName", by);
        m.addProperty("ReasonForCancel", note);
        J.a(m, "MedicationScheduleLogResponse").add(J.obj("Date", J.fmt(now.toLocalDate()), "Time",
                String.format("%02d:%02d:%02d", now.getHour(), now.getMinute(), now.getSecond()), "IsStopped", true, "IsAdministered", false,
                "AdministeredOnDateTime", null, "AdministeredBy", null, "GivenDosage", null, "Reason", note,
                "ActionTakenBy", by, "ActionTakenType", "Stopped", "ActionTakenTypeId", 3, "ActionTakenDateTime", J.fmt(now)));
        return true;
    }

    private static Object medications(Req r) {
        JsonObject st = r.ownStudent(r.pp("studentId"));
        List<JsonObject> items = J.filter(r.store.list("Medications"), m -> J.eq(m, "StudentId", J.str(st, "StudentId")));
        items.sort(Comparator.comparing((JsonObject m) -> Store.nz(J.str(m, "StartDate"))).reversed());
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject m : items) copies.add(m.deepCopy());
        return J.obj("MedicationDetails", FamilyApi.page(copies, r));
    }

    // ---- pickup contacts ----

    private static Object pickupContacts(Req r) {
        if (!r.familyId().equalsIgnoreCase(r.pp("familyId"))) throw Req.ApiException.invalid("FamilyId", "Family not found.");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : J.filter(r.store.list("PickupContacts"), c -> J.eq(c, "FamilyId", r.familyId()))) items.add(c.deepCopy());
        return FamilyApi.page(items, r);
    }

    private static JsonObject familyContact(Req r, String id) {
        JsonObject c = J.first(r.store.list("PickupContacts"), x -> J.eq(J.o(x, "PickupContact"), "PickupContactId", id));
        if (c == null || !J.eq(c, "FamilyId", r.familyId())) throw Req.ApiException.invalid("PickupContactId", "Pickup contact not found.");
        return c;
    }

    private static Object savePickupContact(Req r) {
        JsonObject pcIn = r.object("PickupContact") == null ? new JsonObject() : r.object("PickupContact");
        JsonObject profileIn = r.object("Profile") == null ? new JsonObject() : r.object("Profile");
        String id = J.blank(J.str(pcIn, "PickUpContactId")) ? J.str(pcIn, "PickupContactId") : J.str(pcIn, "PickUpContactId");
        JsonObject c = J.blank(id) ? null : familyContact(r, id);
        if (c == null && (J.blank(J.str(profileIn, "FirstName")) || J.blank(J.str(profileIn, "LastName")))) {
            throw Req.ApiException.invalid("Profile", "Please enter the first and last name.");
        }
        String rel = J.str(pcIn, "RelationShipId") != null ? J.str(pcIn, "RelationShipId") : J.str(pcIn, "RelationshipId");
        JsonObject relation = J.blank(rel) ? null : r.store.find("Relationships", "RelationshipId", rel);
        if (c == null && relation == null) throw Req.ApiException.invalid("RelationshipId", "Please select the relationship.");
        String code = J.str(pcIn, "AccessCode");
        if (c == null && J.blank(code)) throw Req.ApiException.invalid("AccessCode", "Please enter an access code.");
        if (!J.blank(code)) {
            if (!code.trim().matches("\\d{4,8}")) throw Req.ApiException.invalid("AccessCode", "The access code must be 4 to 8 digits.");
            for (JsonObject other : J.filter(r.store.list("PickupContacts"), x -> J.eq(x, "FamilyId", r.familyId()))) {
                if (other != c && J.eq(J.o(other, "PickupContact"), "AccessCode", code.trim())) {
                    throw Req.ApiException.invalid("AccessCode", "This access code is already in use.");
                }
            }
        }
        String dob = profileIn.has("DOB") ? FamilyApi.dateOfBirth(J.str(profileIn, "DOB"), false) : null;
        JsonArray studentsIn = r.array("StudentIds");
        if (c == null || studentsIn.size() > 0) ownStudents(r, studentsIn);
        if (c == null) {
            String newId = r.store.newId("pkc");
            c = J.obj("FamilyId", r.familyId(),
                    "PickupContact", J.obj("PickupContactId", newId, "IsAuthorize", true, "Note", "", "AccessCode", null,
                            "PhotoMediaId", "", "PhotoMedia", null, "RelationshipId", null, "IsChangedByParent", true),
                    "Profile", J.obj("ProfileId", r.store.newId("pro"), "IsActive", true, "ProfileMediaId", "", "ProfileMedia", null),
                    "ContactDetails", new JsonArray(), "PickupContactStudents", new JsonArray(), "AdditionalStudents", new JsonArray());
            r.store.list("PickupContacts").add(c);
        }
        JsonObject pc = J.o(c, "PickupContact");
        if (pcIn.has("Note")) pc.addProperty("Note", J.str(pcIn, "Note"));
        if (!J.blank(code)) pc.addProperty("AccessCode", Integer.parseInt(code.trim()));
        if (relation != null) pc.add("RelationshipId", relation.get("RelationshipId").deepCopy());
        String photo = J.str(pcIn, "PhotoMediaId");
        if (!J.blank(photo) && r.store.upload(photo) != null) {
            pc.addProperty("PhotoMediaId", photo);
            pc.add("PhotoMedia", r.store.mediaModel(photo));
        }
        pc.addProperty("IsChangedByParent", true);
        JsonObject profile = J.o(c, "Profile");
        for (var e : profileIn.entrySet()) {
            if (e.getKey().equals("ProfileId") || e.getKey().equals("ProfileMediaId") || e.getValue().isJsonNull()) continue;
            profile.add(e.getKey(), e.getValue().deepCopy());
        }
        if (profileIn.has("DOB")) profile.addProperty("DOB", dob);
        FamilyApi.attachMedia(r.store, profile, J.str(profileIn, "ProfileMediaId"));
        profile.addProperty("FullName", Store.nameFromParts(profile));
        JsonArray contacts = J.a(c, "ContactDetails");
        for (JsonObject in : J.objects(r.array("ContactDetails"))) {
            String type = J.str(J.o(in, "Address"), "AddressTypeId");
            JsonObject target = J.blank(type) ? null : J.first(contacts, x -> J.eq(J.o(x, "Address"), "AddressTypeId", type));
            if (target == null) {
                target = J.obj("ContactDetail", new JsonObject(), "Address", new JsonObject());
                contacts.add(target);
            }
            FamilyApi.mergeContact(r.store, target, in);
        }
        if (studentsIn.size() > 0) {
            JsonArray links = new JsonArray();
            for (JsonElement e : studentsIn) links.add(J.obj("StudentId", e.getAsString(), "IsActive", true));
            c.add("PickupContactStudents", links);
        }
        return true;
    }

    private static Object authorizePickupContact(Req r) {
        JsonObject c = familyContact(r, r.require("PickUpContactId", "The pickup contact is missing."));
        boolean authorize = J.bool(r.body(), "IsAuthorize");
        J.o(c, "PickupContact").addProperty("IsAuthorize", authorize);
        r.store.list("PickupAuthorizationLog").add(J.obj("PickupContactId", J.str(J.o(c, "PickupContact"), "PickupContactId"),
                "ParentId", r.session.parentId, "IsAuthorize", authorize, "DateTime", J.fmt(J.now())));
        return true;
    }
}
