/*
 * Declares the Retrofit endpoints the app calls on its backend: each method maps a relative path
 * to a typed Call, whose request object becomes the body and whose reply is parsed into the named
 * response model. A Retrofit instance builds the implementation from this interface, and callers
 * run each returned Call with execute or enqueue. Every endpoint but one is a POST that carries a
 * request model; getHomeCollectionData is a GET with no body. Several methods share a path, a
 * request type or a response model, so the method chosen decides how a given reply is read.
 */
package org.valbelor.network;

import org.valbelor.models.requestModel.AboutUsRequestModel;
import org.valbelor.models.requestModel.AddNewCollectionRequest;
import org.valbelor.models.requestModel.AddSongPlayedApiRequest;
import org.valbelor.models.requestModel.AddSongToCollectionRequest;
import org.valbelor.models.requestModel.AddSongToMyMusicRequest;
import org.valbelor.models.requestModel.AddStationApiRequest;
import org.valbelor.models.requestModel.ArtistDetailApiRequest;
import org.valbelor.models.requestModel.ArtistViewAllRequest;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.requestModel.CalendarEventRequestModel;
import org.valbelor.models.requestModel.CollectionDetailRequestModel;
import org.valbelor.models.requestModel.CollectionViewAllRequest;
import org.valbelor.models.requestModel.DeleteCollectionApiRequest;
import org.valbelor.models.requestModel.DeleteMusicApiRequest;
import org.valbelor.models.requestModel.EditPlaylistNameRequest;
import org.valbelor.models.requestModel.EditProfileRequest;
import org.valbelor.models.requestModel.EventViewAllRequestModel;
import org.valbelor.models.requestModel.FeedbackApiRequest;
import org.valbelor.models.requestModel.ForgotPasswordRequest;
import org.valbelor.models.requestModel.LibrarySongApiRequest;
import org.valbelor.models.requestModel.LoginApiRequest;
import org.valbelor.models.requestModel.LoginApiResponse;
import org.valbelor.models.requestModel.MobileOTPRequest;
import org.valbelor.models.requestModel.MusicDetailApiRequest;
import org.valbelor.models.requestModel.MusicSuggestionApiRequest;
import org.valbelor.models.requestModel.NormalLoginRequestModel;
import org.valbelor.models.requestModel.NormalRegisterRequestModel;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.requestModel.ResetPasswordApiRequest;
import org.valbelor.models.requestModel.SaveDeviceRequestModel;
import org.valbelor.models.requestModel.SettingsRequestModel;
import org.valbelor.models.requestModel.StationDetailApiRequest;
import org.valbelor.models.requestModel.UploadProfilePicRequest;
import org.valbelor.models.requestModel.VerifyMobileOTPRequest;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.requestModel.ViewAllSearchRequestModel;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.calendar.CalendarEventViewAllResponseModel;
import org.valbelor.models.responseModels.calendar.CalendarEventsResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.BrowseResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.GetViewAllSongsResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllArtistResponse;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllRecentlyPlayedResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.CollectionGroupDetailMainResponse;
import org.valbelor.models.responseModels.homeModels.collection.CollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.GroupedCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.stations.StationResponseModel;
import org.valbelor.models.responseModels.homeModels.stations.ViewAllRecentlyPlayedStationsResponse;
import org.valbelor.models.responseModels.homeModels.stations.ViewAllRecommendedStationsResponse;
import org.valbelor.models.responseModels.library.LibraryDetailApiResponse;
import org.valbelor.models.responseModels.musicDetial.MusicDetailApiResponse;
import org.valbelor.models.responseModels.myMusic.AddMusicToCollectionResponse;
import org.valbelor.models.responseModels.myMusic.AddNewCollectionResponse;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetailApiResponse;
import org.valbelor.models.responseModels.myMusic.UserMusicApiResponse;
import org.valbelor.models.responseModels.notification.FcmTokenRequestModel;
import org.valbelor.models.responseModels.other.AboutUsResponseModel;
import org.valbelor.models.responseModels.other.ContactInfoResponse;
import org.valbelor.models.responseModels.other.FeedbackApiResponse;
import org.valbelor.models.responseModels.other.SettingsResponseModel;
import org.valbelor.models.responseModels.other.TokenRefreshResponse;
import org.valbelor.models.responseModels.other.UserProfileResponseModel;
import org.valbelor.models.responseModels.other.VerifyOtpResponseModel;
import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;
import org.valbelor.models.responseModels.search.MusicSearchApiResponse;
import org.valbelor.models.responseModels.search.MusicSuggestionApiResponse;
import org.valbelor.models.responseModels.search.ViewAllSearchApiResponse;
import org.valbelor.models.responseModels.staticPages.LegalInfoResponse;
import org.valbelor.models.responseModels.staticPages.SplashApiResponse;
import org.valbelor.models.responseModels.station.StationDetailApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Every method also sends a fixed Content-type header of application/json, which Retrofit adds
 * next to whatever the body converter sets.
 */
public interface ApiClientInterface {


    /**
     * Parses into VerifyOtpResponseModel, whereas verifyMobileOTP at verifyMobileOtp gets only a
     * BaseApiResponse, so the two OTP checks return different data.
     */
    @POST("verifyOtp")
    @Headers("Content-type: application/json")
    Call<VerifyOtpResponseModel> verifyOTP(@Body VerifyOTPRequestModel requestModel);

    /**
     * registerUser, doNormalLogin and loginOrRegister all parse into LoginApiResponse, so one
     * response handler can serve all three sign-in paths.
     */
    @POST("register")
    @Headers("Content-type: application/json")
    Call<LoginApiResponse> registerUser(@Body NormalRegisterRequestModel requestModel);


    @POST("normalLogin")
    @Headers("Content-type: application/json")
    Call<LoginApiResponse> doNormalLogin(@Body NormalLoginRequestModel requestModel);

    /**
     * forgotPassword and resetPassword return only BaseApiResponse, so callers get no
     * endpoint-specific data back from either step.
     */
    @POST("forgotPwd")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest);

    @POST("resetPwd")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> resetPassword(@Body ResetPasswordApiRequest request);



    /**
     * saveUserDevice and saveUserDeviceLocation take the same SaveDeviceRequestModel and parse the
     * same SplashApiResponse; only the path picks which endpoint runs.
     */
    @POST("saveDevice")
    @Headers("Content-type: application/json")
    Call<SplashApiResponse> saveUserDevice(@Body SaveDeviceRequestModel requestModel);

    @POST("saveDeviceLocation")
    @Headers("Content-type: application/json")
    Call<SplashApiResponse> saveUserDeviceLocation(@Body SaveDeviceRequestModel requestModel);

    /**
     * The only GET here, so unlike getHomeBrowseData and getHomeStationsData it carries no
     * BaseApiRequest body to the server.
     */
    @GET("collection")
    @Headers("Content-type: application/json")
    Call<CollectionResponseModel> getHomeCollectionData();

    /**
     * Posts an AddSongPlayedApiRequest and reads back only the base response.
     */
    @POST("userPlayed")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> addSongPlayed(@Body AddSongPlayedApiRequest request);



    /**
     * Removes a song from the user's list; the reply is read only as a BaseApiResponse.
     */
    @POST("deleteSongFromMyMusic")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> deleteSongFromMyMusic(@Body DeleteMusicApiRequest request);


    /**
     * sendMobileOTP and verifyMobileOTP both reply with BaseApiResponse, so any result beyond the
     * common fields is not parsed.
     */
    @POST("sendMobileOtp")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> sendMobileOTP(@Body MobileOTPRequest requestModel);

    @POST("verifyMobileOtp")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> verifyMobileOTP(@Body VerifyMobileOTPRequest requestModel);



    /**
     * Fetched with a POST carrying a BaseApiRequest rather than a GET; updateProfilePhoto parses
     * the same UserProfileResponseModel, so an upload reply can go through the same parsing as a
     * fetch.
     */
    @POST("getProfile")
    @Headers("Content-type: application/json")
    Call<UserProfileResponseModel> getProfile(@Body BaseApiRequest baseApiRequest);






    /**
     * searchHelp, musicSearch and musicSuggesstion all take a MusicSuggestionApiRequest; the first
     * and last parse into MusicSuggestionApiResponse and musicSearch into MusicSearchApiResponse.
     */
    @POST("searchHelp")
    @Headers("Content-type: application/json")
    Call<MusicSuggestionApiResponse> searchSuggestion(@Body MusicSuggestionApiRequest request);

    @POST("musicSearch")
    @Headers("Content-type: application/json")
    Call<MusicSearchApiResponse> getMusicSearchResult(@Body MusicSuggestionApiRequest request);


    /**
     * Retrofit sends the path exactly as written, so musicSuggesstion must keep this spelling to
     * keep reaching the same endpoint.
     */
    @POST("musicSuggesstion")
    @Headers("Content-type: application/json")
    Call<MusicSuggestionApiResponse> getMusicSuggestion(@Body MusicSuggestionApiRequest request);

    /**
     * RecentlyPlayedViewAllRequest is reused as the body of myMusic, getCollection,
     * recentlyPlayed, userCollectionList, ViewStations and viewAllUserPlayedStation; a change to
     * that class changes all six requests.
     */
    @POST("myMusic")
    @Headers("Content-type: application/json")
    Call<UserMusicApiResponse> getAllUserSongs(@Body RecentlyPlayedViewAllRequest request);

    /**
     * getCollection and userCollectionList both parse into GetAllCollectionResponseModel, as does
     * one reading of browseDetailApi.
     */
    @POST("getCollection")
    @Headers("Content-type: application/json")
    Call<GetAllCollectionResponseModel> getAllAdminCollection(@Body RecentlyPlayedViewAllRequest request);

    @POST("recentlyPlayed")
    @Headers("Content-type: application/json")
    Call<ViewAllRecentlyPlayedResponseModel> getAllRecentlyPlayed(@Body RecentlyPlayedViewAllRequest request);

    @POST("editProfilePic")
    @Headers("Content-type: application/json")
    Call<UserProfileResponseModel> updateProfilePhoto(@Body UploadProfilePicRequest request);


    /**
     * Posts a BaseApiRequest; the reply is parsed into BrowseResponseModel.
     */
    @POST("browse")
    @Headers("Content-type: application/json")
    Call<BrowseResponseModel> getHomeBrowseData(@Body BaseApiRequest request);

    /**
     * Both this method and getAllSongsViewAll post a CollectionViewAllRequest to browseDetailApi;
     * the caller picks the method, and with it the model, GetAllCollectionResponseModel here, that
     * matches the list it requested.
     */
    @POST("browseDetailApi")
    @Headers("Content-type: application/json")
    Call<GetAllCollectionResponseModel> getAllAdminCollectionViewAll(@Body CollectionViewAllRequest request);

    /**
     * Same path and request as getAllAdminCollectionViewAll, but the reply is parsed into
     * GetViewAllSongsResponseModel.
     */
    @POST("browseDetailApi")
    @Headers("Content-type: application/json")
    Call<GetViewAllSongsResponseModel> getAllSongsViewAll(@Body CollectionViewAllRequest request);



    /**
     * Paths here mix case, as in GetMusicData, MusicDetail, AddStation and StationDetail, and
     * Retrofit sends them as written, so their casing must be kept.
     */
    @POST("GetMusicData")
    @Headers("Content-type: application/json")
    Call<LibraryDetailApiResponse> getLibrarySongs(@Body LibrarySongApiRequest request);


    /**
     * Posts a BaseApiRequest and parses the reply into StationResponseModel.
     */
    @POST("station")
    @Headers("Content-type: application/json")
    Call<StationResponseModel> getHomeStationsData(@Body BaseApiRequest request);


    /**
     * Returns collections grouped into GroupedCollectionResponseModel; collectionGroupDetail at
     * the end of the interface fetches one group's detail with a CollectionDetailRequestModel.
     */
    @POST("viewCollectionGroup")
    @Headers("Content-type: application/json")
    Call<GroupedCollectionResponseModel> getAllCollectionByGroup(@Body BaseApiRequest request);


    @POST("userCollectionList")
    @Headers("Content-type: application/json")
    Call<GetAllCollectionResponseModel> getUserCollection(@Body RecentlyPlayedViewAllRequest request);


    /**
     * MusicDetail and MusicDetailWithEnHi take the same MusicDetailApiRequest but parse into
     * different models, MusicDetailApiResponse here.
     */
    @POST("MusicDetail")
    @Headers("Content-type: application/json")
    Call<MusicDetailApiResponse> getMusicDetail(@Body MusicDetailApiRequest request);



    /**
     * Same request as getMusicDetail, parsed instead into DualMetaDataDetailApiResponse.
     */
    @POST("MusicDetailWithEnHi")
    @Headers("Content-type: application/json")
    Call<DualMetaDataDetailApiResponse> getSongDualMetaDataDetail(@Body MusicDetailApiRequest request);


    /**
     * playlist, collectionDetail and getArtistDetail all parse into PlaylistResponseModel, so one
     * screen model can show any of them.
     */
    @POST("playlist")
    @Headers("Content-type: application/json")
    Call<PlaylistResponseModel> getPlaylistDetail(@Body PlaylistRequest request);


    /**
     * Adding to a collection returns AddMusicToCollectionResponse, while addMusicUser below
     * returns only BaseApiResponse.
     */
    @POST("addMusicCollection")
    @Headers("Content-type: application/json")
    Call<AddMusicToCollectionResponse> addMusicToUserCollection(@Body AddSongToCollectionRequest request);


    @POST("addMusicUser")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> addMusicToUserList(@Body AddSongToMyMusicRequest request);



    /**
     * Profile edits return only BaseApiResponse, so updated profile data would need a separate
     * getProfile call.
     */
    @POST("editProfile")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> editProfileInfo(@Body EditProfileRequest request);


    /**
     * Token refresh posts a plain BaseApiRequest and parses a TokenRefreshResponse.
     */
    @POST("refreshToken")
    @Headers("Content-type: application/json")
    Call<TokenRefreshResponse> refreshToken(@Body BaseApiRequest request);



    @POST("collectionDetail")
    @Headers("Content-type: application/json")
    Call<PlaylistResponseModel> getCollectionDetail(@Body PlaylistRequest request);

    /**
     * Creating a collection returns AddNewCollectionResponse, unlike the delete below, which
     * returns only BaseApiResponse.
     */
    @POST("addCollection")
    @Headers("Content-type: application/json")
    Call<AddNewCollectionResponse> addNewUserCollection(@Body AddNewCollectionRequest request);

    /**
     * Posts a DeleteCollectionApiRequest to deleteMusicFromCollections and reads only the base
     * response.
     */
    @POST("deleteMusicFromCollections")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> deleteCollectionFromMyMusic(@Body DeleteCollectionApiRequest request);

    @POST("login")
    @Headers("Content-type: application/json")
    Call<LoginApiResponse> loginOrRegister(@Body LoginApiRequest requestModel);


    /**
     * cmsInfo, getpageInfo and contactInfo load static page content; only getpageInfo takes its
     * own request type, AboutUsRequestModel.
     */
    @POST("cmsInfo")
    @Headers("Content-type: application/json")
    Call<LegalInfoResponse> getLegalInfoContent(@Body BaseApiRequest requestModel);


    @POST("getpageInfo")
    @Headers("Content-type: application/json")
    Call<AboutUsResponseModel> getPageInfo(@Body AboutUsRequestModel requestModel);

    @POST("contactInfo")
    @Headers("Content-type: application/json")
    Call<ContactInfoResponse> getContactusInfo(@Body BaseApiRequest requestModel);


    /**
     * Posts a FeedbackApiRequest and parses the reply into FeedbackApiResponse.
     */
    @POST("feedback")
    @Headers("Content-type: application/json")
    Call<FeedbackApiResponse> feedback(@Body FeedbackApiRequest request);


    /**
     * Sends the FCM token in an FcmTokenRequestModel; the reply is read only as BaseApiResponse.
     */
    @POST("saveFcmKey")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> saveFCMkey(@Body FcmTokenRequestModel requestModel);


    /**
     * getSettings and updateSettings both parse into SettingsResponseModel, so the settings
     * returned by an update can be handled like a fetch.
     */
    @POST("getSetting")
    @Headers("Content-type: application/json")
    Call<SettingsResponseModel> getSettings(@Body BaseApiRequest requestModel);


    @POST("updateSetting")
    @Headers("Content-type: application/json")
    Call<SettingsResponseModel> updateSettings(@Body SettingsRequestModel requestModel);


    /**
     * Loads the full event list with an EventViewAllRequestModel into
     * CalendarEventViewAllResponseModel.
     */
    @POST("viewEvent")
    @Headers("Content-type: application/json")
    Call<CalendarEventViewAllResponseModel> getCalendarEventViewAll(@Body EventViewAllRequestModel request);


    /**
     * calendar and eventDetail share CalendarEventRequestModel and CalendarEventsResponseModel;
     * only the path separates the calendar view from one date's events.
     */
    @POST("calendar")
    @Headers("Content-type: application/json")
    Call<CalendarEventsResponseModel> getCalendarEvents(@Body CalendarEventRequestModel request);

    @POST("eventDetail")
    @Headers("Content-type: application/json")
    Call<CalendarEventsResponseModel> getCalendarEventForSpecificDate(@Body CalendarEventRequestModel request);

    /**
     * Posts a ViewAllSearchRequestModel and parses ViewAllSearchApiResponse.
     */
    @POST("searchData")
    @Headers("Content-type: application/json")
    Call<ViewAllSearchApiResponse> getSearchData(@Body ViewAllSearchRequestModel request);


    /**
     * Lists artists with an ArtistViewAllRequest into ViewAllArtistResponse.
     */
    @POST("getArtist")
    @Headers("Content-type: application/json")
    Call<ViewAllArtistResponse> getAllArtist(@Body ArtistViewAllRequest request);


    @POST("getArtistDetail")
    @Headers("Content-type: application/json")
    Call<PlaylistResponseModel> getArtistDetail(@Body ArtistDetailApiRequest request);

    /**
     * AddStation and editPlaylistName both return only BaseApiResponse.
     */
    @POST("AddStation")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> addStation(@Body AddStationApiRequest request);

    @POST("editPlaylistName")
    @Headers("Content-type: application/json")
    Call<BaseApiResponse> editPlaylistName(@Body EditPlaylistNameRequest request);

    /**
     * Posts a StationDetailApiRequest and parses StationDetailApiResponse.
     */
    @POST("StationDetail")
    @Headers("Content-type: application/json")
    Call<StationDetailApiResponse> getStationDetail(@Body StationDetailApiRequest request);


    /**
     * Recommended and recently played station lists share the request type but parse into separate
     * response models.
     */
    @POST("ViewStations")
    @Headers("Content-type: application/json")
    Call<ViewAllRecommendedStationsResponse> viewAllStations(@Body RecentlyPlayedViewAllRequest request);

    @POST("viewAllUserPlayedStation")
    @Headers("Content-type: application/json")
    Call<ViewAllRecentlyPlayedStationsResponse> viewAllRecentlyPlayedStations(@Body RecentlyPlayedViewAllRequest request);


    @POST("collectionGroupDetail")
    @Headers("Content-type: application/json")
    Call<CollectionGroupDetailMainResponse> getCollectionGroupDetail(@Body CollectionDetailRequestModel request);


}
