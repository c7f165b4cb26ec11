package com.dalvolor.retrofit;

import com.selnedor.xiaokanba.model.BaseModel;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

/**
 * Adapts API calls to RxJava Observables. A method marked with {@link UseCache} is answered from the
 * cache while its kept answer is younger than the cache type says; otherwise the call goes out and a
 * successful answer (HTTP success, envelope code 0) is kept.
 */
public class CacheCallAdapterFactory extends CallAdapter.Factory {

    private final CacheOperateImpl cache;

    private CacheCallAdapterFactory(CacheOperateImpl cache) {
        this.cache = cache;
    }

    public static CacheCallAdapterFactory create(CacheOperateImpl cache) {
        return new CacheCallAdapterFactory(cache);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null lets Retrofit try its next factory; a raw Observable is not handled here.
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        // The X of Observable<X> becomes the type the call's body is read as.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        CacheType cacheType = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof UseCache) {
                cacheType = ((UseCache) annotation).value();
            }
        }
        // Without UseCache no converters are looked up and load never touches the cache.
        if (cacheType == null) {
            return new CachingAdapter(responseType, null, null, null);
        }
        // The reader reads kept bytes back, and the writer turns a body into bytes, both for the
        // same type. A request-body converter for that type must exist.
        Converter<ResponseBody, Object> reader = retrofit.responseBodyConverter(responseType, annotations);
        Converter<Object, okhttp3.RequestBody> writer = retrofit.requestBodyConverter(responseType, new Annotation[0], annotations);
        return new CachingAdapter(responseType, cacheType, reader, writer);
    }

    private class CachingAdapter implements CallAdapter<Object, Observable<?>> {
        private final Type responseType;
        private final CacheType cacheType;
        private final Converter<ResponseBody, Object> reader;
        private final Converter<Object, okhttp3.RequestBody> writer;

        CachingAdapter(Type responseType, CacheType cacheType, Converter<ResponseBody, Object> reader,
                       Converter<Object, okhttp3.RequestBody> writer) {
            this.responseType = responseType;
            this.cacheType = cacheType;
            this.reader = reader;
            this.writer = writer;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(final Call<Object> call) {
            // Nothing runs until subscription, and each subscription makes its own request on the
            // subscribing thread.
            return Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    try {
                        // A Call can be executed only once, so each subscription runs a clone.
                        Object body = load(call.clone());
                        // Nothing is delivered after unsubscribe, which is how a replaced page
                        // load is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(body);
                            subscriber.onCompleted();
                        }
                    } catch (Throwable e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                    }
                }
            });
        }

        private Object load(Call<Object> call) throws Exception {
            // The key depends on the full URL, query included, and on nothing else in the request.
            String key = cacheType == null ? null : MD5.getMD5(call.request().url().toString());
            if (key != null) {
                // Null means nothing is kept for this key within cacheType.maxAge, and the request
                // goes out.
                byte[] kept = cache.get(key, cacheType.maxAge);
                if (kept != null) {
                    // Kept bytes go through the same converter as a live answer, with no media
                    // type attached.
                    return reader.convert(ResponseBody.create(null, kept));
                }
            }
            Response<Object> response = call.execute();
            // Any non-2xx answer reaches the subscriber as an HttpException through onError.
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            Object body = response.body();
            // An answer that carries an error code is not kept, so that asking again asks the server.
            if (key != null && !(body instanceof BaseModel && ((BaseModel<?>) body).getCode() != 0)) {
                // The body is written through the writer into a buffer to get the bytes that are
                // kept.
                Buffer buffer = new Buffer();
                writer.convert(body).writeTo(buffer);
                cache.put(key, buffer.readByteArray());
            }
            return body;
        }
    }
}
