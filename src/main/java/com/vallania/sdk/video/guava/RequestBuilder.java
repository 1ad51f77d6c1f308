/*
 * Turns a ContentInfo into an HttpRequest. It copies the URI, the default-URI flag and the headers
 * into a RequestSpec and checks each track type. It then builds the request with a fresh retry
 * policy and attaches the content data as the body.
 */
package com.vallania.sdk.video.guava;

import com.vallania.sdk.video.exo.ContentInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class RequestBuilder {

    public static HttpRequest buildRequest(final ContentInfo contentInfo) {
        final RequestOptions requestOptions = new RequestOptions();
        requestOptions.userAgent = null;
        // A null content URI is passed on as a null string rather than causing a failure here.
        final RequestSpec requestSpec = new RequestSpec((contentInfo.uri != null) ? contentInfo.uri.toString() : null, contentInfo.forceDefaultUri, requestOptions);
        final Iterator<Map.Entry<String, String>> iterator = contentInfo.headers.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            final String key = entry.getKey();
            final String value = entry.getValue();
            // getClass() throws NullPointerException on a null key or value, so a null header is
            // rejected before it reaches the map.
            key.getClass();
            value.getClass();
            HashMap<String, String> headers;
            headers = requestSpec.headers;
            synchronized (headers) {
                requestSpec.headers.put(key, value);
            }
        }
        final RetryPolicy retryPolicy = new RetryPolicy();
        // The same null check runs for the uuid and the default provider before either goes into
        // the request.
        contentInfo.uuid.getClass();
        MediaDefaults.DEFAULT_PROVIDER.getClass();
        final int[] trackTypes = IntArrays.toIntArray(contentInfo.trackTypes);
        for (final int trackType : trackTypes) {
            // only track types 1 and 2 are accepted
            if (trackType != 2 && trackType != 1) {
                throw new IllegalArgumentException();
            }
        }
        // The track type array is cloned, so the request does not share the array that was
        // validated above.
        final HttpRequest httpRequest = new HttpRequest(contentInfo.uuid, MediaDefaults.DEFAULT_PROVIDER,
                requestSpec, new HashMap<String, String>(), contentInfo.multiSession, trackTypes.clone(), contentInfo.playClearContent, retryPolicy);
        final byte[] bytes = contentInfo.getData();
        // The body is assigned only when the request reports no pending fields; otherwise building
        // fails with IllegalStateException.
        if (!httpRequest.pendingFields.isEmpty()) {
            throw new IllegalStateException();
        }
        httpRequest.body = bytes;
        return httpRequest;
    }
}
