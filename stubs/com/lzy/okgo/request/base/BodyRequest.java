// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): a request with a body: the
// parameters as a form, multipart when there are files among them.
package com.lzy.okgo.request.base;

import com.lzy.okgo.model.HttpParams;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    public BodyRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                multipart.addFormDataPart(e.getKey(), value);
            }
        }
        for (Map.Entry<String, List<HttpParams.FileWrapper>> e : params.fileParamsMap.entrySet()) {
            for (HttpParams.FileWrapper file : e.getValue()) {
                multipart.addFormDataPart(e.getKey(), file.fileName, RequestBody.create(file.contentType, file.file));
            }
        }
        return multipart.build();
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        return newRequestBuilder().url(baseUrl).method(getMethod().toString(), requestBody).build();
    }
}
