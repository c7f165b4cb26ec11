/*
 * Declares the HTTP API as a Retrofit interface, where each method maps to a GET with query
 * parameters and returns an Observable of a BaseModel envelope. Callers unwrap that envelope with
 * RetrofitUtil.applySchedulers. The paths are relative, so they resolve against the base URL set
 * in RetrofitUtil. That base ends in "/newmovie/", so "douban/search" is requested as
 * "/newmovie/douban/search". RetrofitInterceptor answers every path containing "/douban" locally
 * through JSUtil instead of the network. Many methods are tagged with a CacheType through
 * @UseCache, and the rest have no such tag.
 */
package com.selnedor.xiaokanba.retrofit;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.model.BaiduSubTitleModel;
import com.dianping.movieheaven.model.BaseVideoModel;
import com.dianping.movieheaven.model.MovieDetail;
import com.dianping.movieheaven.model.UserInfo;
import com.dianping.movieheaven.model.VideoSource;
import com.selnedor.xiaokanba.model.BaseModel;
import com.dalvolor.retrofit.CacheType;
import com.dalvolor.retrofit.UseCache;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * type selects which index list is returned.
     */
    @UseCache(CacheType.HOURLY)
    @GET("douban/douban_index")
    Observable<BaseModel<List<JSONObject>>> index(@Query("type") String type);

    @UseCache(CacheType.NORMAL)
    @GET("douban/douban_info")
    Observable<BaseModel<JSONObject>> doubaninfo(@Query("id") String id);

    @UseCache(CacheType.HOURLY)
    @GET("douban/recommendations")
    Observable<BaseModel<List<JSONObject>>> recommendations(@Query("id") String id);

    /**
     * start and count page through results as an offset and a size, as in the other douban list
     * calls.
     */
    @UseCache(CacheType.HOURLY)
    @GET("douban/interests")
    Observable<BaseModel<JSONObject>> interests(@Query("id") String id, @Query("sort") String sort, @Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/reviews")
    Observable<BaseModel<JSONObject>> reviews(@Query("id") String id, @Query("sort") String sort, @Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/douban_more_list")
    Observable<BaseModel<List<JSONObject>>> moredoubanlist(@Query("type") String type, @Query("start") int start, @Query("count") int count);

    @GET("douban/search")
    Observable<BaseModel<JSONObject>> search(@Query("key") String key, @Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.NORMAL)
    @GET("douban/filter")
    Observable<BaseModel<List<JSONObject>>> filter(@Query("q") String q, @Query("sort") String sort, @Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/collections")
    Observable<BaseModel<List<JSONObject>>> collections(@Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/collection")
    Observable<BaseModel<List<JSONObject>>> collection(@Query("id") String id, @Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/topics")
    Observable<BaseModel<List<JSONObject>>> topics(@Query("start") int start, @Query("count") int count);

    @UseCache(CacheType.HOURLY)
    @GET("douban/topic")
    Observable<BaseModel<List<JSONObject>>> topic(@Query("id") String id, @Query("start") int start, @Query("count") int count);

    /**
     * Four separate query values identify the request; the detail is mapped by Gson into
     * MovieDetail.
     */
    @GET("api/video")
    Observable<BaseModel<MovieDetail>> getMovieDetail(@Query("videoId") int videoId, @Query("st") String st, @Query("sn") String sn, @Query("from") String from);

    @GET("api/videosource")
    Observable<BaseModel<List<VideoSource>>> videosource(@Query("movieId") int movieId, @Query("name") String name, @Query("type") String type);

    /**
     * Subtitles are looked up by hash and tagged DAILY, the only daily-tagged call here.
     */
    @UseCache(CacheType.DAILY)
    @GET("btmovie/subtitles")
    Observable<BaseModel<List<BaiduSubTitleModel>>> subtitles(@Query("hash") String hash);

    @GET("xiaokanba/queryresources")
    Observable<BaseModel<List<JSONObject>>> queryResources(@Query("doubanId") String doubanId, @Query("name") String name);

    @GET("api/suggest")
    Observable<BaseModel<List<String>>> suggest(@Query("q") String q);

    /**
     * Pages with offset and limit rather than start and count.
     */
    @GET("api/search")
    Observable<BaseModel<List<BaseVideoModel>>> searchVideo(@Query("key") String key, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * ids and the add flag are sent together, so one call adds or removes favorites depending on
     * add.
     */
    @GET("api/videofavorite")
    Observable<BaseModel<Object>> videofavorite(@Query("token") String token, @Query("ids") String ids, @Query("add") boolean add);

    /**
     * Each token-bearing call sends the token as a plain query parameter.
     */
    @GET("api/favorites")
    Observable<BaseModel<List<BaseVideoModel>>> favorites(@Query("token") String token, @Query("offset") int offset, @Query("limit") int limit);

    @GET("vip/addbuyviprecord")
    Observable<BaseModel<Object>> addBuyVipRecord(@Query("token") String token, @Query("paymentId") String paymentId);

    /**
     * Returns the updated UserInfo after a purchase is confirmed by orderId.
     */
    @GET("vip/buyvipsuccessv2")
    Observable<BaseModel<UserInfo>> buyVipSuccessV2(@Query("token") String token, @Query("orderId") String orderId);

    @GET("vip/queryvip")
    Observable<BaseModel<JSONObject>> queryVip(@Query("token") String token);
}
