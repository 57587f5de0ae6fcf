/*
 * Builds and sends the app's HTTP requests for messaging, running-late and drop-off notes,
 * medication requests and their media, medical and pickup contacts, and absence requests, and
 * passes each outcome to a caller-supplied ApiResponseListener. Every method follows the same
 * path. It calls onApiCallStarted, creates a fresh WebServicesHelper for one endpoint, and may add
 * custom headers before calling generateHeaders. It then attaches JSON body or query parameters
 * and issues exactly one get, postJSON or putJSON call. An anonymous OnApiResponseCallBack
 * forwards onSuccess, onError and onFailure to the matching listener method one to one. The class
 * holds no state between calls; the only shared input is the value read from PrefsHelper under
 * fcm_token.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no fields, so one instance can issue any number of these requests, each with its own
 * WebServicesHelper. Every method returns Unit, so results reach the caller only through the
 * listener passed to that method.
 */
class MessageApiRepo {

    /**
     * Sends a running-late notice for one or more students with POST. IsCompleted, LateMinutes and
     * Comment go into the body as given, with no parsing or checks, so LateMinutes stays whatever
     * text the caller built, for example "15".
     */
    fun postRunningLateMessage(
        IsCompleted: String,
        LateMinutes: String,
        Comment: String,
        studentIds: JSONArray,
        apiResponseListener: ApiResponseListener
    ) {
        // Runs before any request building. The later outcome reaches the listener only through
        // the callback object given to postJSON below.
        apiResponseListener.onApiCallStarted()
        // A new helper per call keeps the headers and parameters of one request out of the next.
        // The URL is fixed for each method.
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/runninglate"
        )
        // Reads the value stored under fcm_token, passing the literal noTokenGenerated as the
        // default. The !! makes a null result from getValue throw NullPointerException here
        // instead of passing null to addHeader.
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        // The version header is the same v1.0 in every method that sets headers. The GET methods
        // in this class add neither this nor the token header.
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        // generateHeaders is called after both addHeader calls and before any parameter is added.
        // Every method that adds custom headers keeps this order, so a new header belongs above
        // this call.
        webServicesHelper.generateHeaders()
        // RoleGroupID is sent as the fixed string 1 only by this method and by the drop-off,
        // medication create, medication update and media upload methods. The contact, pickup,
        // cancel, message and vacation requests omit it.
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        webServicesHelper.addJSONParam("IsCompleted", IsCompleted)
        webServicesHelper.addJSONParam("LateMinutes", LateMinutes)
        webServicesHelper.addJSONParam("Comment", Comment)
        // The array is turned into text with JSONArray.toString before it reaches the helper. For
        // example, an array holding 3 and 7 becomes [3,7], and later changes to the caller's array
        // do not alter this request.
        webServicesHelper.addJSONArrayParam("StudentIds", studentIds.toString())

        // The four overrides below map helper outcomes to listener calls, and the same mapping
        // repeats in every method. onSuccess and onError pass on the response model, while
        // onFailure passes only a message string.
        webServicesHelper.postJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)

            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            // This override has no body, so a token-update signal from the helper is not passed to
            // the listener. The same holds for every callback object in this class.
            override fun onTokenUpdated() {}

        })

    }

    /**
     * Sends a drop-off note for a single student by POST. The feed and diaper times are passed
     * through as strings with no format check, so the server receives exactly the text the caller
     * built.
     */
    fun postDropOffMessage(
        StudentId: String,
        LastFedTime: String,
        LastDiaperChangeTime: String,
        IsCompleted: String,
        Comment: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/dropoffnote"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        webServicesHelper.addJSONParam("StudentId", StudentId)
        webServicesHelper.addJSONParam("LastFedTime", LastFedTime)
        webServicesHelper.addJSONParam("LastDiaperChangeTime", LastDiaperChangeTime)
        webServicesHelper.addJSONParam("IsCompleted", IsCompleted)
        webServicesHelper.addJSONParam("Comment", Comment)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Creates a medication request by POST to the medication endpoint. Besides RoleGroupID, the
     * body carries twenty-one fields, each forwarded unchanged as a string. This method neither
     * drops nor converts any field, so values for unused slots such as TimeToGive3 are whatever
     * the caller passes.
     */
    fun postMedicationMessage(
        StudentId: String,
        RequestedBy: String,
        DoctorName: String,
        MedicationName: String,
        PrescriptionNo: String,
        Dosage: String,
        NoteMediaId: String,
        RequestedByParentId: String,
        StartDate: String,
        EndDate: String,
        TimeToGive1: String,
        TimeToGive2: String,
        TimeToGive3: String,
        MedicationReasons: String,
        MedicationReactions: String,
        DosageInstructions: String,
        TypeOfMedication: String,
        StopInstructions: String,
        IsAcceptTermsCondition: String,
        AcceptedDateOn: String,
        AcceptedBy: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/medication"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        // The key here is studentId with a lowercase s, while updateMedicationMessage uses
        // StudentId. Each method sends exactly the key text it passes, so keep each as written
        // when editing.
        webServicesHelper.addJSONParam("studentId", StudentId)
        webServicesHelper.addJSONParam("RequestedBy", RequestedBy)
        webServicesHelper.addJSONParam("DoctorName", DoctorName)
        webServicesHelper.addJSONParam("MedicationName", MedicationName)
        webServicesHelper.addJSONParam("PrescriptionNo", PrescriptionNo)
        webServicesHelper.addJSONParam("Dosage", Dosage)
        webServicesHelper.addJSONParam("NoteMediaId", NoteMediaId)
        webServicesHelper.addJSONParam("RequestedByParentId", RequestedByParentId)
        webServicesHelper.addJSONParam("StartDate", StartDate)
        webServicesHelper.addJSONParam("EndDate", EndDate)
        webServicesHelper.addJSONParam("TimeToGive1", TimeToGive1)
        webServicesHelper.addJSONParam("TimeToGive2", TimeToGive2)
        webServicesHelper.addJSONParam("TimeToGive3", TimeToGive3)
        webServicesHelper.addJSONParam("MedicationReasons", MedicationReasons)
        webServicesHelper.addJSONParam("MedicationReactions", MedicationReactions)
        webServicesHelper.addJSONParam("DosageInstructions", DosageInstructions)
        webServicesHelper.addJSONParam("TypeOfMedication", TypeOfMedication)
        webServicesHelper.addJSONParam("StopInstructions", StopInstructions)
        webServicesHelper.addJSONParam("IsAcceptTermsCondition", IsAcceptTermsCondition)
        webServicesHelper.addJSONParam("AcceptedDateOn", AcceptedDateOn)
        webServicesHelper.addJSONParam("AcceptedBy", AcceptedBy)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Edits a medication record at the same URL as postMedicationMessage. It sends the same fields
     * plus MedicationDetailId and ApprovedByAdminId, but uses putJSON instead of postJSON. The
     * HTTP method and those two ids are therefore what separate an update from a create at the
     * shared endpoint.
     */
    fun updateMedicationMessage(
        MedicationDetailId: String,
        ApprovedByAdminId: String,
        StudentId: String,
        RequestedBy: String,
        DoctorName: String,
        MedicationName: String,
        PrescriptionNo: String,
        Dosage: String,
        NoteMediaId: String,
        RequestedByParentId: String,
        StartDate: String,
        EndDate: String,
        TimeToGive1: String,
        TimeToGive2: String,
        TimeToGive3: String,
        MedicationReasons: String,
        MedicationReactions: String,
        DosageInstructions: String,
        TypeOfMedication: String,
        StopInstructions: String,
        IsAcceptTermsCondition: String,
        AcceptedDateOn: String,
        AcceptedBy: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/medication"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        webServicesHelper.addJSONParam("MedicationDetailId", MedicationDetailId)
        webServicesHelper.addJSONParam("ApprovedByAdminId", ApprovedByAdminId)
        webServicesHelper.addJSONParam("StudentId", StudentId)
        webServicesHelper.addJSONParam("RequestedBy", RequestedBy)
        webServicesHelper.addJSONParam("DoctorName", DoctorName)
        webServicesHelper.addJSONParam("MedicationName", MedicationName)
        webServicesHelper.addJSONParam("PrescriptionNo", PrescriptionNo)
        webServicesHelper.addJSONParam("Dosage", Dosage)
        webServicesHelper.addJSONParam("NoteMediaId", NoteMediaId)
        webServicesHelper.addJSONParam("RequestedByParentId", RequestedByParentId)
        webServicesHelper.addJSONParam("StartDate", StartDate)
        webServicesHelper.addJSONParam("EndDate", EndDate)
        webServicesHelper.addJSONParam("TimeToGive1", TimeToGive1)
        webServicesHelper.addJSONParam("TimeToGive2", TimeToGive2)
        webServicesHelper.addJSONParam("TimeToGive3", TimeToGive3)
        webServicesHelper.addJSONParam("MedicationReasons", MedicationReasons)
        webServicesHelper.addJSONParam("MedicationReactions", MedicationReactions)
        webServicesHelper.addJSONParam("DosageInstructions", DosageInstructions)
        webServicesHelper.addJSONParam("TypeOfMedication", TypeOfMedication)
        webServicesHelper.addJSONParam("StopInstructions", StopInstructions)
        webServicesHelper.addJSONParam("IsAcceptTermsCondition", IsAcceptTermsCondition)
        webServicesHelper.addJSONParam("AcceptedDateOn", AcceptedDateOn)
        webServicesHelper.addJSONParam("AcceptedBy", AcceptedBy)

        webServicesHelper.putJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Uploads a file by POST to the media endpoint, together with its name and MediaEntityTypeId.
     * FileData is a String, so the caller must already have turned the file content into text. It
     * is sent as one JSON value alongside the other fields.
     */
    fun postMedicationImage(
        FileName: String,
        FileData: String,
        MediaEntityTypeId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/media"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        webServicesHelper.addJSONParam("FileName", FileName)
        webServicesHelper.addJSONParam("MediaEntityTypeId", MediaEntityTypeId)
        webServicesHelper.addJSONParam("FileData", FileData)


        webServicesHelper.postJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }


    /**
     * Fetches one page of a student's medication history by GET. StudentId is placed in the path,
     * so an id of 42 gives a URL ending in getbystudent/42. PageNo, PageSize and StartDate go as
     * query parameters, all as strings the caller has already formatted.
     */
    fun getMedicationHistory(
        StudentId: String,
        PageNo: String,
        PageSize: String,
        StartDate: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/medication/getbystudent/$StudentId"
        )
        // Like every GET in this class, this calls generateHeaders without first adding the token
        // or version headers.
        webServicesHelper.generateHeaders()
        webServicesHelper.addQueryParam("PageNo", PageNo)
        webServicesHelper.addQueryParam("PageSize", PageSize)
        webServicesHelper.addQueryParam("StartDate", StartDate)
        webServicesHelper.get(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Fetches the medical contact information for one student by GET. StudentId is in the path,
     * and the request has no query or body parameters.
     */
    fun getMedicationContactDetails(
        StudentId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/studentmedicalcontactinformation/getbystudent/$StudentId"
        )
        webServicesHelper.generateHeaders()
        webServicesHelper.get(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Sends a set of medical contact details by PUT. Because the JSONArray is passed as its text
     * form, its contents are fixed at this call, and later edits to the caller's array do not
     * change the request.
     */
    fun putMedicationContactDetails(
        ContactDetails: JSONArray,
        IsOther: String,
        ProfileId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/contactdetail"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        // The body holds only ContactDetails, IsOther and ProfileId, with no RoleGroupID.
        webServicesHelper.addJSONArrayParam("ContactDetails", ContactDetails.toString())
        webServicesHelper.addJSONParam("IsOther", IsOther)
        webServicesHelper.addJSONParam("ProfileId", ProfileId)

        webServicesHelper.putJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Saves a pickup contact with putJSON, even though the method name starts with post.
     * PickupContactDetails and Profile go as object text through addObjParam, ContactDetails and
     * StudentIds go as array text through addJSONArrayParam, and FamilyId goes as a plain string.
     */
    fun postPickUpContact(
        PickupContactDetails: JSONObject,
        ContactDetails: JSONArray,
        FamilyId: String,
        StudentIds: JSONArray,
        Profile: JSONObject,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/pickupcontact"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        // The key is PickupContact, not the parameter name PickupContactDetails. The object is
        // fixed as text at this point, just as the arrays are.
        webServicesHelper.addObjParam("PickupContact", PickupContactDetails.toString())
        webServicesHelper.addJSONArrayParam("ContactDetails", ContactDetails.toString())
        webServicesHelper.addJSONParam("FamilyId", FamilyId)
        webServicesHelper.addJSONArrayParam("StudentIds", StudentIds.toString())
        webServicesHelper.addObjParam("Profile", Profile.toString())

        webServicesHelper.putJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }


    /**
     * Cancels a medication record by POST to medication/cancel. The record is identified by
     * MedicationDetailId, and the body records CancelledBy and a CancelNote. Unlike the create and
     * update calls, it sends no RoleGroupID.
     */
    fun postStopMedication(
        MedicationDetailId: String,
        CancelledBy: String,
        CancelNote: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/medication/cancel"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("MedicationDetailId", MedicationDetailId)
        webServicesHelper.addJSONParam("CancelledBy", CancelledBy)
        webServicesHelper.addJSONParam("CancelNote", CancelNote)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Lists all pickup contacts of a family by GET, with FamilyId in the path; an id of 9 gives a
     * URL ending in getall/9.
     */
    fun getAllPickUpContacts(
        FamilyId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/pickupcontact/getall/$FamilyId"
        )
        webServicesHelper.generateHeaders()
        webServicesHelper.get(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Sends a family's authorisation setting for a pickup contact by POST to authorizefamily.
     * Despite the method name, the same request is used for whatever isAuthorize value the caller
     * passes.
     */
    fun postDeAuthorize(
        PickUpContactId: String,
        FamilyId: String,
        isAuthorize: Int,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/pickupcontact/authorizefamily"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("PickUpContactId", PickUpContactId)
        webServicesHelper.addJSONParam("FamilyId", FamilyId)
        // This is the only non-String value given to addJSONParam in the class. The body key is
        // IsAuthorize, while the parameter is isAuthorize.
        webServicesHelper.addJSONParam("IsAuthorize", isAuthorize)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {


            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)

            }

            override fun onTokenUpdated() {}

        })
    }

    /**
     * Fetches a list of messages of one type by GET. String templates turn all four arguments into
     * query text: messageTypeId 3, isPagging true, pageSize 20 and pageNo 1 become 3, true, 20 and
     * 1.
     */
    fun getCommunicationListing(
        messageTypeId: Int,
        isPagging: Boolean,
        pageSize: Int,
        pageNo: Int,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/message/bytype"
        )
        webServicesHelper.generateHeaders()
        webServicesHelper.addQueryParam("messageTypeId", "$messageTypeId")
        // The query key is spelled IsPagging. A Kotlin Boolean renders as lowercase true or false.
        webServicesHelper.addQueryParam("IsPagging", "$isPagging")
        webServicesHelper.addQueryParam("PageSize", "$pageSize")
        webServicesHelper.addQueryParam("PageNo", "$pageNo")


        webServicesHelper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

    /**
     * Fetches a single message thread by GET, with MessageId placed in the path as given and no
     * other parameters.
     */
    fun getCommunicationDetailThread(
        MessageId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/message/$MessageId"
        )
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

    /**
     * Sends a favorite request for one message by PUT, with only messageId in the body. The key
     * uses a lowercase m, as in the reply and mark-as-read requests.
     */
    fun putSetAsFav(
        MessageId: String,

        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/message/favorite"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()

        webServicesHelper.addJSONParam("messageId", MessageId)


        webServicesHelper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

    /**
     * Replies to an existing message by POST to replyto. This overload and the one further down
     * share the name and a count of four parameters. Kotlin chooses between them by the third
     * argument's type: a String selects this reply, and a JSONArray selects the new-message
     * version.
     */
    fun postMessage(
        MessageId: String,
        UserId: String,
        MessageText: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/message/replyto"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()

        webServicesHelper.addJSONParam("messageId", MessageId)
        webServicesHelper.addJSONParam("UserId", UserId)
        webServicesHelper.addJSONParam("MessageText", MessageText)
        // Attachments is always the text of a new, empty JSONArray, which is [], so replies sent
        // by this method never carry attachments.
        webServicesHelper.addJSONArrayParam("Attachments", "${JSONArray()}")

        webServicesHelper.postJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

    /**
     * Marks a thread as read for one user by PUT to threadread, with messageId and UserId in the
     * body.
     */
    fun putMsgMarkAsRead(
        MessageId: String,
        UserId: String,

        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/threadread"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()

        webServicesHelper.addJSONParam("messageId", MessageId)
        webServicesHelper.addJSONParam("UserId", UserId)


        webServicesHelper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

    /**
     * Starts a new message to parents by POST to messageparent, with text, subject and target
     * students. Passing a JSONArray as the third argument is what selects this overload over the
     * reply version above.
     */
    fun postMessage(
        MessageTxt: String,
        SubjectTxt: String,
        studentIds: JSONArray,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/communication/messageparent"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()

        webServicesHelper.addJSONParam("MessageText", MessageTxt)
        // The body key is Subject, not the parameter name SubjectTxt.
        webServicesHelper.addJSONParam("Subject", SubjectTxt)
        webServicesHelper.addJSONArrayParam("StudentIds", studentIds.toString())


        webServicesHelper.postJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })

    }

    /**
     * Requests that students be marked out for a range of days, at attendance/student/outforday.
     * The parameter studentId holds several ids as a JSONArray and is sent under StudentIds.
     * startDate and returnDate are passed through without any check that the return date comes
     * after the start.
     */
    fun postVacationRequest(
        studentId: JSONArray,
        startDate: String,
        returnDate: String,
        reason: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper(
            "https://api.daycare-portal.example/api/attendance/student/outforday"
        )
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONArrayParam("StudentIds", studentId.toString())
        webServicesHelper.addJSONParam("StartDate", startDate)
        webServicesHelper.addJSONParam("ReturnDate", returnDate)
        webServicesHelper.addJSONParam("Reason", reason)

        // Like postPickUpContact, this uses putJSON despite the post prefix, so the HTTP method
        // cannot be read from the method name.
        webServicesHelper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {}
        })
    }

}
