/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * The parameters of one request: query-string parameters go into the URL; body parameters are
 * sent as application/x-www-form-urlencoded, or as multipart/form-data once a file is among them;
 * a body entity set with setBodyEntity is sent instead of the body parameters.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final String CHARSET = "UTF-8";

    private final List<NameValuePair> queryStringParams = new ArrayList<>();
    private final List<NameValuePair> bodyParams = new ArrayList<>();
    /** Files to send, each under its field name, in the order they were added. */
    private final List<String> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private MultipartEntity bodyEntity;

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** Every file goes as its own part under name; null entries are left out. */
    public void addBodyParameter(String name, List<File> fileList) {
        if (fileList == null) {
            return;
        }
        for (File file : fileList) {
            if (file != null) {
                fileNames.add(name);
                files.add(file);
            }
        }
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /**
     * Takes only a MultipartEntity, where xutils' setBodyEntity takes any HttpEntity.
     */
    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** url with the query-string parameters appended, URL-encoded. */
    String buildUrl(String url) {
        if (queryStringParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append(encode(queryStringParams));
        return sb.toString();
    }

    /** The multipart body to send, or null when the body is form-encoded (or empty). */
    MultipartEntity getMultipartEntity() {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (files.isEmpty()) {
            return null;
        }
        MultipartEntity entity = new MultipartEntity();
        for (NameValuePair pair : bodyParams) {
            entity.addPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        for (int i = 0; i < files.size(); i++) {
            entity.addPart(fileNames.get(i), new FileBody(files.get(i)));
        }
        return entity;
    }

    /** The form-encoded body parameters, or null when there are none. */
    String getFormBody() {
        return bodyParams.isEmpty() ? null : encode(bodyParams);
    }

    private static String encode(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), CHARSET));
                if (pair.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
