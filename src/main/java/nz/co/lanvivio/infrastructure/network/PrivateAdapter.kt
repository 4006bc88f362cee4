/*
 * Declares the authenticated donor-service HTTP API as a Retrofit interface and builds its
 * implementation. Retrofit turns each annotated method into a request: @Field and @FieldMap become
 * form-encoded bodies, @Body is serialized to JSON by Gson, and @Query and @QueryMap become URL
 * parameters. Most methods return RxJava Observables wrapping Response, so the request runs only
 * on subscription and callers must check the HTTP status themselves. The two methods that return
 * Call are executed or enqueued explicitly by their callers.
 */
package nz.co.lanvivio.infrastructure.network

import nz.co.lanvivio.infrastructure.data.network.CancelAppointmentResponseModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.SelfieFrameResponseModel
import nz.co.lanvivio.infrastructure.data.network.SetFavouriteLocationsRequestModel
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.data.network.TimeSlot
import nz.co.lanvivio.infrastructure.data.network.UpdateNotificationRequestModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

import rx.Observable

interface PrivateAdapter {

    /**
     * Each map entry becomes one form field. Retrofit fails the request if a key or value is null.
     */
    @FormUrlEncoded
    @POST("api/Account/v1/UpdateTeamRedGroup")
    fun updateTeamRedGroup(@FieldMap values: Map<String, String>): Observable<Response<ArrayList<TeamRedResponseModel>>>

    /**
     * Shares its path with the POST overload below: GET reads the saved list, and POST sends a new
     * one in the JSON body.
     */
    @GET("api/Account/v1/FavouriteLocations")
    fun favouriteLocations(): Observable<Response<ArrayList<LocationModel>>>

    /**
     * Response<Void> means only the status code carries meaning here.
     */
    @POST("api/Account/v1/FavouriteLocations")
    fun favouriteLocations(@Body request: SetFavouriteLocationsRequestModel): Observable<Response<Void>>

    @GET("api/Account/v1/UserInfo")
    fun getUserInfo(): Observable<Response<UserInfoModel>>

    @GET("api/Account/v1/UserMilestones")
    fun getUserMilestones(): Observable<Response<List<MilestoneResponseModel>>>

    /**
     * The ifModifiedSince value is sent as-is, so its format must match what the server expects.
     */
    @GET("api/Locations/v1/Locations")
    fun getLocations(@Query("ifModifiedSince") ifModifiedSince: String): Observable<Response<ArrayList<LocationModel>>>

    @GET("api/selfieframe/v1/availableframes")
    fun getSelfieFrames(): Observable<Response<ArrayList<SelfieFrameResponseModel>>>

    @GET("api/Appointment/v1/DateSlots")
    fun getDateSlots(@QueryMap values: Map<String, String>): Observable<Response<ArrayList<DateSlot>>>

    /**
     * The values may be typed nullable, but Retrofit rejects a null QueryMap value when it builds
     * the request.
     */
    @GET("api/Appointment/v1/TimeSlots")
    fun getTimeSlots(@QueryMap values: Map<String, String?>): Observable<Response<ArrayList<TimeSlot>>>


    /**
     * Returns a Call instead of an Observable, so the caller must run it with execute or enqueue.
     * Any response body is discarded.
     */
    @FormUrlEncoded
    @POST("api/Devices/v1/register")
    fun registerDevice(@FieldMap values: Map<String, String>): Call<Void>

    /**
     * With no model type, Gson maps the JSON onto plain maps, lists and primitives.
     */
    @GET("api/Devices/v1/AndroidDonorCard")
    fun getWalletDonorCard(): Observable<Response<Any>>

    /**
     * As with confirm, a null map value makes Retrofit fail the request, so null entries must be
     * removed before calling.
     */
    @FormUrlEncoded
    @POST("api/Appointment/v1/Reserve")
    fun reserve(@FieldMap values: Map<String, String?>): Observable<Response<ReserveConfirmResponseModel>>

    /**
     * Verify a unique code is valid or not
     */
    @FormUrlEncoded
    @POST("api/Appointment/v1/VerifyUniqueCode")
    fun verifyUniqueCode(@Field("uniqueCode") code: String): Observable<Response<LocationModel>>

    /**
     * When the value is null, Retrofit leaves the field out of the form, so the body is empty.
     */
    @FormUrlEncoded
    @POST("api/Account/v1/UpdateContact")
    fun updateContact(@Field("hearingAssistanceRequired") value: Boolean?): Observable<Response<Void>>

    /**
     * Get user appointment by id
     * */
    @GET("api/Appointment/v1/Appointment")
    fun getAppointmentById(@Query("id") id: String?): Observable<Response<ArrayList<ReserveConfirmResponseModel>>>


    /**
     * User appointments from the given start date
     */
    @GET("api/Appointment/v1/List")
    fun appointmentList(@Query("startDate") startDate: String?): Observable<Response<ArrayList<ReserveConfirmResponseModel>>>

    @FormUrlEncoded
    @POST("api/Appointment/v1/Confirm")
    fun confirm(@FieldMap values: Map<String, String?>): Observable<Response<ReserveConfirmResponseModel>>

    /**
     * User got donation history
     */
    @GET("api/Appointment/v1/DonationHistory")
    fun getDonationHistory(): Observable<Response<ArrayList<DonationHistoryResponseModel>>>


    /**
     * User can cancel the appoitment by passing the id
     */
    @FormUrlEncoded
    @POST("api/Appointment/v1/Cancel")
    fun cancelAppointment(@Field("appointmentId") id: String): Observable<Response<CancelAppointmentResponseModel>>


    /**
     * Shares its endpoint with the Call variant below. Each int in the list is a notification
     * setting returned by the server.
     */
    @GET("api/Notifications/v1/Notifications")
    fun getNotificationsSettings(): Observable<Response<ArrayList<Int>>>

    /**
     * The caller runs this Call itself. It still wraps a Response, so the caller must check the
     * status before reading the list.
     */
    @GET("api/Notifications/v1/Notifications")
    fun getNotificationsSettingsSync(): Call<ArrayList<Int>>

    @FormUrlEncoded
    @POST("api/Devices/v1/Preferences")
    fun updateNotificationsSettings(@FieldMap values: Map<String, String?>): Observable<Response<Any>>

    @GET("api/Notifications/v1/NotificationHistory")
    fun notificationHistories(): Observable<Response<ArrayList<NotificationHistoryModel>>>

    /**
     * The array is serialized as a JSON array of request models.
     */
    @POST("api/Notifications/v1/UpdateViews")
    fun updateNotificationHistory(@Body requestModels: Array<UpdateNotificationRequestModel>): Observable<Response<Any>>

    /**
     * Each map becomes one JSON object in the array. A null body makes Retrofit throw when the
     * call is made.
     */
    @POST("api/Notifications/v1/UpdateDeleted")
    fun deleteNotifications(@Body ids: Array<Map<String, String>>?): Observable<Response<Any>>

    companion object {
        // Builds a new Retrofit instance on each call. The base URL comes from the donor.api.base
        // system property, or the default given here when it is unset, and Retrofit requires it to
        // end with a slash.
        fun get(httpClient: OkHttpClient): PrivateAdapter {
            val retrofit = Retrofit
                    .Builder()
                    .baseUrl(System.getProperty("donor.api.base", "https://api.donor-service.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient)
                    .build()

            // The returned proxy turns each interface call into an HTTP request on the given
            // client.
            return retrofit.create(PrivateAdapter::class.java)
        }
    }
}
