/*
 * Declares the app's backend HTTP endpoints as a Retrofit service interface, covering sign-up and
 * accounts, layouts, the quiz game, ads, events and tickets, payments, favorites, recordings,
 * notifications and devices. A Retrofit instance created elsewhere generates the implementation,
 * and each method turns its annotations into one request: the verb and relative path, headers from
 * @Header arguments, query, form or path values, and a JSON or multipart body. The interface keeps
 * no state, so callers pass the Authorization value, and on most calls the hz-id device header,
 * every time. Methods returning Call send nothing until execute or enqueue is invoked. Methods
 * returning Observable, Single or Completable need an RxJava 2 call adapter on the Retrofit
 * instance and start only on subscription.
 */
package com.garrilin.streannott.background.retrofit;

import com.google.gson.JsonObject;
import com.zalvomex.insidechat.model.AWSKey;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.inside_game.model.UserScore;
import com.garrilin.streannott.inside_game.model.Winner;
import com.garrilin.streannott.model.ServerTime;
import com.garrilin.streannott.model.ServerUrl;
import com.garrilin.streannott.model.SettopboxDevicesDTO;
import com.garrilin.streannott.model.TabLayoutVersion;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.FollowUser;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.content.InsideLiveEvent;
import com.garrilin.streannott.model.content.SearchedContent;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.content.TicketReservationWrapper;
import com.garrilin.streannott.model.content.TvListChannelDTO;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.BrandDTO;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.model.reseller.EventQRCode;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PackagePlanDTO;
import com.garrilin.streannott.model.reseller.PollDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.CashoutRequest;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.model.user.PayPalAccount;
import com.garrilin.streannott.model.user.PaymentAccount;
import com.garrilin.streannott.model.user.PaymentCard;
import com.garrilin.streannott.model.user.ReminderDTO;
import com.garrilin.streannott.model.user.SelfieAdDTO;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.model.user.UserVideoDTO;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Emits the user once on a 2xx reply and signals an HttpException otherwise; the boolean query
     * is sent as the text true or false, so excludePurchasedVods=false is still sent rather than
     * omitted.
     */
    @GET("services/user")
    Observable<UserDTO> getUser(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Query("excludePurchasedVods") boolean excludePurchasedVods);

    /**
     * The token plus four query parameters select the layout; with deviceType null the device-type
     * parameter is missing from the URL entirely, while the two booleans are always present.
     */
    @GET("services/user/tab-layout")
    Observable<TabLayoutContent> getTabLayout(@Header("Authorization") String token, @Query("country") String countryCode, @Query("device-type") String deviceType, @Query("calculateWidthAndHeight") boolean calculateWidthAndHeight, @Query("developer_mode") boolean developerMode);

    /**
     * Unlike getUser and getTabLayout this returns a Call, so nothing is sent until the caller
     * executes or enqueues it, and a single Call instance can run only once; clone it to retry.
     */
    @GET("services/user/app-layout")
    Call<ApplicationLayoutDTO> getApplicationLayout(@Header("Authorization") String token, @Query("country") String countryCode);

    /**
     * Form-encoded POST: code and packagePlanId are URL-encoded into an
     * application/x-www-form-urlencoded body, and a null packagePlanId drops that field instead of
     * sending it empty.
     */
    @FormUrlEncoded
    @POST("services/user/coupon-codes")
    Call<UserServicesDTO> posetSetCouponCode(@Header("Authorization") String authorization, @Header("hz-id") String deviceId, @Field("code") String code, @Field("packagePlanId") String packagePlanId);

    /**
     * RegisterUser is serialized as the request body by the configured converter, while
     * country_code travels in the query string; the five social variants that follow send the same
     * shape to a provider-specific path.
     */
    @POST("services/public/register")
    Call<UserDTO> registerUser(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    @POST("services/public/social/facebook")
    Call<UserDTO> registerUserWithFacebook(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    @POST("services/public/social/google")
    Call<UserDTO> registerUserWithGoogle(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    @POST("services/public/social/twitter")
    Call<UserDTO> registerUserWithTwitter(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    @POST("services/public/social/instagram")
    Call<UserDTO> registerUserWithInstagram(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    @POST("services/public/social/amazon")
    Call<UserDTO> registerUserWithAmazon(@Header("Authorization") String token, @Body RegisterUser registerUser, @Query("country_code") String countryCode);

    /**
     * Posts the account details as form fields together with an external API token and returns the
     * same UserDTO type as the register calls.
     */
    @FormUrlEncoded
    @POST("services/public/register-external-api")
    Call<UserDTO> getUserConnectOn(@Header("Authorization") String authorization, @Field("username") String username, @Field("name") String name, @Field("email") String email, @Field("resellerId") String resellerId, @Field("externalApiToken") String externalApiToken);

    /**
     * Registers through an event share: name, email, password and resellerId go as form fields,
     * and the hz-id header carries the device id.
     */
    @FormUrlEncoded
    @POST("services/public/register/event-share")
    Call<UserDTO> getUserForReferrer(@Header("Authorization") String authorization, @Header("hz-id") String deviceId, @Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("resellerId") String resellerId);

    /**
     * Only the Authorization header is attached; the reply is parsed as ServerTime.
     */
    @GET("services/public/get-server-time")
    Call<ServerTime> getServerTime(@Header("Authorization") String authorizationHeader);

    /**
     * resellerId is substituted into the path and URL-encoded, so a value containing a slash
     * becomes %2F rather than adding a path segment.
     */
    @GET("services/public/tab-layout-version/{resellerId}")
    Call<TabLayoutVersion> getTabLayoutVersion(@Header("Authorization") String authorizationHeader, @Path("resellerId") String resellerId);

    /**
     * GET and POST share the settopbox path: this reads the list, and saveSTB below adds a name
     * field; both return the full device list type.
     */
    @GET("services/public/settopbox")
    Call<List<SettopboxDevicesDTO>> getSTBs(@Header("Authorization") String authorizationHeader);

    @FormUrlEncoded
    @POST("services/public/settopbox")
    Call<List<SettopboxDevicesDTO>> saveSTB(@Header("Authorization") String authorizationHeader, @Field("name") String name);

    /**
     * Unlike the public reseller calls, the reseller id goes in the query as id rather than as a
     * path segment.
     */
    @GET("services/configurations")
    Call<ServerUrl> getServerUrl(@Header("Authorization") String authorizationHeader, @Query("id") String resellerId);

    /**
     * The game endpoints sit under user/ rather than services/, so they resolve to a sibling
     * prefix under the same base URL.
     */
    @GET("user/game")
    Call<Game> getGame(@Header("Authorization") String authorizationHeader, @Query("resellerId") String resellerId);

    @GET("user/game/{gameId}/users")
    Call<GameStats> getGameUsers(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("gameId") String gameId);

    /**
     * Submitting an answer is a GET: questionId and answerId are path segments, and resellerId,
     * userId and logStats go in the query. Example: question q1, answer a2, reseller r, user u and
     * logStats true give user/game/question/q1/answer/a2?resellerId=r&userId=u&logStats=true.
     */
    @GET("user/game/question/{questionId}/answer/{answerId}")
    Call<Answer> answer(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("questionId") String questionId, @Path("answerId") String answerId, @Query("resellerId") String resellerId, @Query("userId") String userId, @Query("logStats") boolean logStats);

    /**
     * Observable result: a non-2xx status reaches onError as an HttpException rather than arriving
     * as an emission.
     */
    @GET("user/winner/game/{gameId}/user/{userId}")
    Observable<Winner> getWinner(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("gameId") String gameId, @Path("userId") String userId);

    /**
     * The type argument becomes a path segment that picks which stats list is requested, while
     * resellerId and userId are sent in the query.
     */
    @GET("user/game/stats/{type}")
    Call<List<UserScore>> getGameStats(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("type") String type, @Query("resellerId") String resellerId, @Query("userId") String userId);

    @GET("user/game/{gameId}/stats")
    Call<List<UserScore>> getGameStatsPerGame(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("gameId") String gameId);

    /**
     * Joining and leaving are both GET requests that return a GameStats snapshot; unlike
     * getGameUsers, neither sends the hz-id header.
     */
    @GET("user/game/{gameId}/join")
    Call<GameStats> joinGame(@Header("Authorization") String authorizationHeader, @Path("gameId") String gameId);


    @GET("user/game/{gameId}/left")
    Call<GameStats> leftGame(@Header("Authorization") String authorizationHeader, @Path("gameId") String gameId);

    /**
     * The heartbeat carries two device identifiers: the hz-id header from deviceId and a deviceId
     * form field from the separate device argument, so swapping those two arguments swaps where
     * each value lands.
     */
    @FormUrlEncoded
    @POST("services/user/ping")
    Call<JsonObject> playerHeartbeat(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId,
                                     @Field("deviceType") String deviceType,
                                     @Field("dataId") String dataId,
                                     @Field("dataType") String dataType,
                                     @Field("deviceId") String device);

    @FormUrlEncoded
    @POST("services/public/inside-ad/impression/{insideAdId}")
    Call<InsideAds> putInsideAdImpression(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("insideAdId") String insideAdId, @Field("userId") String userId);

    @GET("services/user/inside-ad-by-id/{insideAdId}")
    Call<InsideAds> getInsideAdById(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("insideAdId") String insideAdId);

    /**
     * Sends no Authorization or hz-id header. The boxed timestamp is dropped when null, but the
     * primitive gender and dateOfBirth are always sent. For example, gender 0 and dateOfBirth 0L
     * go out as gender=0&dateOfBirth=0.
     */
    @FormUrlEncoded
    @POST("services/public/campaign")
    Call<InsideAds> getActiveCampaign(
            @Field("dataType") String dataType,
            @Field("dataId") String dataId,
            @Field("screen") String screen,
            @Field("userId") String userId,
            @Field("resellerId") String resellerId,
            @Field("timestamp") Long timestamp,
            @Field("os") String os,
            @Field("country_code") String countryCode,
            @Field("gender") int gender,
            @Field("dateOfBirth") long dateOfBirth);

    @GET("services/user/brands")
    Call<List<BrandDTO>> getAllBrands(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    @GET("services/user/events")
    Call<List<EventDTO>> getAllEvents(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    @GET("services/user/bought-tickets")
    Call<List<TicketReservation>> getAllBoughtTickets(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    /**
     * The event id is URL-encoded into the last path segment.
     */
    @GET("services/user/events/{eventId}")
    Call<EventDTO> getEventById(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("eventId") String eventId);

    /**
     * The argument named reffererId fills the {eventId} placeholder, so the referrer id travels in
     * the path after events/referrer/.
     */
    @GET("services/user/events/referrer/{eventId}")
    Call<EventDTO> getEventByReferrerId(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("eventId") String reffererId);

    /**
     * GET and POST share the sharing-info path: this GET returns the QR data, and the POST below
     * sends one emails field, so several addresses must already be joined into a single string by
     * the caller.
     */
    @GET("services/user/events/{eventId}/sharing-info")
    Call<EventQRCode> getEventQRCode(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("eventId") String eventId);

    @FormUrlEncoded
    @POST("services/user/events/{eventId}/sharing-info")
    Call<Object> postShareEventToEmails(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("eventId") String eventId, @Field("emails") String emails);

    /**
     * quantity is a primitive int and is always sent; the reply is parsed as a list of
     * TicketReservation.
     */
    @FormUrlEncoded
    @POST("services/user/events/{eventId}/ticket-types/{ticketTypeId}/reservations")
    Call<List<TicketReservation>> reserveTickets(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId,
                                                 @Path("eventId") String eventId, @Path("ticketTypeId") String ticketTypeId, @Field("quantity") int quantity);

    /**
     * The form field named referrer is filled from the payPalId argument and token from
     * paymentToken; if either is null, that field is dropped from the body.
     */
    @FormUrlEncoded
    @POST("services/user/events/{eventId}/ticket-types/{ticketTypeId}/buy")
    Call<Object> buyTickets(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId,
                            @Path("eventId") String eventId, @Path("ticketTypeId") String ticketTypeId, @Field("quantity") int quantity,
                            @Field("referrer") String payPalId,
                            @Field("token") String paymentToken);

    @GET("services/user/payment-accounts")
    Call<List<PaymentAccount>> getAllPaymentAccounts(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    /**
     * This method and postSetDefaultCard both POST with no body to the same
     * payment-accounts/{id}/default path. They differ only in the declared response type, so the
     * reply is read as UserServicesDTO here and as a PaymentAccount list there, with vaucherCode
     * filling the id segment. Retrofit sends an empty request body for these POSTs.
     */
    @POST("services/user/payment-accounts/{id}/default")
    Call<UserServicesDTO> postEnterVaucher(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("id") String vaucherCode);

    @POST("services/user/payment-accounts/{id}/default")
    Call<List<PaymentAccount>> postSetDefaultCard(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("id") String id);

    /**
     * The PaymentCard is serialized into the request body, and the reply is read as the account
     * list.
     */
    @POST("services/user/payment-accounts")
    Call<List<PaymentAccount>> postSetPaymentCard(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Body PaymentCard card);

    /**
     * Completable completes on a 2xx reply and errors with HttpException otherwise; any response
     * body is ignored.
     */
    @POST("services/user/payment-accounts/paypal")
    Completable postUpdatePaypal(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Body PayPalAccount payPalAccount);

    /**
     * The cash-out is triggered by a GET; as a Completable, it reports only success or failure.
     */
    @GET("services/user/pay-inside-game")
    Completable makeInsideGameCashOut(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    @GET("services/user/selfie-ads")
    Call<List<SelfieAdDTO>> getAllSelfieAds(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    @GET("services/user/cashout-requests")
    Call<List<CashoutRequest>> getCashoutRequests(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    /**
     * GET and POST share cashout-requests: getCashoutRequests lists them, and this POST creates
     * one from the serialized CashoutRequest.
     */
    @POST("services/user/cashout-requests")
    Call<Object> postCreateCashoutRequest(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Body CashoutRequest cashoutRequest);

    /**
     * DELETE with the selfie ad id in the path; the reply is read as a SelfieAdDTO list.
     */
    @DELETE("services/user/selfie-ads/{id}")
    Call<List<SelfieAdDTO>> removeSelfieAdVideo(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("id") String selfieAdId);

    /**
     * Only the two headers are sent; as a POST without a body, it goes out with an empty request
     * body.
     */
    @POST("services/user/revert-user-info")
    Call<Object> revertUserInfo(@Header("Authorization") String authorization, @Header("hz-id") String hzId);

    /**
     * Reuses RegisterUser as the JSON body for updating the profile.
     */
    @POST("services/user/update")
    Call<UserDTO> updateUser(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Body RegisterUser registerUser);

    /**
     * GET and POST share last-watched: this reads the entry, and putLastWatched below records one
     * from the dataType and dataId form fields.
     */
    @GET("services/user/last-watched")
    Call<FeaturedContentDTO> getLastWatched(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    /**
     * like, unlike, dislike and undislike each post a single contentId field to their own path, so
     * each reaction change is a separate request.
     */
    @FormUrlEncoded
    @POST("services/user/like")
    Call<Object> like(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("contentId") String id);

    @FormUrlEncoded
    @POST("services/user/unlike")
    Call<Object> unlike(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("contentId") String id);

    @FormUrlEncoded
    @POST("services/user/dislike")
    Call<Object> dislike(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("contentId") String id);

    @FormUrlEncoded
    @POST("services/user/undislike")
    Call<Object> undislike(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("contentId") String id);

    @FormUrlEncoded
    @POST("services/user/last-watched")
    Call<FeaturedContentDTO> putLastWatched(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("dataType") String dataType, @Field("dataId") String dataId);

    /**
     * categoryId is URL-encoded into the path; the reply is a FeaturedContentDTO list.
     */
    @GET("services/user/featured-content/category/{categoryId}")
    Call<List<FeaturedContentDTO>> getContentByCategories(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Path("categoryId") String categoryId);

    @GET("services/user/package-plans")
    Call<List<PackagePlanDTO>> getPackagePlans(@Header("Authorization") String token, @Header("hz-id") String deviceId);

    @GET("services/user/reseller")
    Call<ResellerDTO> getResellerFull(@Header("Authorization") String token, @Header("hz-id") String deviceId);

    /**
     * The public reseller endpoints take the reseller id in the path and send only the
     * Authorization header.
     */
    @GET("services/public/polls/{resellerId}")
    Call<List<PollDTO>> getPolls(@Header("Authorization") String token, @Path("resellerId") String resellerId);

    @GET("services/public/reseller-basic-info/{resellerId}")
    Call<BasicResellerDTO> getResellerBasic(@Header("Authorization") String token, @Path("resellerId") String resellerId);

    /**
     * The only method here with no headers at all; the id is the path segment after reseller/.
     */
    @GET("services/public/category/type/inside-live/reseller/{id}")
    Call<List<CategoryDTO>> getInsideLiveCategory(@Path("id") String id);

    /**
     * linkAccount sends socialType and socialId, while unlinkAccount below sends socialType only;
     * both return the user.
     */
    @FormUrlEncoded
    @POST("services/user/link-account")
    Call<UserDTO> linkAccount(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Field("socialType") String socialType, @Field("socialId") String socialId);

    @FormUrlEncoded
    @POST("services/user/unlink-account")
    Call<UserDTO> unlinkAccount(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Field("socialType") String socialType);

    /**
     * Sits under services/user/ but carries the email and resellerId as form fields alongside the
     * token and hz-id header.
     */
    @FormUrlEncoded
    @POST("services/user/forgot-password")
    Call<Object> resetPassword(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Field("email") String email, @Field("resellerId") String resellerId);

    @FormUrlEncoded
    @POST("services/user/change-user-password")
    Call<Object> changeUserPassword(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    /**
     * The device id goes in a form field named device-id, not in the hz-id header; the Observable
     * sends the request only when subscribed.
     */
    @FormUrlEncoded
    @POST("services/user/start-inside-live-event-without-notification")
    Observable<InsideLiveEvent> getStreamingId(@Header("Authorization") String token, @Field("device-id") String deviceId);

    /**
     * Stops the stream identified by streamingId, which is sent as the id form field.
     */
    @FormUrlEncoded
    @POST("services/user/stop-inside-live-event")
    Call<InsideLiveEvent> stoppedStreaming(@Header("Authorization") String token, @Field("id") String streamingId);

    /**
     * The parameter names cross over: deviceId fills the hz-id header, oldRegId fills the
     * {deviceId} path segment, previousRegId becomes the oldRegId field and newRegId the newRegId
     * field. Example: sendUpdateDeviceFCM(t, "h", "A", "B", "C") posts to services/devices/A with
     * hz-id h and body oldRegId=B&newRegId=C.
     */
    @FormUrlEncoded
    @POST("services/devices/{deviceId}")
    Call<Device> sendUpdateDeviceFCM(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Path("deviceId") String oldRegId, @Field("oldRegId") String previousRegId, @Field("newRegId") String newRegId);

    /**
     * deviceId fills the hz-id header, while regId becomes the deviceId form field.
     */
    @FormUrlEncoded
    @POST("services/user/stop-active-player")
    Call<Object> sendStopActivePlayer(@Header("Authorization") String token, @Header("hz-id") String deviceId, @Field("deviceType") String deviceType, @Field("deviceId") String regId);

    /**
     * Nine form fields describe the device; deviceId1 supplies the deviceId field, while deviceId
     * supplies the hz-id header.
     */
    @FormUrlEncoded
    @POST("services/user/devices-full")
    Call<Device> sendDeviceFull(@Header("Authorization") String authorization, @Header("hz-id") String deviceId,
                                @Field("deviceId") String deviceId1,
                                @Field("regId") String regId,
                                @Field("name") String name,
                                @Field("type") String type,
                                @Field("os") String os,
                                @Field("osVersion") String osVersion,
                                @Field("appVersion") String appVersion,
                                @Field("appIdentifier") String appIdentifier,
                                @Field("key") String key);

    /**
     * Sends two device headers, device-id from deviceDefaultId and hz-id from deviceId;
     * includePurchasedVods is always sent as true or false.
     */
    @GET("services/user/user-services")
    Observable<UserServicesDTO> getUserServices(@Header("Authorization") String authorization, @Header("device-id") String deviceDefaultId, @Header("hz-id") String deviceId, @Query("includePurchasedVods") boolean includePurchasedVods);

    @GET("services/user/notifications/user")
    Call<List<NotificationDTO>> getUserNotifications(@Header("Authorization") String authorization, @Header("hz-id") String deviceId);

    /**
     * Call<Void> discards the response body, so success can be judged only from the response
     * status.
     */
    @DELETE("services/user/notifications/{notificationId}")
    Call<Void> removeNotification(@Header("Authorization") String authorization,
                                  @Header("hz-id") String deviceId,
                                  @Path("notificationId") String notificationId);

    @DELETE("services/user/notifications")
    Call<Void> removeNotifications(@Header("Authorization") String authorization,
                                   @Header("hz-id") String deviceId);

    /**
     * Marks notifications read using the device and id form fields, and reads the reply as a
     * NotificationDTO list.
     */
    @FormUrlEncoded
    @POST("services/user/read-notification-all")
    Call<List<NotificationDTO>> readNotificationAll(@Header("Authorization") String authorization,
                                                @Header("hz-id") String deviceId,
                                                @Field("device") String deviceType,
                                                @Field("id") String notificationToken);

    /**
     * Recorded programmes come back grouped as TvListChannelDTO entries.
     */
    @GET("services/user/recorded-tvprograms")
    Call<List<TvListChannelDTO>> getRecordedTVPrograms(@Header("Authorization") String authorization, @Header("hz-id") String deviceId);

    //starting the inside live event notifications
    @FormUrlEncoded
    @POST("services/user/send-inside-live-notifications/{insideLiveId}")
    Completable sendInsideLiveNotifications(@Header("Authorization") String authorizationHeader,
                                            @Path("insideLiveId") String insideLiveId,
                                            @Field("device-id") String deviceId);

    /**
     * getLoginCode fetches a code on the user path with the token and device header; loginWithCode
     * below posts that code to the public path and returns the raw reply as a Gson JsonObject.
     */
    @GET("services/user/login-code")
    Call<LoginCode> getLoginCode(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId);

    @FormUrlEncoded
    @POST("services/public/login-code")
    Call<JsonObject> loginWithCode(@Header("Authorization") String authorizationHeader,
                                   @Field("code") String code);

    /**
     * Each favorite add posts the id as a form field, and each remove puts it in the path; both
     * directions return a list of strings.
     */
    @FormUrlEncoded
    @POST("services/user/favorite-channels")
    Call<List<String>> addChannelToFavorites(@Header("Authorization") String authorizationHeader,
                                             @Header("hz-id") String deviceId,
                                             @Field("id") String channelId);

    @FormUrlEncoded
    @POST("services/user/favorite-radios")
    Call<List<String>> addRadioToFavorites(@Header("Authorization") String authorizationHeader,
                                           @Header("hz-id") String deviceId,
                                           @Field("id") String radioId);

    @FormUrlEncoded
    @POST("services/user/favorite-vods")
    Call<List<String>> addVodToFavorites(@Header("Authorization") String authorizationHeader,
                                         @Header("hz-id") String deviceId,
                                         @Field("id") String vodId);

    @DELETE("services/user/favorite-channels/{id}")
    Call<List<String>> removeChannelFromFavorites(@Header("Authorization") String authorizationHeader,
                                                  @Header("hz-id") String deviceId,
                                                  @Path("id") String channelId);

    @DELETE("services/user/favorite-radios/{id}")
    Call<List<String>> removeRadioFromFavorites(@Header("Authorization") String authorizationHeader,
                                                @Header("hz-id") String deviceId,
                                                @Path("id") String radioId);

    @DELETE("services/user/favorite-vods/{id}")
    Call<List<String>> removeVodFromFavorites(@Header("Authorization") String authorizationHeader,
                                              @Header("hz-id") String deviceId,
                                              @Path("id") String vodId);
    /**
     * Recordings and reminders follow one pattern: the POST sends tvProgramId as a form field, the
     * DELETE puts the id in the path, and each returns a list of its item type.
     */
    @FormUrlEncoded
    @POST("services/user/user-videos")
    Call<List<UserVideoDTO>> addProgramToRecordings(@Header("Authorization") String authorizationHeader,
                                                    @Header("hz-id") String deviceId,
                                                    @Field("tvProgramId") String tvProgramId);
    @DELETE("services/user/user-videos/{id}")
    Call<List<UserVideoDTO>> deleteProgramFromRecordings(@Header("Authorization") String authorizationHeader,
                                                         @Header("hz-id") String deviceId,
                                                         @Path("id") String tvProgramId);
    @FormUrlEncoded
    @POST("services/user/reminders")
    Call<List<ReminderDTO>> addProgramToReminder(@Header("Authorization") String authorizationHeader,
                                                    @Header("hz-id") String deviceId,
                                                    @Field("tvProgramId") String tvProgramId);
    @DELETE("services/user/reminders/{id}")
    Call<List<ReminderDTO>> deleteReminder(@Header("Authorization") String authorizationHeader,
                                                         @Header("hz-id") String deviceId,
                                                         @Path("id") String tvProgramId);

    /**
     * Single<Response<Void>> emits the raw Response for any HTTP status, so a 4xx or 5xx arrives
     * as a success value and the caller must check isSuccessful; only network or request-building
     * failures reach onError. The selfie metadata travels as custom headers, and the image is the
     * only multipart part.
     */
    @POST("services/user/selfie-ads")
    @Multipart
    Single<retrofit2.Response<Void>> uploadSelfieAd(
                               @Header("Authorization") String authorization,
                               @Header("hz-id") String hzId,
                               @Header("selfie-ad-file-name") String selfieAdFileName,
                               @Header("selfie-ad-brand") String selfieAdBrand,
                               @Header("selfie-ad-user-name") String selfieAdUserName,
                               @Header("selfie-ad-user-location") String selfieAdUserLocation,
                               @Part MultipartBody.Part selfieAdImage);

    @POST("services/user/upload-image")
    @Multipart
    Call<UserDTO> uploadAvatar(@Header("Authorization") String authorizationHeader,
                               @Header("hz-id") String deviceId,
                               @Part MultipartBody.Part file);

    /**
     * POST without a body, so Retrofit sends an empty request body with the two headers.
     */
    @POST("services/user/selfie-ads/terms-and-conditions/accept")
    Call<Object> selfieTermsAccept(@Header("Authorization") String authorizationHeader,
                               @Header("hz-id") String deviceId);

    /**
     * data is declared as Object, so whatever instance the caller passes is handed to the
     * converter and sent as the request body.
     */
    @POST("services/user/selfie-ads/{id}/share")
    Call<Object> selfieShare(@Header("Authorization") String authorizationHeader,
                             @Header("hz-id") String deviceId,
                             @Path("id") String id,
                             @Body Object data);

    /**
     * The deviceIdFake argument is sent as the deviceId form field, next to the hz-id header from
     * deviceId; it goes with a signature and a boxed timestamp that is left out when null.
     */
    @FormUrlEncoded
    @POST("services/user/sts")
    Call<AWSKey> getAWSKey(@Header("Authorization") String authorizationHeader, @Header("hz-id") String deviceId, @Field("deviceId") String deviceIdFake, @Field("signature") String signature, @Field("timestamp") Long timestamp);

    /**
     * The cancel call posts serviceId and returns a ServiceDTO list, the same type that
     * getUserSubscriptions below reads from services-all.
     */
    @FormUrlEncoded
    @POST("services/user/subscription/cancel")
    Call<List<ServiceDTO>> cancelSubscription(@Header("Authorization") String authorization,
                                              @Header("hz-id") String hzId,
                                              @Field("serviceId") String serviceId);
    @GET("services/user/services-all")
    Call<List<ServiceDTO>> getUserSubscriptions(@Header("Authorization") String authorization,
                                                @Header("hz-id") String hzId);

    /**
     * Posts only planId; the reply type is Object, so the caller gets whatever the converter
     * produces for it.
     */
    @FormUrlEncoded
    @POST("services/user/buy-plan")
    Call<Object> buyFreePlan(@Header("Authorization") String authorization,
                             @Header("hz-id") String hzId,
                             @Field("planId") String planId);

    /**
     * The same services/warder/reservations path serves both actions: POST runs invalidateTicket
     * and DELETE runs revalidateTicket, both returning a TicketReservationWrapper.
     */
    @POST("services/warder/reservations/{reservationId}")
    Call<TicketReservationWrapper> invalidateTicket(@Header("Authorization") String authorization,
                                                @Header("hz-id") String hzId,
                                                @Path("reservationId") String reservationId);

    @DELETE("services/warder/reservations/{reservationId}")
    Call<TicketReservationWrapper> revalidateTicket(@Header("Authorization") String authorization,
                                                    @Header("hz-id") String hzId,
                                                    @Path("reservationId") String reservationId);

    /**
     * The keyword argument is sent as the form field named query.
     */
    @FormUrlEncoded
    @POST("services/user/search/content")
    Call<List<SearchedContent>> searchContent(@Header("Authorization") String authorization,
                                                    @Header("hz-id") String hzId,
                                                    @Field("query") String keyword);

    /**
     * The follow status, follow and unfollow calls send only the Authorization header, with the
     * user id in the path; follow and unfollow are GET requests.
     */
    @GET("services/user/follow-status/{insideLiveUserId}")
    Call<JsonObject> followStatus(@Header("Authorization") String authorization,
                                      @Path("insideLiveUserId") String insideLiveUserId);

    @GET("services/user/inside-live-users/{insideLiveUserId}/follow")
    Call<FollowUser> followUser(@Header("Authorization") String authorization,
                                                @Path("insideLiveUserId") String insideLiveUserId);

    @GET("services/user/inside-live-users/{insideLiveUserId}/unfollow")
    Call<FollowUser> unfollowUser(@Header("Authorization") String authorization,
                                @Path("insideLiveUserId") String insideLiveUserId);

}
