/*
 * Declares the unauthenticated REST calls as a Retrofit interface. Each call returns an RxJava 1
 * Observable of the raw Response, so callers can check the HTTP status and error body as well as
 * the Gson-parsed payload. The companion's get builds an implementation from the OkHttpClient the
 * caller supplies. Relative paths join the base URL, while the @Url methods take the full address
 * they are given. Nothing goes over the network until an Observable is subscribed, and each
 * subscription makes its own request.
 */
package nz.co.lanvivio.infrastructure.network

import nz.co.lanvivio.infrastructure.data.network.CampaignModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.data.network.GetStockLevelsResponse
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.data.network.TimeSlot

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

import rx.Observable

/**
 * Calls that need no signed-in donor. Images and stock levels are fetched from the full URLs the
 * callers pass.
 */
interface PublicAdapter {

    @GET("api/Campaigns/v1/Campaigns")
    fun campaigns(): Observable<Response<ArrayList<CampaignModel>>>

    @GET("api/Locations/v1/BloodCentres")
    fun getOurBloodCentres(): Observable<Response<ArrayList<OurBloodCentreResponseModel>>>

    /**
     * A null groupId leaves the query out and asks for every team.
     */
    @GET("api/TeamRed/v1/Teams")
    fun getTeams(@Query("groupId") groupId: String?): Observable<Response<List<TeamRedResponseModel>>>

    /**
     * The parameter is required. An empty string is still sent, as ifModifiedSince= with no value,
     * and the server decides what that returns.
     */
    @GET("api/Locations/v1/Locations")
    fun getLocations(@Query("ifModifiedSince") ifModifiedSince: String): Observable<Response<ArrayList<LocationModel>>>

    /**
     * Each map entry becomes one query parameter, so the caller fully controls the parameter
     * names.
     */
    @GET("api/Appointment/v1/DateSlots")
    fun getDateSlots(@QueryMap values: Map<String, String>): Observable<Response<ArrayList<DateSlot>>>

    @GET("api/Appointment/v1/TimeSlots")
    fun getTimeSlots(@QueryMap values: Map<String, String?>): Observable<Response<ArrayList<TimeSlot>>>

    /**
     * Returns the raw body, so the image bytes skip the Gson converter and the caller decodes
     * them.
     */
    @GET("api/Info/v1/BarCode")
    fun getBarCode(@QueryMap values: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * If the address given is relative, Retrofit resolves it against the base URL.
     */
    @GET
    fun getMilestoneImage(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getMilestoneThumbnailImage(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getSelfieFrameImage(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getSelfieThumbnailImage(@Url url: String): Observable<Response<ResponseBody>>

    /**
     * Unlike the image calls, this body is parsed by Gson into GetStockLevelsResponse.
     */
    @GET
    fun getStockLevels(@Url url: String): Observable<Response<GetStockLevelsResponse>>

    companion object {
        fun get(httpClient: OkHttpClient): PublicAdapter {
            // Each call builds a new Retrofit and a new implementation, so callers that want to
            // share one instance must keep the result.
            val retrofit = Retrofit
                    .Builder()
                    // The public host is the one the stock levels URL names; donor.api.base points
                    // both adapters at another server.
                    .baseUrl(System.getProperty("donor.api.base", "https://donorapi.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient)
                    .build()

            // Retrofit reads each method's annotations on its first use, so an invalid declaration
            // fails only when that method is called.
            return retrofit.create(PublicAdapter::class.java)
        }
    }
}
