// Stand-in for the app's backend, for local runs and tests: home data, parent and student profiles,
// programs, permission forms, medical contacts, uploads, ledger, balances and payments.
package com.syvobex.kinderparents.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Family, profile and billing calls (hosts parentportal, kidsportal, daycare-portal). */
final class FamilyApi {
    private FamilyApi() {}

    static void register(ApiServer s) {
        s.route("GET", "/api/parent/getparentinfowithstudent", FamilyApi::homeData);
        s.route("PUT", "/api/parent", FamilyApi::editParent);
        s.route("GET", "/api/parent/GetParentsBasicInfoByFamily/{familyId}", FamilyApi::livesWith);
        s.route("GET", "/api/student/{studentId}", r -> studentModel(r.ownStudent(r.pp("studentId"))));
        s.route("PUT", "/api/student/UpdateStudentDetail", FamilyApi::editStudent);
        s.route("PUT", "/api/student/UpdateStudentProgramDetail", FamilyApi::editProgram);
        s.route("PUT", "/api/restriction", FamilyApi::editRestrictions);
        s.route("GET", "/api/Program/GetBySchool", r -> r.store.list("Programs"));
        s.route("GET", "/api/SchoolWorkingHour", r -> r.store.list("SchoolWorkingHours"));
        s.route("GET", "/api/ProgramSchedule/GetByProgram/{programId}", r -> J.arr(J.filter(r.store.list("ProgramSchedules"),
                p -> J.eq(p, "ProgramId", r.pp("programId")) && !J.bool(p, "IsAddOn"))));
        s.route("GET", "/api/ProgramSchedule/GetAllAddonProgramSchedules",
                r -> J.arr(J.filter(r.store.list("ProgramSchedules"), p -> J.bool(p, "IsAddOn"))));
        s.route("GET", "/api/dynamicpermissionform/dynamicpermissionformentry/GetPermissionFormsByType/{typeId}", FamilyApi::permissionForms);
        s.route("GET", "/api/dynamicpermissionform/dynamicpermissionformentry/getpermissionformbytype/{typeId}", FamilyApi::permissionForm);
        s.route("POST", "/api/dynamicpermissionform/dynamicpermissionformentry/Add", FamilyApi::signPermissionForm);
        s.route("GET", "/api/pendingtask/family/permission", FamilyApi::pendingPermissionTasks);
        s.route("GET", "/api/studentmedicalcontactinformation/getbystudent/{studentId}",
                r -> J.a(r.ownStudent(r.pp("studentId")), "MedicalContacts"));
        s.route("PUT", "/api/contactdetail", FamilyApi::editMedicalContacts);
        s.route("PUT", "/api/common/addorupdatemedia", FamilyApi::profilePhoto);
        s.route("DELETE", "/api/common/removecommonmedia/{moduleTypeId}/{profileId}", FamilyApi::removeProfilePhoto);
        s.route("POST", "/api/media", r -> r.store.mediaModel(upload(r, r.param("FileName"), r.param("MediaEntityTypeId"), r.param("FileData")).mediaId));
        s.route("GET", "/api/accounting/ledgertransaction/getbyledgerId/{ledgerId}", FamilyApi::ledgerTransactions);
        s.route("GET", "/api/parent/getparentbalanceinfo", r -> balanceInformation(r.store, r.familyId()));
        s.route("POST", "/api/stripe/create/paymentintent", FamilyApi::paymentIntent);
        s.route("POST", "/api/stripe/setup/autopayment", FamilyApi::setUpAutoPay);
        s.route("DELETE", "/api/stripe/remove/autopayment", FamilyApi::removeAutoPay);
    }

    // ---- home ----

    private static Object homeData(Req r) {
        JsonObject parent = r.parent();
        String familyId = r.familyId();
        JsonObject family = r.store.find("Families", "FamilyId", familyId);
        boolean lessons = r.flag("IsNeedTodayLessonPlan");
        boolean media = r.flag("IsNeedMedia");
        JsonArray students = new JsonArray();
        for (JsonObject st : r.store.familyStudents(familyId)) {
            JsonObject item = J.obj("StudentDetail", homeStudentDetail(st));
            if (lessons) item.add("LessonPlanDetail", GalleryApi.homeLessonPlan(r.store, st, parent));
            if (media) item.add("MediaDetail", GalleryApi.latestMedia(r.store, parent, J.str(st, "StudentId"), 9));
            students.add(item);
        }
        JsonObject balance = balanceInformation(r.store, familyId);
        double familyBalance = J.num(balance, "FamilyBalance");
        double own = ledgerBalance(r.store, J.str(parent, "LedgerId"));
        LocalDate due = J.parseDate(J.str(family, "DueDate"));
        JsonObject familyDetail = J.obj("ParentId", J.str(parent, "ParentId"), "FamilyId", familyId,
                "LedgerId", J.str(parent, "LedgerId"), "AccountNumber", family.get("AccountNumber"),
                "BillingCycle", J.str(family, "BillingCycle"), "DueAmount", Math.max(own, 0), "FamilyBalance", familyBalance,
                "AvailableBalance", Math.max(-own, 0), "DueDate", J.str(family, "DueDate"),
                "DueDays", due == null ? null : ChronoUnit.DAYS.between(LocalDate.now(), due),
                "RelationShipId", parent.get("RelationshipId"), "RelationShipName", J.str(parent, "RelationshipName"),
                "Students", students);
        JsonArray families = new JsonArray();
        families.add(familyDetail);
        JsonObject profile = J.o(parent, "Profile").deepCopy();
        profile.addProperty("FullName", r.store.fullName(profile));
        return J.obj("ParentId", J.str(parent, "ParentId"), "UserId", J.str(parent, "UserId"), "FamilyId", familyId,
                "SchoolId", r.session.schoolId, "TotalDueAmount", Math.max(familyBalance, 0),
                "Profile", profile, "Parent", Store.copy(parent.get("Parent")), "ContactDetails", Store.copy(parent.get("ContactDetails")),
                "BalanceInformation", balance, "FamilyWiseDetail", families);
    }

    static JsonObject homeStudentDetail(JsonObject st) {
        JsonObject d = J.o(st, "StudentDetail").deepCopy();
        d.add("StudentProgramScheduleDetail", Store.copy(st.get("StudentProgramScheduleDetail")));
        d.add("LivingWithParents", Store.copy(d.get("LivingWithParentIds")));
        return d;
    }

    private static Object livesWith(Req r) {
        if (!J.blank(r.pp("familyId")) && !r.pp("familyId").equalsIgnoreCase(r.familyId())) {
            throw Req.ApiException.invalid("FamilyId", "Family not found.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : r.store.familyParents(r.familyId())) {
            JsonObject profile = J.o(p, "Profile");
            JsonArray contacts = J.a(p, "ContactDetails");
            JsonObject contact = contacts.size() > 0 ? contacts.get(0).getAsJsonObject() : new JsonObject();
            JsonObject cd = J.o(contact, "ContactDetail") == null ? new JsonObject() : J.o(contact, "ContactDetail").deepCopy();
            cd.add("Address", Store.copy(contact.get("Address")));
            out.add(J.obj("ParentId", J.str(p, "ParentId"), "ProfileId", J.str(profile, "ProfileId"), "UserId", J.str(p, "UserId"),
                    "Name", r.store.fullName(profile), "RelationshipId", p.get("RelationshipId"),
                    "RelationshipName", J.str(p, "RelationshipName"), "IsActive", J.bool(J.o(p, "Parent"), "IsActive"), "ContactDetail", cd));
        }
        return out;
    }

    // ---- parent profile ----

    private static Object editParent(Req r) {
        JsonObject parentIn = r.object("Parent");
        JsonObject profileIn = r.object("Profile");
        String parentId = J.blank(J.str(parentIn, "ParentId")) ? r.session.parentId : J.str(parentIn, "ParentId");
        JsonObject parent = r.store.parent(parentId);
        if (parent == null || !J.eq(parent, "FamilyId", r.familyId())) throw Req.ApiException.invalid("ParentId", "Parent not found.");
        // Everything is checked before anything changes.
        String dob = null;
        if (profileIn != null) {
            if (profileIn.has("FirstName") && J.blank(J.str(profileIn, "FirstName"))) throw Req.ApiException.invalid("FirstName", "Please enter the first name.");
            if (profileIn.has("LastName") && J.blank(J.str(profileIn, "LastName"))) throw Req.ApiException.invalid("LastName", "Please enter the last name.");
            if (profileIn.has("DOB")) dob = dateOfBirth(J.str(profileIn, "DOB"), false);
        }
        Integer accessCode = null;
        JsonObject rel = null;
        if (parentIn != null) {
            String code = J.str(parentIn, "AccessCode");
            if (!J.blank(code)) {
                if (!code.trim().matches("\\d{1,9}")) throw Req.ApiException.invalid("AccessCode", "The access code must be a number.");
                accessCode = Integer.parseInt(code.trim());
            }
            if (!J.blank(J.str(parentIn, "RelationshipId"))) {
                rel = r.store.find("Relationships", "RelationshipId", J.str(parentIn, "RelationshipId"));
                if (rel == null) throw Req.ApiException.invalid("RelationshipId", "Please select the relationship.");
            }
        }
        if (profileIn != null) {
            mergeProfile(r.store, J.o(parent, "Profile"), profileIn, dob);
        }
        if (parentIn != null) {
            JsonObject p = J.o(parent, "Parent");
            for (String key : new String[] {"Note", "IsAppInstalled", "IsPolicySignOff"}) {
                if (parentIn.has(key)) p.add(key, parentIn.get(key).deepCopy());
            }
            if (accessCode != null) p.addProperty("AccessCode", accessCode);
            if (rel != null) {
                p.add("RelationshipId", rel.get("RelationshipId").deepCopy());
                parent.add("RelationshipId", rel.get("RelationshipId").deepCopy());
                parent.addProperty("RelationshipName", J.str(rel, "Name"));
            }
            p.addProperty("IsChangedByParent", true);
        }
        JsonArray contactsIn = r.array("ContactDetails");
        if (contactsIn.size() > 0 && contactsIn.get(0).isJsonObject()) {
            JsonArray contacts = J.a(parent, "ContactDetails");
            if (contacts.size() == 0) contacts.add(J.obj("ContactDetail", new JsonObject(), "Address", new JsonObject()));
            mergeContact(r.store, contacts.get(0).getAsJsonObject(), contactsIn.get(0).getAsJsonObject());
        }
        return true;
    }

    private static final Set<String> NUMBER_FIELDS = Set.of("PhoneExtension", "StateId", "CityId", "AddressTypeId");

    /** Merges an incoming {ContactDetail, Address} pair, keeping ids and filling state/city names. */
    static void mergeContact(Store store, JsonObject target, JsonObject in) {
        for (String part : new String[] {"ContactDetail", "Address"}) {
            JsonObject src = J.o(in, part);
            if (src == null) continue;
            JsonObject dst = J.o(target, part);
            if (dst == null) target.add(part, dst = new JsonObject());
            String addressId = J.str(dst, "AddressId");
            String contactId = J.str(dst, "ContactDetailId");
            for (var e : src.entrySet()) {
                String k = e.getKey().equals("StateID") ? "StateId" : e.getKey().equals("CityID") ? "CityId" : e.getKey();
                if (e.getValue().isJsonNull()) continue;
                // A number field sent empty is stored as null, as a typed backend does.
                boolean emptyNumber = NUMBER_FIELDS.contains(k) && e.getValue().isJsonPrimitive() && e.getValue().getAsString().isBlank();
                dst.add(k, emptyNumber ? JsonNull.INSTANCE : e.getValue().deepCopy());
            }
            if (!J.blank(addressId) && J.blank(J.str(dst, "AddressId"))) dst.addProperty("AddressId", addressId);
            if (!J.blank(contactId) && J.blank(J.str(dst, "ContactDetailId"))) dst.addProperty("ContactDetailId", contactId);
        }
        JsonObject address = J.o(target, "Address");
        JsonObject detail = J.o(target, "ContactDetail");
        if (address != null) {
            if (J.blank(J.str(address, "AddressId"))) address.addProperty("AddressId", store.newId("adr"));
            JsonObject state = store.find("States", "StateId", J.str(address, "StateId"));
            if (state != null) address.addProperty("StateName", J.str(state, "Name"));
            JsonObject city = store.find("Cities", "CityId", J.str(address, "CityId"));
            if (city != null) address.addProperty("CityName", J.str(city, "Name"));
            if (detail != null) detail.addProperty("AddressId", J.str(address, "AddressId"));
        }
        if (detail != null && J.blank(J.str(detail, "ContactDetailId"))) detail.addProperty("ContactDetailId", store.newId("cd"));
    }

    /** A date of birth as the app reads it back; blank is allowed only where the app copes with none. */
    static String dateOfBirth(String value, boolean required) {
        String d = J.normDate(value);
        if (d == null && (required || !J.blank(value))) throw Req.ApiException.invalid("DOB", "Please enter a valid date of birth.");
        return d;
    }

    // ---- student profile ----

    static JsonObject studentModel(JsonObject st) {
        JsonObject d = J.o(st, "StudentDetail");
        return J.obj("StudentDetail", d.deepCopy(), "IsCurrentlyEnrolled", J.bool(d, "IsCurrentlyEnrolled"),
                "ClassroomId", J.str(d, "ClassroomId"), "ClassroomName", J.str(d, "ClassroomName"),
                "ProgramCategoryId", J.str(d, "ProgramCategoryId"), "ProgramCategoryName", J.str(d, "ProgramCategoryName"),
                "EnrollmentStatusId", d.get("EnrollmentStatusId"), "HasPendingProgramScheduleChanges", J.bool(st, "HasPendingProgramScheduleChanges"),
                "StudentProgramScheduleDetail", Store.copy(st.get("StudentProgramScheduleDetail")),
                "AddonProgramScheduleDetail", Store.copy(J.a(st, "AddonProgramScheduleDetail")),
                "StudentWeekDayDetail", Store.copy(st.get("StudentWeekDayDetail")),
                "StudentRestrictionDetail", Store.copy(J.a(st, "StudentRestrictionDetail")));
    }

    private static Object editStudent(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        JsonObject d = J.o(st, "StudentDetail");
        JsonObject in = r.object("StudentDetail");
        // Everything is checked before anything changes.
        String dob = null;
        if (in != null) {
            if (in.has("FirstName") && J.blank(J.str(in, "FirstName"))) throw Req.ApiException.invalid("FirstName", "Please enter the first name.");
            if (in.has("LastName") && J.blank(J.str(in, "LastName"))) throw Req.ApiException.invalid("LastName", "Please enter the last name.");
            if (in.has("DOB")) dob = dateOfBirth(J.str(in, "DOB"), true);
        }
        JsonArray livesWith = null;
        if (r.body().has("LivingWithParentIds")) {
            livesWith = new JsonArray();
            for (JsonElement e : r.array("LivingWithParentIds")) {
                JsonObject p = r.store.parent(e.getAsString());
                if (p == null || !J.eq(p, "FamilyId", r.familyId())) throw Req.ApiException.invalid("LivingWithParentIds", "Unknown parent in the lives-with list.");
                livesWith.add(e.getAsString());
            }
        }
        if (in != null) {
            mergeProfile(r.store, d, in, dob);
        }
        if (r.param("Note") != null) d.addProperty("Note", r.param("Note"));
        if (r.param("ExtraCurricularActivities") != null) d.addProperty("ExtraCurricularActivities", r.param("ExtraCurricularActivities"));
        if (livesWith != null) d.add("LivingWithParentIds", livesWith);
        d.addProperty("IsChangedByParent", true);
        return true;
    }

    private static Object editProgram(Req r) {
        JsonObject st = r.ownStudent(r.require("studentId", "Please select a student."));
        JsonObject schedule = r.object("ProgramScheduleDetail");
        String scheduleId = J.str(schedule, "ProgramScheduleId");
        JsonObject ps = r.store.find("ProgramSchedules", "ProgramScheduleId", scheduleId);
        if (ps == null || J.bool(ps, "IsAddOn")) throw Req.ApiException.invalid("ProgramScheduleId", "Please select a program time.");
        JsonObject program = r.store.find("Programs", "ProgramId", J.str(ps, "ProgramId"));
        JsonArray addons = new JsonArray();
        for (JsonElement e : r.array("AddOnProgramScheduleIds")) {
            JsonObject a = r.store.find("ProgramSchedules", "ProgramScheduleId", e.getAsString());
            if (a == null || !J.bool(a, "IsAddOn")) throw Req.ApiException.invalid("AddOnProgramScheduleIds", "Unknown add-on program.");
            addons.add(J.obj("StudentId", J.str(st, "StudentId"), "ProgramScheduleId", J.str(a, "ProgramScheduleId"),
                    "ProgramScheduleName", J.str(a, "Name"), "ProgramScheduleStartTime", J.str(a, "StartTime"),
                    "ProgramScheduleEndTime", J.str(a, "EndTime"), "IsProgramScheduleTimeCustomized", false,
                    "ProgramScheduleCustomStartTime", null, "ProgramScheduleCustomEndTime", null, "IsAddOnProgramSchedule", true,
                    "StudentProgramDetail", programDetail(r.store.find("Programs", "ProgramId", J.str(a, "ProgramId")))));
        }
        boolean custom = J.bool(schedule, "IsScheduleTimeCustomized");
        st.add("StudentProgramScheduleDetail", J.obj("StudentId", J.str(st, "StudentId"), "ProgramScheduleId", scheduleId,
                "ProgramScheduleName", J.str(ps, "Name"), "ProgramScheduleStartTime", J.str(ps, "StartTime"),
                "ProgramScheduleEndTime", J.str(ps, "EndTime"), "IsProgramScheduleTimeCustomized", custom,
                "ProgramScheduleCustomStartTime", custom ? J.normTime(J.str(schedule, "ProgramScheduleCustomStartTime")) : null,
                "ProgramScheduleCustomEndTime", custom ? J.normTime(J.str(schedule, "ProgramScheduleCustomEndTime")) : null,
                "IsAddOnProgramSchedule", false, "StudentProgramDetail", programDetail(program)));
        st.add("AddonProgramScheduleDetail", addons);
        JsonObject days = r.object("StudentWeekDayDetail");
        if (days != null) {
            JsonObject week = J.o(st, "StudentWeekDayDetail");
            for (DayOfWeek dow : DayOfWeek.values()) {
                String key = weekKey(dow);
                if (days.has(key)) week.addProperty(key, J.bool(days, key));
            }
            if (days.has("IsSatuarday")) week.addProperty("IsSaturday", J.bool(days, "IsSatuarday"));
        }
        J.o(st, "StudentDetail").addProperty("IsProgramChangedByParent", true);
        return true;
    }

    static String weekKey(DayOfWeek d) {
        String n = d.name();
        return "Is" + n.charAt(0) + n.substring(1).toLowerCase();
    }

    private static JsonObject programDetail(JsonObject program) {
        if (program == null) return null;
        return J.obj("ProgramId", J.str(program, "ProgramId"), "ProgramName", J.str(program, "Name"),
                "NoOfDays", program.get("NoOfDays"), "IsAddOn", J.bool(program, "IsAddOn"), "IsTypeOfBillingCycle", J.bool(program, "IsTypeOfBillingCycle"));
    }

    private static JsonObject studentByProfile(Req r, String profileId) {
        JsonObject st = J.first(r.store.list("Students"), s -> J.eq(J.o(s, "StudentDetail"), "ProfileId", profileId));
        if (st == null || !J.eq(st, "FamilyId", r.familyId())) throw Req.ApiException.invalid("ProfileId", "Student not found.");
        return st;
    }

    private static Object editRestrictions(Req r) {
        List<JsonObject> in = J.objects(r.array("Restrictions"));
        for (JsonObject item : in) {
            JsonArray list = J.a(studentByProfile(r, J.str(item, "ProfileId")), "StudentRestrictionDetail");
            if (J.first(list, x -> J.eq(x, "RestrictionId", J.str(item, "RestrictionId"))) == null && J.blank(J.str(item, "RestrictionName"))) {
                throw Req.ApiException.invalid("RestrictionName", "Please enter the restriction.");
            }
        }
        for (JsonObject item : in) {
            JsonObject st = studentByProfile(r, J.str(item, "ProfileId"));
            JsonArray list = J.a(st, "StudentRestrictionDetail");
            JsonObject existing = J.first(list, x -> J.eq(x, "RestrictionId", J.str(item, "RestrictionId")));
            if (existing == null) {
                existing = J.obj("RestrictionId", list.size() + 1, "StudentId", J.str(st, "StudentId"));
                list.add(existing);
            }
            for (String key : new String[] {"RestrictionName", "RestrictionNote"}) {
                if (item.has(key) && !item.get(key).isJsonNull()) existing.addProperty(key, J.str(item, key));
            }
            if (item.has("IsActive")) existing.addProperty("IsActive", J.bool(item, "IsActive"));
            J.o(st, "StudentDetail").addProperty("IsRestrictionChangedByParent", true);
        }
        return true;
    }

    // ---- permission forms ----

    private static List<JsonObject> formsFor(Store store, String studentId) {
        return J.filter(store.list("PermissionForms"), f -> {
            for (JsonElement e : J.a(f, "StudentIds")) if (e.getAsString().equalsIgnoreCase(studentId)) return true;
            return false;
        });
    }

    private static JsonObject entry(Store store, String formId, String studentId) {
        return J.first(store.list("PermissionEntries"),
                e -> J.eq(e, "DynamicPermissionFormConfigrationId", formId) && J.eq(e, "StudentId", studentId));
    }

    static List<JsonObject> pendingForms(Store store, String studentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : formsFor(store, studentId)) {
            if (entry(store, J.str(f, "DynamicPermissionFormConfigrationId"), studentId) == null) out.add(f);
        }
        return out;
    }

    private static JsonObject formView(Store store, JsonObject form, JsonObject st) {
        String studentId = J.str(st, "StudentId");
        JsonObject e = entry(store, J.str(form, "DynamicPermissionFormConfigrationId"), studentId);
        JsonObject v = form.deepCopy();
        v.remove("StudentIds");
        v.addProperty("StudentId", studentId);
        v.addProperty("FamilyId", J.str(st, "FamilyId"));
        v.addProperty("ParentId", J.str(e, "ParentId"));
        v.addProperty("DynamicPermissionFormEntryId", J.str(e, "DynamicPermissionFormEntryId"));
        v.addProperty("AcceptedDate", J.str(e, "AcceptedDate"));
        v.addProperty("IsAcceptTermsAndCondition", e != null);
        v.addProperty("IsSignOff", e != null);
        return v;
    }

    private static Object permissionForms(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : formsFor(r.store, J.str(st, "StudentId"))) {
            if (J.eq(f, "DynamicPermissionTypeId", r.pp("typeId"))) out.add(formView(r.store, f, st));
        }
        return J.arr(out);
    }

    private static Object permissionForm(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        String formId = r.require("DynamicPermissionFormConfigrationId", "Please select a form.");
        JsonObject f = J.first(J.arr(formsFor(r.store, J.str(st, "StudentId"))), x -> J.eq(x, "DynamicPermissionFormConfigrationId", formId));
        if (f == null) throw Req.ApiException.invalid("DynamicPermissionFormConfigrationId", "Permission form not found.");
        return formView(r.store, f, st);
    }

    private static Object signPermissionForm(Req r) {
        JsonObject st = r.ownStudent(r.require("StudentId", "Please select a student."));
        String formId = r.require("DynamicPermissionFormConfigrationId", "Please select a form.");
        if (!J.bool(r.body(), "IsAcceptTermsAndCondition")) {
            throw Req.ApiException.invalid("IsAcceptTermsAndCondition", "Please accept the terms and conditions.");
        }
        String studentId = J.str(st, "StudentId");
        if (J.first(J.arr(formsFor(r.store, studentId)), x -> J.eq(x, "DynamicPermissionFormConfigrationId", formId)) == null) {
            throw Req.ApiException.invalid("DynamicPermissionFormConfigrationId", "Permission form not found.");
        }
        if (entry(r.store, formId, studentId) != null) throw Req.ApiException.invalid("DynamicPermissionFormConfigrationId", "This form has already been signed.");
        String accepted = J.normDate(r.param("AcceptedDate"));
        JsonObject e = J.obj("DynamicPermissionFormEntryId", r.store.newId("pfe"), "DynamicPermissionFormConfigrationId", formId,
                "StudentId", studentId, "FamilyId", J.str(st, "FamilyId"), "ParentId", r.session.parentId,
                "AcceptedDate", accepted == null ? J.fmt(J.now()) : accepted, "IsAcceptTermsAndCondition", true);
        r.store.list("PermissionEntries").add(e);
        return J.str(e, "DynamicPermissionFormEntryId");
    }

    private static Object pendingPermissionTasks(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : r.store.familyStudents(r.familyId())) {
            for (JsonObject f : pendingForms(r.store, J.str(st, "StudentId"))) {
                out.add(J.obj("FamilyId", J.str(st, "FamilyId"), "StudentId", J.str(st, "StudentId"), "EmployeeId", null,
                        "MemberName", r.store.fullName(J.o(st, "StudentDetail")), "PendingTaskTypeId", 2, "PendingTaskSubTypeId", 1,
                        "EntityId", J.str(f, "DynamicPermissionFormConfigrationId"), "EntityName", "Permission",
                        "Description", J.str(f, "Subject"), "Date", J.str(f, "CreatedDate"), "IsApprovedByAdmin", true,
                        "IsApprovedByParent", false, "IsApprovedByTeacher", true, "UpdatedDateTime", J.str(f, "CreatedDate"),
                        "LastReminderDate", null));
            }
        }
        return page(out, r);
    }

    // ---- medical contacts ----

    private static Object editMedicalContacts(Req r) {
        JsonObject st = studentByProfile(r, r.require("ProfileId", "Please select a student."));
        JsonArray contacts = J.a(st, "MedicalContacts");
        List<JsonObject> items = J.objects(r.array("ContactDetails"));
        for (JsonObject in : items) {
            if (!Store.nz(J.str(J.o(in, "Address"), "AddressTypeId")).trim().matches("\\d+")) {
                throw Req.ApiException.invalid("AddressTypeId", "The contact type is missing.");
            }
        }
        for (JsonObject in : items) {
            String type = J.str(J.o(in, "Address"), "AddressTypeId").trim();
            JsonObject target = J.first(contacts, c -> J.eq(J.o(c, "Address"), "AddressTypeId", type));
            if (target == null) {
                target = J.obj("ContactDetail", new JsonObject(), "Address", new JsonObject());
                contacts.add(target);
            }
            mergeContact(r.store, target, in);
            J.o(target, "Address").addProperty("AddressTypeId", Integer.parseInt(type));
        }
        return true;
    }

    // ---- uploads ----

    static Store.Upload upload(Req r, String fileName, String mediaEntityTypeId, String fileData) {
        if (J.blank(fileData)) throw Req.ApiException.invalid("FileData", "Please select a file to upload.");
        byte[] bytes;
        try {
            String data = fileData.contains(",") && fileData.startsWith("data:") ? fileData.substring(fileData.indexOf(',') + 1) : fileData;
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw Req.ApiException.invalid("FileData", "The file could not be read.");
        }
        int type;
        try {
            type = J.blank(mediaEntityTypeId) ? 1 : Integer.parseInt(mediaEntityTypeId.trim());
        } catch (NumberFormatException e) {
            type = 1;
        }
        return r.store.addUpload(J.blank(fileName) ? "upload.jpg" : fileName, type, bytes);
    }

    /** Merges an edited profile in: its profile and media ids stay, DOB takes the checked value, and the full name follows the names. */
    private static void mergeProfile(Store store, JsonObject profile, JsonObject in, String dob) {
        String profileId = J.str(profile, "ProfileId");
        JsonElement mediaId = Store.copy(profile.get("ProfileMediaId"));
        J.merge(profile, in);
        profile.addProperty("ProfileId", profileId);
        profile.add("ProfileMediaId", mediaId);
        if (in.has("DOB")) profile.addProperty("DOB", dob);
        profile.addProperty("FullName", Store.nameFromParts(profile));
        attachMedia(store, profile, J.str(in, "ProfileMediaId"));
    }

    /** Points a profile at an uploaded (or already attached) media id. */
    static void attachMedia(Store store, JsonObject profile, String mediaId) {
        if (J.blank(mediaId)) return;
        JsonObject current = J.o(profile, "ProfileMedia");
        if (current != null && J.eq(current, "MediaId", mediaId)) return;
        if (store.upload(mediaId) == null) return;
        profile.addProperty("ProfileMediaId", mediaId);
        profile.add("ProfileMedia", store.mediaModel(mediaId));
    }

    /** The profile (parent, student or pickup contact of the caller's family) with this ProfileId. */
    private static JsonObject profileById(Req r, String profileId) {
        String familyId = r.familyId();
        for (JsonObject p : r.store.familyParents(familyId)) if (J.eq(J.o(p, "Profile"), "ProfileId", profileId)) return J.o(p, "Profile");
        for (JsonObject s : r.store.familyStudents(familyId)) if (J.eq(J.o(s, "StudentDetail"), "ProfileId", profileId)) return J.o(s, "StudentDetail");
        for (JsonObject c : J.filter(r.store.list("PickupContacts"), c -> J.eq(c, "FamilyId", familyId))) {
            if (J.eq(J.o(c, "Profile"), "ProfileId", profileId)) return J.o(c, "Profile");
        }
        throw Req.ApiException.invalid("Id", "Profile not found.");
    }

    private static Object profilePhoto(Req r) {
        JsonObject profile = profileById(r, r.require("Id", "The profile is missing."));
        JsonObject media = r.object("Media");
        if (media == null) throw Req.ApiException.invalid("Media", "Please select a photo.");
        Store.Upload u = upload(r, J.str(media, "FileName"), J.str(media, "MediaEntityTypeId"), J.str(media, "FileData"));
        attachMedia(r.store, profile, u.mediaId);
        return r.store.mediaModel(u.mediaId);
    }

    private static Object removeProfilePhoto(Req r) {
        JsonObject profile = profileById(r, r.pp("profileId"));
        profile.add("ProfileMediaId", null);
        profile.add("ProfileMedia", null);
        return true;
    }

    // ---- ledger, balances, payments ----

    private static List<JsonObject> sortedTransactions(JsonObject ledger) {
        List<JsonObject> tx = J.filter(J.a(ledger, "Transactions"), t -> !J.bool(t, "IsVoid"));
        tx.sort(Comparator.comparing(t -> Store.nz(J.str(t, "CreatedDate"))));
        return tx;
    }

    private static double signed(JsonObject t) {
        double amount = J.num(t, "Amount");
        return "Credit".equalsIgnoreCase(J.str(t, "TransactionTypeName")) ? -amount : amount;
    }

    /** Opening balance plus charges (Debit) minus payments (Credit); positive means money owed. */
    static double ledgerBalance(Store store, String ledgerId) {
        JsonObject ledger = store.find("Ledgers", "LedgerId", ledgerId);
        if (ledger == null) return 0;
        double b = J.num(ledger, "OpeningBalance");
        for (JsonObject t : sortedTransactions(ledger)) b += signed(t);
        return Math.round(b * 100) / 100.0;
    }

    private static JsonObject familyLedger(Req r, String ledgerId) {
        JsonObject ledger = r.store.find("Ledgers", "LedgerId", ledgerId);
        JsonObject owner = ledger == null ? null : r.store.parent(J.str(ledger, "ParentId"));
        if (owner == null || !J.eq(owner, "FamilyId", r.familyId())) throw Req.ApiException.invalid("LedgerId", "Ledger account not found.");
        return ledger;
    }

    private static Object ledgerTransactions(Req r) {
        JsonObject ledger = familyLedger(r, r.pp("ledgerId"));
        LocalDate from = J.parseDate(r.param("From"));
        LocalDate to = J.parseDate(r.param("To"));
        List<JsonObject> out = new ArrayList<>();
        double balance = J.num(ledger, "OpeningBalance");
        for (JsonObject t : sortedTransactions(ledger)) {
            double opening = balance;
            balance = Math.round((balance + signed(t)) * 100) / 100.0;
            LocalDate d = J.parseDate(J.str(t, "CreatedDate"));
            if (!J.inRange(d, from, to)) continue;
            JsonObject v = t.deepCopy();
            v.addProperty("LedgerId", J.str(ledger, "LedgerId"));
            v.addProperty("OpeningBalance", opening);
            v.addProperty("ClosingBalance", balance);
            out.add(0, v);
        }
        return page(out, r);
    }

    static JsonObject balanceInformation(Store store, String familyId) {
        JsonObject family = store.find("Families", "FamilyId", familyId);
        JsonArray infos = new JsonArray();
        double total = 0;
        for (JsonObject p : store.familyParents(familyId)) {
            JsonObject ledger = store.find("Ledgers", "LedgerId", J.str(p, "LedgerId"));
            if (ledger == null) continue;
            double b = ledgerBalance(store, J.str(ledger, "LedgerId"));
            total += b;
            infos.add(J.obj("ParentId", J.str(p, "ParentId"), "ParentName", store.fullName(J.o(p, "Profile")), "Balance", b,
                    "IsPrimary", J.bool(J.o(p, "Parent"), "IsPrimary"), "LedgerId", J.str(ledger, "LedgerId"),
                    "IsSetAutoPayment", J.bool(ledger, "IsSetAutoPayment"),
                    "AutoPaymentPendingStatus", Store.nz(J.str(ledger, "AutoPaymentPendingStatus"))));
        }
        return J.obj("BillingCycle", J.str(family, "BillingCycle"), "FamilyBalance", Math.round(total * 100) / 100.0, "ParentBalanceInfo", infos);
    }

    private static JsonObject stripeKeys(Store store, String clientSecret, String parentId) {
        return J.obj("ClientSecret", clientSecret, "CustomerId", "cus_" + parentId.replace("-", ""),
                "EphemeralKeySecret", "ek_test_" + Store.randomHex(32),
                "PublishableKey", J.str(store.settings(), "PublishableKey"));
    }

    private static Object paymentIntent(Req r) {
        String ledgerId = J.blank(r.param("LedgerId")) ? J.str(r.parent(), "LedgerId") : r.param("LedgerId");
        JsonObject ledger = familyLedger(r, ledgerId);
        double amount;
        try {
            amount = Double.parseDouble(Store.nz(r.param("amount")).replace(",", "").replace("$", "").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw Req.ApiException.invalid("amount", "Please enter a valid amount.");
        String id = "pi_" + Store.randomHex(24);
        String secret = id + "_secret_" + Store.randomHex(16);
        String currency = J.blank(r.param("currency")) ? "USD" : r.param("currency");
        r.store.list("PaymentIntents").add(J.obj("PaymentIntentId", id, "LedgerId", J.str(ledger, "LedgerId"),
                "ParentId", r.session.parentId, "Amount", amount, "AmountInCents", Math.round(amount * 100),
                "Currency", currency, "ClientSecret", secret, "Status", "requires_payment_method", "CreatedDate", J.fmt(J.now())));
        return stripeKeys(r.store, secret, r.session.parentId);
    }

    private static Object setUpAutoPay(Req r) {
        JsonObject ledger = familyLedger(r, r.require("LedgerId", "Please select an account."));
        if (J.bool(ledger, "IsSetAutoPayment")) throw Req.ApiException.invalid("LedgerId", "Auto-pay is already set up for this account.");
        String id = "seti_" + Store.randomHex(24);
        String secret = id + "_secret_" + Store.randomHex(16);
        // The bank account is collected and confirmed with the billing provider, not here; the ledger counts as
        // set up only once that confirms, which the billing stand-in never does.
        r.store.list("AutoPaySetups").add(J.obj("SetupIntentId", id, "LedgerId", J.str(ledger, "LedgerId"),
                "ParentId", r.session.parentId, "ClientSecret", secret, "Status", "requires_payment_method",
                "CreatedDate", J.fmt(J.now())));
        return stripeKeys(r.store, secret, r.session.parentId);
    }

    private static Object removeAutoPay(Req r) {
        JsonObject ledger = familyLedger(r, r.require("LedgerId", "Please select an account."));
        if (!J.bool(ledger, "IsSetAutoPayment")) throw Req.ApiException.invalid("LedgerId", "Auto-pay is not set up for this account.");
        ledger.addProperty("IsSetAutoPayment", false);
        ledger.addProperty("AutoPaymentPendingStatus", "");
        r.store.list("AutoPayRemovals").add(J.obj("LedgerId", J.str(ledger, "LedgerId"), "ParentId", r.session.parentId,
                "RemovedDate", J.fmt(J.now())));
        return true;
    }

    // ---- paging ----

    /** {PageData, SourceData} for PageNo/PageSize (all items when IsPagging is false or sizes are missing). */
    static JsonObject page(List<JsonObject> items, Req r) {
        int size = items.size();
        int pageNo = 1, pageSize = Math.max(size, 1);
        String paging = r.param("IsPagging");
        if (!"false".equalsIgnoreCase(paging) && !"0".equals(paging)) {
            try {
                pageNo = Math.max(1, Integer.parseInt(Store.nz(r.param("PageNo")).trim()));
                pageSize = Math.max(1, Integer.parseInt(Store.nz(r.param("PageSize")).trim()));
            } catch (NumberFormatException e) {
                pageNo = 1;
                pageSize = Math.max(size, 1);
            }
        }
        int fromIndex = Math.min((pageNo - 1) * pageSize, size);
        int toIndex = Math.min(fromIndex + pageSize, size);
        int pages = (size + pageSize - 1) / pageSize;
        return J.obj("PageData", J.obj("PageNo", pageNo, "PageSize", pageSize, "TotalRecords", size, "TotalPages", pages,
                        "HasPreviousPage", pageNo > 1, "HasNextPage", pageNo < pages),
                "SourceData", J.arr(items.subList(fromIndex, toIndex)));
    }
}
